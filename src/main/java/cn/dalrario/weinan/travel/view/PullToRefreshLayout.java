/*
 * Moves all children with translationY instead of laying them out again. offset is half the finger
 * travel; the head sits one headHeight above the content and the load tip one below, so a pull
 * slides them into view. startPull claims a gesture only when it is mostly vertical, past the
 * touch slop, and no content child can scroll that way. release calls the listener once the offset
 * reaches headHeight and holds the tip open. The finish methods show the result and hide it after
 * RESULT_DELAY. While state is not IDLE, no new pull can start.
 */
package cn.dalrario.weinan.travel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的布局。布局文件里放内容（ListView、GridView等）；内容在顶部时下拉调用
 * onRefresh，在底部时上拉调用onLoadMore。实现了Pullable的内容由它自己决定能否拉动。
 * 刷新头和加载尾在代码中创建。结束时调用refreshFinish或loadmoreFinish，参数0成功、1失败。
 */
public class PullToRefreshLayout extends RelativeLayout {

	private static final int SUCCEED = 0;

	private static final int IDLE = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;
	/** 结果文字停留的时间（毫秒） */
	private static final int RESULT_DELAY = 500;

	private OnRefreshListener mListener;
	private TextView headView;
	private TextView loadmoreView;
	private final int headHeight;
	private final int touchSlop;
	private int state = IDLE;
	/** 内容的偏移：正为下拉，负为上拉 */
	private float offset;
	/** 本次拖动的方向：1下拉，-1上拉，0未拖动 */
	private int pullDirection;
	private float downX;
	private float downY;

	private final Runnable hide = new Runnable() {
		@Override
		public void run() {
			setOffset(0);
		}
	};

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 60 dp in pixels. It is both the tip height and the pull distance that arms a refresh or
		// load.
		headHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The tips are added in the constructor, before any inflated children, so the content
		// comes after them and is drawn over them.
		headView = createTip(context, RelativeLayout.ALIGN_PARENT_TOP);
		loadmoreView = createTip(context, RelativeLayout.ALIGN_PARENT_BOTTOM);
		setOffset(0);
	}

	private TextView createTip(Context context, int align) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setTextColor(Color.GRAY);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headHeight);
		params.addRule(align);
		addView(tip, params);
		return tip;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 刷新结束，refreshResult：0成功，1失败 */
	public void refreshFinish(int refreshResult) {
		headView.setText(refreshResult == SUCCEED ? "刷新成功" : "刷新失败");
		finish();
	}

	/** 加载结束，refreshResult：0成功，1失败 */
	public void loadmoreFinish(int refreshResult) {
		loadmoreView.setText(refreshResult == SUCCEED ? "加载成功" : "加载失败");
		finish();
	}

	private void finish() {
		state = IDLE;
		removeCallbacks(hide);
		// The result text stays for RESULT_DELAY before hide slides everything back to 0. An
		// earlier pending hide is removed first, so only one runs.
		postDelayed(hide, RESULT_DELAY);
	}

	private void setOffset(float offset) {
		this.offset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child == headView) {
				// Example with headHeight 180 px: offset 0 puts the head at -180, out of view;
				// offset 180 brings it to 0 while the content moves down 180.
				child.setTranslationY(offset - headHeight);
			} else if (child == loadmoreView) {
				child.setTranslationY(offset + headHeight);
			} else {
				child.setTranslationY(offset);
			}
		}
	}

	/** 内容在这个方向上已到尽头，可以拉动 */
	private boolean canPull(float dy) {
		// No pull during a refresh or load, or without a listener, since release calls the
		// listener directly.
		if (state != IDLE || mListener == null) {
			return false;
		}
		// A downward finger (dy > 0) needs content that can no longer scroll up, which is
		// direction -1 in View.canScrollVertically terms.
		int direction = dy > 0 ? -1 : 1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != headView && child != loadmoreView && canChildScroll(child, direction)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 视图能否沿direction（负为向上，正为向下）继续滚动。Pullable由自己回答，列表看首末项，
	 * 其余视图看自身和屏幕内的子视图（如ViewPager当前页）。
	 */
	static boolean canChildScroll(View view, int direction) {
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof Pullable) {
			// Pullable answers in its own terms: being able to pull down means it cannot scroll
			// up, and being able to pull up means it cannot scroll down.
			return direction < 0 ? !((Pullable) view).canPullDown() : !((Pullable) view).canPullUp();
		}
		if (view instanceof AbsListView) {
			return ((AbsListView) view).canScrollList(direction);
		}
		if (view.canScrollVertically(direction)) {
			return true;
		}
		// Recurses only into children that overlap the visible horizontal window, so pages of a
		// pager that are off screen do not block a pull.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int left = group.getScrollX();
			int right = left + group.getWidth();
			for (int i = 0; i < group.getChildCount(); i++) {
				View child = group.getChildAt(i);
				if (child.getRight() > left && child.getLeft() < right
						&& canChildScroll(child, direction)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (pullDirection == 0) {
				startPull(ev);
			} else {
				pull(ev.getY() - downY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pullDirection != 0) {
				release();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void touchDown(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		pullDirection = 0;
		if (state == IDLE && offset != 0) {
			removeCallbacks(hide);
			setOffset(0);
		}
	}

	/** 竖直拖动超过touchSlop且内容已到尽头时开始拉动 */
	private boolean startPull(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		if (pullDirection == 0 && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)
				&& canPull(dy)) {
			pullDirection = dy > 0 ? 1 : -1;
			// downY is reset to the point where the pull starts, so the slop already travelled is
			// not added to the offset.
			downY = ev.getY();
			headView.setText("下拉刷新");
			loadmoreView.setText("上拉加载更多");
			// Returning true intercepts the gesture: the content gets CANCEL, and later moves come
			// to onTouchEvent.
			return true;
		}
		return false;
	}

	private void pull(float distance) {
		// Half the finger travel, clamped to the pull's side. Dragging 400 px down gives offset
		// 200; moving back above the start point gives 0, not a negative offset.
		float move = distance / 2;
		setOffset(pullDirection > 0 ? Math.max(0, move) : Math.min(0, move));
		if (pullDirection > 0) {
			headView.setText(offset >= headHeight ? "释放立即刷新" : "下拉刷新");
		} else {
			loadmoreView.setText(-offset >= headHeight ? "释放立即加载" : "上拉加载更多");
		}
	}

	private void release() {
		// Example with headHeight 180: an offset of 200 starts a refresh and the content is held
		// at 180; an offset of 150 just slides back.
		if (pullDirection > 0 && offset >= headHeight) {
			state = REFRESHING;
			setOffset(headHeight);
			headView.setText("正在刷新...");
			mListener.onRefresh(this);
		} else if (pullDirection < 0 && -offset >= headHeight) {
			state = LOADING;
			setOffset(-headHeight);
			loadmoreView.setText("正在加载...");
			mListener.onLoadMore(this);
		} else {
			setOffset(0);
		}
		pullDirection = 0;
	}

	/** 刷新和加载的回调 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
