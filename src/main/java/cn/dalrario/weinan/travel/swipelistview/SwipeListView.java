/*
 * Tracks each touch from ACTION_DOWN. Once a horizontal drag passes the touch slop, the view takes
 * over the gesture and moves the row's front view with the finger. On release it opens or closes
 * the row, depending on how far the front has moved. Open rows are kept in the opened map, keyed
 * by adapter position, and layoutChildren applies that state again to recycled rows and reattaches
 * the click listeners. Any change to the adapter's data clears the map, and dismiss fades a row
 * out before handing its position to the listener.
 */
package cn.dalrario.weinan.travel.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.dalrario.weinan.travel.R;

/**
 * 可横向滑动行的ListView。每行的前景视图（id为front，没有时用整行）横向滑动后露出下面的
 * 背景视图（如删除按钮）；向左打开时前景留下offsetLeft宽，向右时留下offsetRight宽。
 * 点击前景调用onClickFrontView，dismiss(position)移除一行后调用onDismiss。
 */
public class SwipeListView extends ListView {

	private SwipeListViewListener swipeListViewListener;
	private float offsetLeft;
	private float offsetRight;
	private long animationTime;
	private boolean swipeOpenOnLongPress;
	/**
	 * Smallest move, in pixels, before a drag counts as a swipe; it comes from ViewConfiguration.
	 */
	private final int touchSlop;
	/** 已打开的行：位置 -> 是否向右打开 */
	private final SparseBooleanArray opened = new SparseBooleanArray();
	private float downX;
	private float downY;
	/**
	 * Row under the last ACTION_DOWN, or INVALID_POSITION when the finger landed on no row.
	 */
	private int downPosition = INVALID_POSITION;
	private View downFront;
	/**
	 * Translation of the front when the finger went down, so a drag on an open row continues from
	 * where that row sits.
	 */
	private float downTranslation;
	/**
	 * True from the moment startSwipe claims the gesture until up or cancel.
	 */
	private boolean swiping;

