/*
 * Builds a themed dialog from the common_dialog layout. Builder collects texts and listeners, and
 * create() inflates the layout, fills in the title and message, and wires each button through
 * setButton. A button is shown only when its listener was given. A click hands the dialog and the
 * button's DialogInterface constant to that listener.
 */
package cn.dalrario.weinan.map;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.dalrario.weinan.travel.R;

/**
 * Notice with a title, a message and up to two buttons, built through {@link Builder}.
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * An empty text gives the button the word "确定".
		 */
		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		/**
		 * An empty text gives the button the word "取消".
		 */
		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		/**
		 * A button shows only when its listener was set.
		 */
		public CommonDialog create() {
			// The R.style.Dialog theme is applied here, and the content comes only from the layout
			// inflated below.
			final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
			// Inflated without a parent, because setContentView later makes the dialog its parent.
			View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
			((TextView) layout.findViewById(R.id.common_dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.common_dialog_message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.common_dialog_positive),
					positiveText, R.string.common_dialog_ok, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.common_dialog_negative),
					negativeText, R.string.common_dialog_cancel, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * word is a string resource that is used when text is null or empty. which is
		 * BUTTON_POSITIVE or BUTTON_NEGATIVE and is passed on unchanged to the listener.
		 */
		private void setButton(final CommonDialog dialog, Button button, String text, int word,
				final DialogInterface.OnClickListener listener, final int which) {
			if (listener == null) {
				// GONE rather than INVISIBLE, so a button without a listener takes no room in the
				// layout.
				button.setVisibility(View.GONE);
				return;
			}
			if (text == null || text.equals("")) {
				button.setText(word);
			} else {
				button.setText(text);
			}
			// The click only calls the listener. The dialog stays open unless that listener
			// dismisses it.
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
