/*
 * Touch drives the state. DOWN and MOVE cancel any pending check and report TOUCH_SCROLL. UP and
 * CANCEL record scrollX and post scrollCheck, which reposts itself every CHECK_DELAY ms while the
 * position keeps changing. setHandler must be called before the first touch, because onTouchEvent
 * posts to that handler.
 */
package cn.dalrario.weinan.travel.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 可监听滚动状态的HorizontalScrollView：手指拖动时为TOUCH_SCROLL，松手后仍在滚动为FLING，
 * 滚动停下后报告IDLE（通过setHandler给的Handler轮询位置）。
 */
public class PageView extends HorizontalScrollView {

	/** 轮询间隔（毫秒） */
	private static final int CHECK_DELAY = 50;

	private Handler handler;
	private ScrollViewListener scrollViewListener;
	private ScrollType scrollType = ScrollType.IDLE;
	private int lastScrollX = -1;

	/** 松手后每隔CHECK_DELAY比较一次位置，位置不变即停止 */
	private final Runnable scrollCheck = new Runnable() {
		@Override
		public void run() {
			// Example: UP at scrollX 300 posts the check; at 50 ms scrollX is 420, so FLING is
			// reported and the check reposts; at 100 ms it is still 420, so IDLE.
			if (getScrollX() == lastScrollX) {
				setScrollType(ScrollType.IDLE);
			} else {
				lastScrollX = getScrollX();
				setScrollType(ScrollType.FLING);
				handler.postDelayed(this, CHECK_DELAY);
			}
		}
	};

	public PageView(Context context) {
		super(context);
	}

	public PageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setOnScrollStateChangedListener(ScrollViewListener listener) {
		this.scrollViewListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			handler.removeCallbacks(scrollCheck);
			setScrollType(ScrollType.TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastScrollX = getScrollX();
			handler.postDelayed(scrollCheck, CHECK_DELAY);
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setScrollType(ScrollType type) {
		// Repeated states are dropped, so a stream of MOVE events reports TOUCH_SCROLL only once.
		if (scrollType == type) {
			return;
		}
		scrollType = type;
		if (scrollViewListener != null) {
			scrollViewListener.onScrollChanged(type);
		}
	}

	/** 滚动状态 */
	public enum ScrollType {
		IDLE, TOUCH_SCROLL, FLING
	}

	/** 滚动状态变化的回调 */
	public interface ScrollViewListener {
		void onScrollChanged(ScrollType scrollType);
	}
}
