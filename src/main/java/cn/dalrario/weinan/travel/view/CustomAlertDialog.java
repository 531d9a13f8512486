/*
 * A dialog with one confirm button and an optional message. The text passed to the constructor
 * replaces the layout's text once onCreate has found the views. Clicks go to an
 * onAlertDialogClickListener that the caller sets.
 */
package cn.dalrario.weinan.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;

public class CustomAlertDialog extends Dialog {

	private Button ok;
	private TextView mContent;
	private String content = null;
	private onAlertDialogClickListener listener;

	public CustomAlertDialog(Context context) {

		super(context);
	}

	public CustomAlertDialog(Context context, int theme, String content) {

		super(context, theme);
		this.content = content;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		findViews();
		setListener();
	}

	private void findViews() {

		ok = (Button) findViewById(R.id.confirm_btn);
		mContent = (TextView) findViewById(R.id.content);
		// The one-argument constructor leaves content null, so the layout's own text stays.
		if (content != null) {
			mContent.setText(content);
		}
	}

	private void setListener() {

		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The listener must be set before the button is tapped, or this call throws. The
				// dialog does not close itself.
				listener.doOk();
			}
		});
	}

	public void setOnDialogClickListener(onAlertDialogClickListener l) {

		listener = l;
	}

	public static interface onAlertDialogClickListener {

		public void doOk();
	}
}
