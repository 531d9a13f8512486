/*
 * Works like PullToRefreshLayout but as a vertical LinearLayout. The head and footer are added in
 * onFinishInflate with negative margins, and setOffset moves every child, tips included, by the
 * same translationY. It reuses PullToRefreshLayout.canChildScroll. An upward pull also needs a
 * footer listener, a visible footer and empty footer text. mState blocks new pulls until the
 * matching complete method runs, and each complete method does nothing in the other states.
 */
package cn.dalrario.weinan.travel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的竖直LinearLayout，布局文件里放列表或网格。列表在顶部时下拉调用
 * onHeaderRefresh，在底部时上拉调用onFooterRefresh；完成后调用onHeaderRefreshComplete或
 * onFooterRefreshComplete。刷新头和加载尾在代码中创建，平时藏在上下边界之外。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int IDLE = 0;
	private static final int HEADER_REFRESHING = 1;
	private static final int FOOTER_REFRESHING = 2;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	/** 加载尾的提示，如“数据已加载完成”；不为空时上拉不再加载 */
	private String mFooterText = "";
	private final int mHeaderHeight;
	private final int mTouchSlop;
	private int mState = IDLE;
	/** 内容的偏移：正为下拉，负为上拉 */
	private float mOffset;
	/** 本次拖动的方向：1下拉，-1上拉，0未拖动 */
	private int mPullDirection;
	private float mDownX;
	private float mDownY;

	public PullToRefreshView(Context context) {
		this(context, null);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels. It is both the tip height and the offset that arms a refresh or load.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 负边距让刷新头和加载尾不占空间：头在上边界之外，尾在内容之下
		mHeaderView = createTip();
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// Example with 180 px: the head is 180 px tall with a -180 top margin, so it sits just
		// above the top edge until the offset reaches 180.
		headerParams.topMargin = -mHeaderHeight;
		addView(mHeaderView, 0, headerParams);
		mFooterView = createTip();
		LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// The footer is appended after the inflated content; its negative bottom margin means it
		// adds no height, so it sits just past the content's bottom.
		footerParams.bottomMargin = -mHeaderHeight;
		addView(mFooterView, footerParams);
	}

	private TextView createTip() {
		TextView tip = new TextView(getContext());
		tip.setGravity(Gravity.CENTER);
		tip.setTextColor(Color.GRAY);
		return tip;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	/** 下拉刷新完成 */
	public void onHeaderRefreshComplete() {
		// If complete is never called, the view stays shifted and canPull refuses every later
		// pull.
		if (mState == HEADER_REFRESHING) {
			mState = IDLE;
			setOffset(0);
		}
	}

	/** 加载更多完成 */
	public void onFooterRefreshComplete() {
		if (mState == FOOTER_REFRESHING) {
			mState = IDLE;
			setOffset(0);
		}
	}

	/** 加载更多完成，并设置加载尾的提示；""清除提示，重新允许加载更多 */
	public void onFooterRefreshComplete(String footerText) {
		// A null footerText is stored as "", which allows loading more again.
		mFooterText = footerText == null ? "" : footerText;
		mFooterView.setText(mFooterText);
		onFooterRefreshComplete();
	}

	/** 已有count条、每页pageSize条：不足一页时隐藏加载尾（不能上拉），否则显示 */
	public void isRefreshView(int count, int pageSize) {
		// Example: with pageSize 10 and count 7 the footer is hidden, so canPull refuses upward
		// pulls; with count 10 it is shown.
		mFooterView.setVisibility(count < pageSize ? View.GONE : View.VISIBLE);
	}

	private void setOffset(float offset) {
		mOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setTranslationY(offset);
		}
	}

	/** 内容在这个方向上已到尽头，可以拉动 */
	private boolean canPull(float dy) {
		// mHeaderView stays null until onFinishInflate, so a view built only in code never starts
		// a pull.
		if (mState != IDLE || mHeaderView == null) {
			return false;
		}
		// For dy > 0 only the header listener is checked; otherwise the footer listener and the
		// footer's visibility are checked.
		if (dy > 0 ? mOnHeaderRefreshListener == null
				: mOnFooterRefreshListener == null || mFooterView.getVisibility() != View.VISIBLE) {
			return false;
		}
		int direction = dy > 0 ? -1 : 1;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView
					&& PullToRefreshLayout.canChildScroll(child, direction)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPullDirection = 0;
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
			mDownX = ev.getX();
			mDownY = ev.getY();
			mPullDirection = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == 0) {
				startPull(ev);
			} else {
				// The distance is measured from where the pull began, not from the first DOWN.
				pull(ev.getY() - mDownY);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullDirection != 0) {
				release();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** 竖直拖动超过touchSlop且内容已到尽头时开始拉动 */
	private boolean startPull(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (mPullDirection == 0 && Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)
				&& canPull(dy)) {
			mPullDirection = dy > 0 ? 1 : -1;
			// Measuring restarts here, so the slop already travelled is not counted.
			mDownY = ev.getY();
			// Returning true from onInterceptTouchEvent takes the gesture from the list, which
			// then gets CANCEL.
			return true;
		}
		return false;
	}

	private void pull(float distance) {
		float move = distance / 2;
		// Half the finger travel, kept on the pull's side: a 300 px upward drag gives -150.
		setOffset(mPullDirection > 0 ? Math.max(0, move) : Math.min(0, move));
		if (mPullDirection > 0) {
			mHeaderView.setText(mOffset >= mHeaderHeight ? "松开后刷新" : "下拉刷新");
		} else if (mFooterText.length() == 0) {
			mFooterView.setText(-mOffset >= mHeaderHeight ? "松开后加载" : "上拉加载更多");
		}
	}

	private void release() {
		if (mPullDirection > 0 && mOffset >= mHeaderHeight) {
			mState = HEADER_REFRESHING;
			setOffset(mHeaderHeight);
			mHeaderView.setText("正在刷新...");
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		} else if (mPullDirection < 0 && -mOffset >= mHeaderHeight && mFooterText.length() == 0) {
			mState = FOOTER_REFRESHING;
			setOffset(-mHeaderHeight);
			mFooterView.setText("正在加载...");
			mOnFooterRefreshListener.onFooterRefresh(this);
		} else {
			// A pull that is too short snaps back without any callback.
			setOffset(0);
		}
		mPullDirection = 0;
	}

	/** 下拉刷新的回调 */
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	/** 上拉加载更多的回调 */
	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