	private final OnClickListener frontClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = getPositionForView(v);
			if (position != INVALID_POSITION && swipeListViewListener != null) {
				swipeListViewListener.onClickFrontView(position);
			}
		}
	};

	private final OnLongClickListener frontLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = getPositionForView(v);
			if (position == INVALID_POSITION) {
				return false;
			}
			// A long press always opens the row to the left.
			open(position, v, false);
			return true;
		}
	};

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	/** 向左打开后前景留下的宽度（像素） */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** 向右打开后前景留下的宽度（像素） */
	public void setOffsetRight(float offsetRight) {
		this.offsetRight = offsetRight;
	}

	/** 动画时长（毫秒），0为不要动画 */
	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	/** 长按前景是否打开该行 */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		this.swipeOpenOnLongPress = swipeOpenOnLongPress;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Positions from the old adapter mean nothing for the new one.
		opened.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					// 数据变了，位置随之改变，打开的行全部关上
					opened.clear();
					if (swipeListViewListener != null) {
						swipeListViewListener.onListChanged();
					}
				}
			});
		}
	}

	/** 关闭一行 */
	public void closeAnimate(int position) {
		// Read before the delete. opened.get returns false for a missing key, so wasOpened is what
		// tells a row opened to the left from one that was never open.
		boolean wasOpened = opened.indexOfKey(position) >= 0;
		boolean fromRight = opened.get(position);
		opened.delete(position);
		View front = frontAt(position);
		if (front != null) {
			// A row that is off screen has no view; layoutChildren applies its closed state when
			// it scrolls back.
			moveFront(front, 0);
		}
		if (wasOpened && swipeListViewListener != null) {
			swipeListViewListener.onClosed(position, fromRight);
		}
	}

	/** 移除一行：淡出后调用onDismiss，由监听者删除数据 */
	public void dismiss(final int position) {
		int index = position - getFirstVisiblePosition();
		final View row = index >= 0 && index < getChildCount() ? getChildAt(index) : null;
		Runnable done = new Runnable() {
			@Override
			public void run() {
				// Every open row is closed, because the positions after the removed one shift.
				opened.clear();
				if (row != null) {
					// Alpha is restored because the faded view will be recycled for another row.
					row.setAlpha(1);
				}
				if (swipeListViewListener != null) {
					swipeListViewListener.onDismiss(new int[] { position });
				}
			}
		};
		if (row != null && animationTime > 0) {
			row.animate().alpha(0).setDuration(animationTime).withEndAction(done);
		} else {
			done.run();
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// 行视图会被复用，按位置恢复前景的位置和点击
		for (int i = 0; i < getChildCount(); i++) {
			int position = getFirstVisiblePosition() + i;
			View front = frontOf(getChildAt(i));
			// The row being dragged keeps the translation set by the finger instead of snapping
			// back to its stored state.
			if (front == downFront && swiping) {
				continue;
			}
			front.setTranslationX(opened.indexOfKey(position) >= 0
					? openedTranslation(opened.get(position)) : 0);
			front.setOnClickListener(frontClick);
			front.setOnLongClickListener(swipeOpenOnLongPress ? frontLongClick : null);
		}
	}

	private View frontOf(View row) {
		View front = row.findViewById(R.id.front);
		return front != null ? front : row;
	}

	private View frontAt(int position) {
		int index = position - getFirstVisiblePosition();
		if (index < 0 || index >= getChildCount()) {
			return null;
		}
		return frontOf(getChildAt(index));
	}

	/** 打开时前景的横向位移 */
	private float openedTranslation(boolean toRight) {
		// Example: width 720 and offsetRight 120 give +600. An offset of 800 would give 720 - 800,
		// which clamps to 0, so the row cannot open that way.
		return toRight ? Math.max(0, getWidth() - offsetRight)
				: -Math.max(0, getWidth() - offsetLeft);
	}

	private void open(int position, View front, boolean toRight) {
		opened.put(position, toRight);
		moveFront(front, openedTranslation(toRight));
		if (swipeListViewListener != null) {
			swipeListViewListener.onOpened(position, toRight);
		}
	}

	private void moveFront(View front, float translation) {
		if (animationTime > 0) {
			front.animate().translationX(translation).setDuration(animationTime);
		} else {
			front.setTranslationX(translation);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// A down outside every row leaves downFront null, and startSwipe then never starts a
			// swipe for this gesture.
			downPosition = pointToPosition((int) downX, (int) downY);
			downFront = downPosition == INVALID_POSITION ? null : frontAt(downPosition);
			downTranslation = downFront == null ? 0 : downFront.getTranslationX();
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSwipe(ev)) {
				return true;
			}
			break;
		}
		// Events still go to ListView, so taps and scrolls work as long as no swipe has started.
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (!swiping && action == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			// 列表自己不再处理这次触摸
			MotionEvent cancel = MotionEvent.obtain(ev);
			// The cancel is a copy of this event and is recycled right after ListView has seen it.
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		if (!swiping) {
			return super.onTouchEvent(ev);
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			float translation = downTranslation + ev.getX() - downX;
			// Clamped between the two open positions. For example, with width 720 and both offsets
			// 120 the range is -600 to 600, so a drag of -900 from 0 stops at -600.
			translation = Math.max(openedTranslation(false), Math.min(openedTranslation(true), translation));
			downFront.setTranslationX(translation);
			if (swipeListViewListener != null) {
				swipeListViewListener.onMove(downPosition, translation);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			float moved = downFront.getTranslationX();
			// Opens once the front is past halfway. With a left open position of -600, a release
			// at -350 opens to the left, while a release at -250 closes the row.
			if (moved < 0 && moved < openedTranslation(false) / 2) {
				open(downPosition, downFront, false);
			} else if (moved > 0 && moved > openedTranslation(true) / 2) {
				open(downPosition, downFront, true);
			} else {
				closeAnimate(downPosition);
			}
			break;
		}
		return true;
	}

	/** 横向拖动超过touchSlop时开始滑动这一行 */
	private boolean startSwipe(MotionEvent ev) {
		if (swiping || downFront == null) {
			return false;
		}
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// The drag must pass the slop and be more horizontal than vertical. For example, with slop
		// 16, dx 20 and dy 25 the gesture stays a scroll.
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		swiping = true;
		// Stops parent views from intercepting the rest of this gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (swipeListViewListener != null) {
			boolean right = dx > 0;
			if (opened.indexOfKey(downPosition) >= 0) {
				swipeListViewListener.onStartClose(downPosition, right);
			} else {
				// Which listener call fires depends only on whether the row was open when the
				// swipe began, not on the drag direction.
				swipeListViewListener.onStartOpen(downPosition, 0, right);
			}
		}
		return true;
	}
}
