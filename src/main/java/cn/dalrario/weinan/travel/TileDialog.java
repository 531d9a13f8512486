/*
 * A fixed-message alert dialog: the constructor passes the resource text to CustomAlertDialog, and
 * the listener type narrows what callers must implement.
 */
package cn.dalrario.weinan.travel;

import android.content.Context;

import cn.dalrario.weinan.travel.view.CustomAlertDialog;

/**
 * The "no hand-drawn map" notice: CustomAlertDialog with that message; its OK button calls doOk.
 */
public class TileDialog extends CustomAlertDialog {

	public TileDialog(Context context, int theme) {
		super(context, theme, context.getString(R.string.no_hand_map));
	}

	/**
	 * Accepts only this subtype, so a caller must supply doOk; the call goes straight to the
	 * parent's setter.
	 */
	public void setOnDialogClickListener(onDialogClickListener l) {
		super.setOnDialogClickListener(l);
	}

	public interface onDialogClickListener extends CustomAlertDialog.onAlertDialogClickListener {
		void doOk();
	}
}
