/*
 * A dialog with a DatePicker set to today, plus OK and cancel buttons whose labels can be changed.
 * Each date change reads the picker's year, month and day and formats them as "yyyy-MM-dd" into
 * dateTime. OK passes that string and the raw numbers to the onDialogClickListener. findViews must
 * run after setContentView, and the listener must be set before a button is tapped.
 */
package cn.dalrario.weinan.travel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import cn.dalrario.weinan.travel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CustomTimePicker extends Dialog implements DatePicker.OnDateChangedListener {

	private DatePicker datePicker;
	public Button ok;
	public Button cancel;
	private String okButton = null;
	private String cancelButton = null;
	private onDialogClickListener listener;

	private int mYear;
	private int mMonth;
	private int mDay;
	private String dateTime;

	public CustomTimePicker(Context context) {

		super(context);
	}

	public CustomTimePicker(Context context, int theme, String okButton,
			String cancelButton) {

		super(context, theme);
		this.okButton = okButton;
		this.cancelButton = cancelButton;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_date_picker);
		findViews();
		setListener();
	}

	private void findViews() {

		datePicker = (DatePicker) findViewById(R.id.datepicker);
		// Starts the picker on the current date and registers this dialog as its change listener.
		init(datePicker);
		ok = (Button) findViewById(R.id.godenglu);
		cancel = (Button) findViewById(R.id.anombook);
		if (okButton != null)
			ok.setText(okButton);
		if (cancelButton != null)
			cancel.setText(cancelButton);
		// onDateChanged ignores its arguments and reads the picker itself. Calling it with
		// placeholders fills dateTime with today before the user changes anything.
		onDateChanged(null, 0, 0, 0);

	}

	private void setListener() {

		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// month is zero-based, as in Calendar: a picked month index of 2 arrives here as 2
				// but shows as "03" in the date string.
				listener.doOk(dateTime, mYear, mMonth, mDay);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				listener.doCancel();
			}
		});
	}

	public void setOnDialogClickListener(onDialogClickListener l) {

		listener = l;
	}

	public static interface onDialogClickListener {

		public void doOk(String date, int year, int month, int day);

		public void doCancel();
	}

	/* 跟随时间日期动态变化 */
	public void init(DatePicker datePicker) {

		Calendar calendar = Calendar.getInstance();
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
	}

	/* 获取所选日期 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

		// The date is rebuilt in a fresh Calendar so SimpleDateFormat gives a zero-padded string
		// no matter what values were passed in.
		Calendar calendar = Calendar.getInstance();
		mYear = datePicker.getYear();
		mMonth = datePicker.getMonth();
		mDay = datePicker.getDayOfMonth();

		calendar.set(mYear, mMonth, mDay);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		dateTime = sdf.format(calendar.getTime());
	}

}
