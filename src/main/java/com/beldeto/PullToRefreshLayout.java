/*
 * Turns a RelativeLayout into a pull-to-refresh and pull-up-to-load container holding three
 * children: a header, a content view that implements Pullable, and a footer. dispatchTouchEvent
 * converts finger movement into pullDownY or pullUpY, with increasing resistance, and changeState
 * swaps the header and footer arrows, spinners and texts as each pull crosses its threshold.
 * onLayout shifts all three children by those offsets. On release, or when
 * refreshFinish/loadmoreFinish is called, backRunnable eases the offsets back every 10 ms. The
 * offsets, the state and the shared Handler link these paths, and onFinishInflate must run before
 * any touch because every view field is looked up there.
 */
package com.beldeto;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.waywardpoint.R;

/**
 * 下拉刷新/上拉加载布局: 子View依次为 头部(refresh_head)、实现Pullable的内容View、尾部(load_more)。
 * 布局里只写内容View时, 头部和尾部由本类自己加载。
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * refreshFinish and loadmoreFinish compare only against SUCCEED, so any other value, FAIL
	 * included, shows the failure text and icon.
	 */
	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	// 状态
	private static final int INIT = 0;
	private static final int RELEASE_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int RELEASE_TO_LOAD = 3;
	private static final int LOADING = 4;
	/**
	 * DONE lasts from a finish call until the bounce completes. No move or release branch changes
	 * state out of DONE, so a pull in that second only moves the views, and lifting the finger
	 * starts the bounce early.
	 */
	private static final int DONE = 5;
	private int state = INIT;

	private OnRefreshListener mListener;
	// 下拉距离(>=0)和上拉距离(<=0)
	private float pullDownY = 0;
	private float pullUpY = 0;
	/**
	 * Set to the header's and footer's measured heights on every onLayout. A pull must reach the
	 * full height to arm release, and REFRESHING or LOADING parks the layout exactly that far
	 * open.
	 */
	private float refreshDist;
	private float loadmoreDist;
	/**
	 * Y of the previous event, so each move's dy is measured from the last event rather than from
	 * the down point.
	 */
	private float lastY;
	// 多点触控时忽略这次移动
	private boolean ignoreMove;
	// 是否允许下拉/上拉
	private boolean refreshEnabled = true;
	private boolean loadEnabled = false;

	private View refreshView, pullView, refreshingView, refreshStateImageView;
	private TextView refreshStateTextView;
	private View loadmoreView, pullUpView, loadingView, loadStateImageView;
	private TextView loadStateTextView;
	private View pullableView;
	private Animation rotateAnimation, refreshingAnimation;

	/**
	 * backRunnable and finishLater's delayed task are both posted here.
	 * removeCallbacks(backRunnable) therefore cancels only the bounce, not a pending finishLater
	 * task.
	 */
	private final Handler handler = new Handler();
	// 回弹: 每10ms向目标位置移动一步
	private final Runnable backRunnable = new Runnable() {
		@Override
		public void run() {
			// While REFRESHING the header eases to its full height and stays open. In every other
			// state it eases to 0, and the footer does the same for LOADING.
			float downTarget = state == REFRESHING ? refreshDist : 0;
			float upTarget = state == LOADING ? -loadmoreDist : 0;
			pullDownY = step(pullDownY, downTarget);
			pullUpY = step(pullUpY, upTarget);
			requestLayout();
			// The runnable stops re-posting once both offsets sit exactly on target, because step
			// snaps to it. Only then is DONE, or a short release, reset to INIT, which restores
			// arrows and texts.
			if (pullDownY == downTarget && pullUpY == upTarget) {
				if (state != REFRESHING && state != LOADING)
					changeState(INIT);
			} else {
				handler.postDelayed(this, 10);
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 设置下拉刷新是否可用 */
	public void setrefreshpullUp(boolean enabled) {
		refreshEnabled = enabled;
	}

	/** 设置上拉加载是否可用 */
	public void setLoadpullUp(boolean enabled) {
		loadEnabled = enabled;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// With only the content view in XML, the header is inserted at index 0 and the footer
		// appended, giving header, content, footer. The content child must implement Pullable,
		// since dispatchTouchEvent casts it.
		if (getChildCount() == 1) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			addView(inflater.inflate(R.layout.refresh_head, this, false), 0);
			addView(inflater.inflate(R.layout.load_more, this, false));
		}
		refreshView = getChildAt(0);
		pullableView = getChildAt(1);
		loadmoreView = getChildAt(2);
		pullView = refreshView.findViewById(R.id.pull_icon);
		refreshingView = refreshView.findViewById(R.id.refreshing_icon);
		refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
		refreshStateImageView = refreshView.findViewById(R.id.state_iv);
		pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
		loadingView = loadmoreView.findViewById(R.id.loading_icon);
		loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
		loadStateImageView = loadmoreView.findViewById(R.id.loadstate_iv);
		rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.reverse_anim);
		refreshingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotating);
		// Sets the first texts and visibilities; it needs every view looked up above.
		changeState(INIT);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		refreshDist = refreshView.getMeasuredHeight();
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// At most one offset is non-zero, since each pull starts only while the other is 0.
		// Example: with pullDownY 120 the header spans 0 to 120 and the content starts at 120. At
		// 0 the header sits above the top edge, out of view, and the footer sits just below the
		// content.
		int offset = (int) (pullDownY + pullUpY);
		int w = r - l;
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), w, offset);
		pullableView.layout(0, offset, w, offset + pullableView.getMeasuredHeight());
		int bottom = offset + pullableView.getMeasuredHeight();
		loadmoreView.layout(0, bottom, w, bottom + loadmoreView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The method always returns true, so this layout keeps receiving the whole gesture while
		// super still forwards each event to the children.
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			ignoreMove = false;
			// Stops a running bounce so the finger takes over from the current offset.
			handler.removeCallbacks(backRunnable);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// getY() reads pointer index 0, which can belong to a different finger after a pointer
			// goes down or up. The next move's delta could jump, so one move is skipped.
			ignoreMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ignoreMove) {
				ignoreMove = false;
			} else {
				// 越拉越难拉
				float dy = (ev.getY() - lastY) / (2 + 2 * (float) Math.tan(Math.PI / 2 / getMeasuredHeight()
						* (pullDownY + Math.abs(pullUpY))));
				Pullable pullable = (Pullable) pullableView;
				// Once open downward, the header follows the finger both ways. A new pull down
				// starts only when nothing is pulled up, the finger moves down, refresh is
				// enabled, no load is running and the content is at its top. The pull-up branch
				// mirrors this.
				if (pullDownY > 0 || (pullUpY == 0 && dy > 0 && refreshEnabled && state != LOADING
						&& pullable.canPullDown())) {
					// Kept within 0 and the layout height; pushing back past 0 ends the pull
					// instead of flipping into a pull-up.
					pullDownY = Math.min(Math.max(pullDownY + dy, 0), getMeasuredHeight());
					if (state == INIT && pullDownY >= refreshDist)
						changeState(RELEASE_TO_REFRESH);
					else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist)
						changeState(INIT);
				} else if (pullUpY < 0 || (dy < 0 && loadEnabled && state != REFRESHING && pullable.canPullUp())) {
					pullUpY = Math.max(Math.min(pullUpY + dy, 0), -getMeasuredHeight());
					if (state == INIT && -pullUpY >= loadmoreDist)
						changeState(RELEASE_TO_LOAD);
					else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist)
						changeState(INIT);
				}
			}
			// Updated even after a skipped move, so the following move measures from the new
			// pointer position.
			lastY = ev.getY();
			if (pullDownY > 0 || pullUpY < 0) {
				requestLayout();
				// 拉动时不让内容View处理这次事件(避免点击和滚动)
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only an armed state starts work and notifies the listener. hide() runs in every
			// case, so the bounce target then depends on the state: open for REFRESHING or
			// LOADING, closed otherwise.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null)
					mListener.onRefresh(this);
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null)
					mListener.onLoadMore(this);
			}
			hide();
			break;
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	/** 刷新结束, 显示结果后收起头部 */
	public void refreshFinish(int refreshResult) {
		// Ignored unless a refresh is running, so a repeated call, or a call while loading,
		// changes nothing.
		if (state != REFRESHING)
			return;
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setBackgroundResource(R.drawable.refresh_failed);
		}
		finishLater();
	}

	/** 加载结束, 显示结果后收起尾部 */
	public void loadmoreFinish(int loadResult) {
		if (state != LOADING)
			return;
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (loadResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setBackgroundResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setBackgroundResource(R.drawable.load_failed);
		}
		finishLater();
	}

	// 结果显示1秒后回弹
	private void finishLater() {
		// Leaving REFRESHING or LOADING first makes the later bounce target 0 instead of holding
		// the header or footer open.
		state = DONE;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hide();
			}
		}, 1000);
	}

	private void hide() {
		// Removing before posting keeps a single bounce chain running, since backRunnable re-posts
		// itself.
		handler.removeCallbacks(backRunnable);
		handler.post(backRunnable);
	}

	private static float step(float from, float to) {
		// Moves a fifth of the remaining gap, at least 2 px, and snaps when within 2. Example: 100
		// toward 0 gives 80, 64, 51.2, and so on, until the gap is at most 2.
		float d = to - from;
		if (Math.abs(d) <= 2)
			return to;
		return from + (d > 0 ? Math.max(d / 5, 2) : Math.min(d / 5, -2));
	}

	/**
	 * INIT resets the header and the footer together. The RELEASE states rotate the arrow with the
	 * shared rotateAnimation, and the working states hide the arrow and spin the progress view.
	 */
	private void changeState(int to) {
		state = to;
		switch (to) {
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		}
	}
}
