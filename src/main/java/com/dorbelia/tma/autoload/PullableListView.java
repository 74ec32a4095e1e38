/*
 * Extends ListView with a load-more footer whose spinner and text follow a small state machine,
 * and calls an OnLoadListener when the list is scrolled to its end. A finger on the screen clears
 * canLoad. Lifting it sets canLoad again and runs checkLoad. Scroll changes also run checkLoad
 * while canPullUp holds. checkLoad weighs the total from setAllCount against getCount(), which
 * includes the footer row. After onLoad the state stays LOADING, so no further load starts, until
 * finishLoading, loadingFail's timer or setAllCount changes it.
 */
package com.dorbelia.tma.autoload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelia.tma.goodsfd.R;

@SuppressLint({"ClickableViewAccessibility", "InflateParams"})
public class PullableListView extends ListView implements Pullable {

	private OnLoadListener mOnLoadListener;

	private AnimationDrawable mLoadAnim;

	private ImageView mLoadingView;
	private TextView mStateTextView;
	// Total item count from setAllCount, compared with getCount(), which counts the footer as one
	// extra row.
	private int   itemsCount = 0;
	public static final int INIT = 0;
	public static final int LOADING = 1;
	public static final int FINISHED = 2;

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;
	// MORE shares the value 0 with INIT and SUCCEED, so changeState draws INIT as MORE.
	public static final int MORE = 0;

	private int state;
	// False while a finger is down, so scrolling during a drag cannot start a load.
	private boolean canLoad;

	public PullableListView(Context context) {
		super(context);
		state = INIT;
		canLoad = true;
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = INIT;
		canLoad = true;
		init(context);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		state = INIT;
		canLoad = true;
		init(context);
	}

	private void init(Context context) {
		View v = LayoutInflater.from(context).inflate(R.layout.load_more, null);
		mLoadingView = (ImageView) v.findViewById(R.id.loading_icon);
		mLoadingView.setBackgroundResource(R.drawable.loading_anim);
		mLoadAnim = (AnimationDrawable) mLoadingView.getBackground();

		mStateTextView = (TextView) v.findViewById(R.id.loadstate_tv);

		// Passing false makes the footer non-selectable. It is added in the constructor, so it is
		// in place before any adapter is set.
		this.addFooterView(v, null, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			canLoad = false;
			break;
		case MotionEvent.ACTION_UP:
			canLoad = true;
			// Checking on lift catches a list that reached its end while canLoad was still false.
			checkLoad();
			break;
		default:
			break;
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// For example, a total of 20 with 10 rows gives getCount() 11, and 20 >= 10 passes.
		if (canPullUp()) {
			checkLoad();
		}
	}

	@SuppressLint("ResourceAsColor")
	private void checkLoad() {
		Log.i("count",String.valueOf(itemsCount));
		Log.i("count",String.valueOf(this.getCount()));
		// Example: with a total of 20 and 20 rows loaded, getCount() is 21 and 20<21, so the state
		// becomes FINISHED. With a total of 0, getCount() is 1 (the footer), so an empty list is
		// FINISHED too.
		if(this.getCount()!=0&&itemsCount<this.getCount()){
			changeState(FINISHED);
		}
		else if(reachBottom() && mOnLoadListener != null && state != LOADING && canLoad) {

			// Example: with a total of 20 and 10 rows loaded, 20>=10, so a load starts.
			if(itemsCount>=this.getCount()-1){
				changeState(LOADING);
				mOnLoadListener.onLoad(this);
			}else{
				changeState(FINISHED);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void changeState(int childstate){
		state = childstate;
		switch (childstate) {
			case MORE:
				mLoadAnim.stop();
				mLoadingView.setVisibility(View.GONE);
				mStateTextView.setText(R.string.more);
				break;
			case LOADING:
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadAnim.start();
				mStateTextView.setText(R.string.loading);
				break;
			case FINISHED:
				mLoadAnim.stop();
				mLoadingView.setVisibility(View.GONE);
				mStateTextView.setText(R.string.finish);
				break;
		}
	}

	// Any other result, FAIL included, leaves the state LOADING.
	public void finishLoading(int result) {
		if(result == SUCCEED) changeState(MORE);
		if(result == FINISHED) changeState(FINISHED);
	}

	/**
	 * 加载失败后显示提示，1秒后恢复为"更多"状态
	 */
	@SuppressLint("HandlerLeak")
	public void loadingFail() {
		mLoadAnim.stop();
		mLoadingView.setVisibility(View.INVISIBLE);
		mStateTextView.setText(R.string.fail);
		// Handler() binds to the calling thread's Looper, so this must run on a thread that has
		// one. State stays LOADING through the one-second delay, so no load starts before the
		// reset to MORE.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				changeState(MORE);
			}
		};
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	
	@Override
	public boolean canPullDown() {
		if (getCount() == 0) {
			// 没有item的时候也可以下拉刷新
			return true;
		} else if (getFirstVisiblePosition() == 0
				&& getChildAt(0) != null
				&& getChildAt(0).getTop() >= 0) {
			// 滑到顶部了
			return true;
		} else
			return false;
	}

	@Override
	public boolean canPullUp() {
		if (itemsCount>=this.getCount()-1){
			// 数据全部加载完了的时候
			return true;
		} else {
			return false;
		}
	}
	
	public void setOnLoadListener(OnLoadListener onLoadListener) {
		mOnLoadListener = onLoadListener;
	}

	public boolean reachBottom(){
		// The last visible position is getCount()-1 only when the footer is on screen. The inner
		// check only logs, and true is returned either way.
		if(this.getCount()>0&&this.getLastVisiblePosition() == this.getCount() - 1){
			if ((this.getChildAt(this.getLastVisiblePosition()
					- this.getFirstVisiblePosition()) != null)
					&& (this.getChildAt(this.getLastVisiblePosition()
					- this.getFirstVisiblePosition()).getTop() < this
					.getMeasuredHeight())) {
				Log.i("canlaoding", "bottom");
			}
			return true;
		}else{
			return false;
		}
	}
	public interface OnLoadListener {
		void onLoad(PullableListView pullableListView);
	}
	public void setAllCount(int count){
		itemsCount = count;
		// Moving to MORE also ends a LOADING state.
		changeState(MORE);
	}

}
