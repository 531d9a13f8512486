/*
 * Watches every touch in dispatchTouchEvent before the pager handles it. It keeps the down point
 * and whether the finger went past the system touch slop on either axis, and an UP with no such
 * move calls the listener. Every event is still passed to ViewPager, so paging works as usual, and
 * a CANCEL rules out the tap.
 */
package cn.dalrario.weinan.travel.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** 可以响应单击的ViewPager：按下后未滑动即抬起，视为单击 */
public class MyViewPager extends ViewPager {

	private OnSingleTouchListener onSingleTouchListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean moved;

	public MyViewPager(Context context) {
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: with a slop of 16 px, a 10 px wobble still counts as a tap, and a 20 px
			// drag does not.
			if (Math.abs(ev.getX() - downX) > touchSlop
					|| Math.abs(ev.getY() - downY) > touchSlop) {
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && onSingleTouchListener != null) {
				onSingleTouchListener.onSingleTouch();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			moved = true;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/** 单击回调 */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}
}
