/*
 * A ListView whose constructors each give it fill-parent width and height, using the list's own
 * LayoutParams type. This happens before any parent sets layout params.
 */
package cn.dalrario.weinan.travel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 自定义listview */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		setLayoutParams(params);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		setLayoutParams(params);
	}

	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		setLayoutParams(params);
	}
}
