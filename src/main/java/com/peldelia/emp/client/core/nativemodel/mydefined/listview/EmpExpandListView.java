/*
 * Adds pull-down and pull-up gestures to an ExpandableListView and reports them as callbacks.
 * onTouchEvent turns the vertical drag into a scaled distance and passes it to processScrollDown
 * or processScrollUp while the first or last item is visible. On release it calls pullDownRelease
 * or pullUpRelease, which fire named events through EventManager.callBack, using modelId plus an
 * event suffix. Those release methods also start a Scroller animation from the released distance
 * back to zero, and computeScroll reports each animated value until the Scroller finishes. The
 * four isStart/isEnd flags make the start and end events fire once per gesture, and resetStatus
 * rearms them on release.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.listview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;

public class EmpExpandListView extends ExpandableListView implements AbsListView.OnScrollListener{

    /**
     * Raw screen Y that the drag distance is measured from; set on ACTION_DOWN and moved to the
     * finger whenever a move falls outside both pull cases.
     */
    private float donwPos=0;
    /**
     * Both pull directions start disabled; while off, the process and release methods for that
     * direction do nothing.
     */
    private boolean enablePullDown=false;
    private boolean enablePullUp=false;
    /**
     * User's listener; the superclass only ever sees this view as its scroll listener, and this
     * view forwards each call here.
     */
    private OnScrollListener mScrollListener;
    private String modelId=null;
    /**
     * Finger travel is divided by this, so a 180-pixel drag becomes a distance of 100.
     */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * Length in milliseconds of the Scroller animation started on release.
     */
    private static final int SCROLL_DURATION = 450;
    //headerView和footerView和布局
    private ListHeaderView mHeaderView;
    private ListFooterView mFooterView;
    //滑动动画
    private Scroller mScroller;
    
    private GestureDetector mGestureDetector;
    
    /**
     * Each flag stays true until its one-shot event has fired in the current gesture; resetStatus
     * sets all four back to true on release.
     */
    boolean isStartScrollDown=true;
    boolean isEndScrollDown=true;
    boolean isStartScrollUp=true;
    boolean isEndScrollUp=true;
    
    /**
     * A pull must exceed this to fire the end event during the drag and onLoadMore on release.
     */
    int pullDownEndDistance=200;
    int pullUpEndDistance=200;
    
    /**
     * Upper bound on the reported distance: onScroll events and release animations never start
     * above this value.
     */
    int pullDownDistance=300;
    int pullUpDistance=300;
    
    /**
     * Select which release event computeScroll fires while the Scroller runs; the reset methods
     * set them as opposites, so at most one is true.
     */
    boolean isPullDownRelease=false;
    boolean isPullUpRelease=false;
	private boolean isMutliDispatch;

    public boolean isEnablePullDown() {
		return enablePullDown;
	}
	public void setEnablePullDown(boolean enablePullDown) {
		this.enablePullDown = enablePullDown;
	}
	public boolean isEnablePullUp() {
		return enablePullUp;
	}
	public void setEnablePullUp(boolean enablePullUp) {
		this.enablePullUp = enablePullUp;
	}
   
    public int getPullDownEndDistance() {
		return pullDownEndDistance;
	}
	public void setPullDownEndDistance(int pullDownEndDistance) {
		this.pullDownEndDistance = pullDownEndDistance;
	}
	public int getPullUpEndDistance() {
		return pullUpEndDistance;
	}
	public void setPullUpEndDistance(int pullUpEndDistance) {
		this.pullUpEndDistance = pullUpEndDistance;
	}
	public int getPullDownDistance() {
		return pullDownDistance;
	}
	public void setPullDownDistance(int pullDownDistance) {
		this.pullDownDistance = pullDownDistance;
	}
	public int getPullUpDistance() {
		return pullUpDistance;
	}
	public void setPullUpDistance(int pullUpDistance) {
		this.pullUpDistance = pullUpDistance;
	}
	public EmpExpandListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        //取消filding时出现的黑边
        setFadingEdgeLength(0);
        initWithContext(context);
    }
    
    public EmpExpandListView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        initWithContext(context);
    }
    
    /**
     * Programmatic constructor; modelId becomes the prefix of every event name sent to
     * EventManager.
     */
    public EmpExpandListView(Context context, String modelId) {
        super(context);
        this.modelId=modelId;
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        //去掉底部黑线
        setDivider(null);
        //取消filding时出现的黑边
        setFadingEdgeLength(0);
        initWithContext(context);
    }
    
    /**
     * Shared setup for all constructors: builds the decelerating Scroller used by the release
     * animations and registers this view with the superclass as its scroll listener, so later
     * setOnScrollListener calls only replace the forwarded target.
     */
    private void initWithContext(Context context) {
        
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // The list needs the scroll event, and it will dispatch the event to
        // user's listener (as a proxy).
        super.setOnScrollListener(this);
        LinearLayout headerlayout=new LinearLayout(context);
        android.widget.AbsListView.LayoutParams p=new android.widget.AbsListView.LayoutParams(LayoutParams.FILL_PARENT, 100);
        headerlayout.setLayoutParams(p);
        headerlayout.setBackgroundColor(Color.BLUE);
        
        mHeaderView = new ListHeaderView(context);
        mFooterView = new ListFooterView(context);

        mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        getViewTreeObserver().removeGlobalOnLayoutListener(
                                this);
                    }
                });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    //处理上拉事件
    public void processScrollUp(float distance) {
    	// Runs on every move while the list is at its end, with a positive distance for an upward
    	// drag. Example with defaults: distance 250 fires onStartScrollUp once, onEndScrollUp once
    	// since 250 > 200, then onScrollUp with 250; a distance of 350 is reported as 300.
    	if(enablePullUp){
    		if(isStartScrollUp){
    			fireStartScrollUpEvent(distance);
    			isStartScrollUp=false;
    		}
    		// The end event carries pullUpDistance rather than the live distance.
    		if(distance>pullUpEndDistance&&isEndScrollUp){
    			fireEndScrollUpEvent(pullUpDistance);
    			isEndScrollUp=false;
    		}
    		if(distance<pullUpDistance)
    			fireOnScrollUpEvent((int)distance);
    		else{
    			fireOnScrollUpEvent(pullUpDistance);
    		}
    	}
    }
    
    /**
     * Each fire method casts the context to Activity, so the view must be built with an Activity
     * context or the cast throws ClassCastException.
     */
    public void fireStartScrollUpEvent(float distance) {
    	EventManager.callBack((Activity)this.getContext(), modelId+"onStartScrollUp", distance);
    }
    
    public void fireOnScrollUpEvent(int distance) {
    	EventManager.callBack((Activity)this.getContext(), modelId+"onScrollUp", distance);
    }
    
    public void fireEndScrollUpEvent(int distance) {
    	EventManager.callBack((Activity)this.getContext(), modelId+"onEndScrollUp", distance);
    }
    //松开后执行
    private void pullUpRelease(float distance){
    	// On release: rearm the one-shot flags, fire onLoadMore when the pull passed
    	// pullUpEndDistance, then animate the clamped distance back to zero. For example, a
    	// release at 320 fires onLoadMore with pullUp and animates from 300 to 0.
    	if(enablePullUp){
    		resetStatus();
    		if(distance>pullUpEndDistance)
				EventManager.callBack((Activity)this.getContext(), modelId+"onLoadMore", "pullUp","");
    		if(distance<pullUpDistance){
    			resetFooterHeight((int) distance);
    		}else{
    			resetFooterHeight(pullUpDistance);
    		}
    	}
    }
    	
    
    //处理下拉事件
    public void processScrollDown(float distance) {
            //Header拉下拉操作
    	if(enablePullDown){
    		// Mirrors processScrollUp for a downward pull at the top: distance 150 fires
    		// onStartScrollDown once and onScrollDown with 150; past 200, onEndScrollDown fires
    		// once with pullDownEndDistance; values at or above 300 are reported as 300.
    		if(isStartScrollDown){
    			fireStartScrollDownEvent(distance);
    			isStartScrollDown=false;
    		}
    		if(distance>pullDownEndDistance&&isEndScrollDown){
    			fireEndScrollDownEvent(pullDownEndDistance);
    			isEndScrollDown=false;
    		}
    		if(distance<pullDownDistance)
    			fireOnScrollDownEvent((int)distance);
    		else{
    			fireOnScrollDownEvent(pullDownDistance);
    		}
    	}
    }
    
    /**
     * Sends only the event name; the distance argument is not passed on.
     */
    public void fireStartScrollDownEvent(float distance) {
    	EventManager.callBack((Activity)this.getContext(), modelId+"onStartScrollDown");
    }
    
    public void fireOnScrollDownEvent(int distance) {
    	EventManager.callBack((Activity)this.getContext(), modelId+"onScrollDown", distance);
    }
    
    public void fireEndScrollDownEvent(float distance) {
    	EventManager.callBack((Activity)this.getContext(), modelId+"onEndScrollDown", distance);
    }
    
    /**
     * Called at the start of every release, so the next drag fires its start and end events again.
     */
    public void resetStatus(){
    	 isStartScrollDown=true;
         isEndScrollDown=true;
         isStartScrollUp=true;
         isEndScrollUp=true;
    }

    
  //松开后执行
    private void pullDownRelease(float distance){
    	// Header counterpart of pullUpRelease: onLoadMore with pullDown past pullDownEndDistance,
    	// then a release animation from the smaller of distance and pullDownDistance down to zero.
    	if(enablePullDown){
    		resetStatus();
			if(distance>pullDownEndDistance)
				EventManager.callBack((Activity)this.getContext(), modelId+"onLoadMore", "pullDown","");
    		if(distance<pullDownDistance){
    			resetHeaderHeight((int) distance);
    		}else{
    			resetHeaderHeight(pullDownDistance);
    		}
    	}
    }
    
    private void fireOnPullDownRelease(int distance) {
    	EventManager.callBack((Activity)this.getContext(), modelId+"onScrollDownRelease", distance);
    }
    
    private void fireOnPullUpRelease(int distance) {
    	EventManager.callBack((Activity)this.getContext(), modelId+"onScrollUpRelease", distance);
    }
    
    /**
     * reset header view's height.
     */
    private void resetHeaderHeight(int currentHeight) {
        // The flags are set before the scroll starts so the first computeScroll already fires
        // onScrollDownRelease; the Scroller's Y then runs from currentHeight to 0, e.g. 300 down
        // to 0 over 450 ms.
        isPullDownRelease=true;
        isPullUpRelease=false;
        mScroller.startScroll(0, currentHeight, 0, -currentHeight, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }

    /**
     * reset footer view's height.
     */
    private void resetFooterHeight(int currentHeight) {
        // Same as resetHeaderHeight, but computeScroll fires onScrollUpRelease for this animation.
        isPullDownRelease=false;
        isPullUpRelease=true;
        mScroller.startScroll(0, currentHeight, 0, -currentHeight, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }
    
    /**
     * Tracks the drag for the pull events but returns super.onTouchEvent in every case, so normal
     * list scrolling goes on alongside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev){
    	float distance;
    	switch (ev.getAction()) {
    	case MotionEvent.ACTION_DOWN:
            donwPos=ev.getRawY();
    		break;
    	case MotionEvent.ACTION_MOVE:
            // Positive for a downward drag: rawY 540 after a down at 360 gives 100.
            distance=(ev.getRawY()-donwPos)/OFFSET_RADIO;
            //不为第一条向下拉的时候滚动拉伸界面
            if(getFirstVisiblePosition()==0&&(mHeaderView.getVisiableHeight()>0||distance>0)) {
            	processScrollDown(distance);
    		} 
            else if(getLastVisiblePosition()==getCount()-1&&(mFooterView.getBottomMargin()>0||distance<0)){
            	// Negated so that an upward drag gives a positive pull distance.
            	processScrollUp(-distance);
            }else{
            	// Moves the origin so that a later pull counts only the travel made after the list
            	// reached its edge.
            	donwPos=ev.getRawY();
            }
           break;
    	// Every other action, including ACTION_UP and ACTION_CANCEL, ends the pull; the top check
    	// comes first, so a list showing both its first and last items releases as a pull-down.
    	default:
    		distance=(ev.getRawY()-donwPos)/OFFSET_RADIO;
    		if(getFirstVisiblePosition()==0){
            	pullDownRelease(distance);
            }else if(getLastVisiblePosition()==getCount()-1){
            	pullUpRelease(-distance);
            }
            break;
    	}
    	return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, report its Y through the release event chosen by the reset
        // method, and postInvalidate to get another frame, which calls computeScroll again; once
        // it finishes, clear both flags so no more release events fire.
        if (mScroller.computeScrollOffset()) {
        	if(isPullDownRelease){
        		fireOnPullDownRelease(mScroller.getCurrY());
        	}else if(isPullUpRelease){
        		fireOnPullUpRelease(mScroller.getCurrY());
        	}
        	postInvalidate();
        }else{
        	isPullDownRelease=false;
        	isPullUpRelease=false;
        }

        super.computeScroll();
    }
    
  //设置滑动监听事件
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Stores the listener instead of registering it; onScrollStateChanged and onScroll forward
        // to it when it is not null.
        mScrollListener = l;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    //滑动监听
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    //监听事件定义
    public static interface OnMyScrollListener extends OnScrollListener {
        void onMyScrolling(View view);
    }

    public static interface MyListViewListener {
        public void onRefresh();
        public void onLoadMore();
    }
    
    public void setMyListViewListener(MyListViewListener l) {
    }
    
    //手势监听器
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
    	  @Override
    	  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
    	   // Treats a scroll step as handled only when vertical movement is at least the
    	   // horizontal, e.g. dy 10 against dx 4.
    	   return Math.abs(distanceY) >= Math.abs(distanceX);
    	  }
    }

    //这个方法用于识别手势操作
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Takes touches from the children whenever the detector returns true, which through
    	// MyGestureDetector happens on mostly vertical scroll steps.
    	return mGestureDetector.onTouchEvent(ev);
	}
    
    private void setVisiableHeight(View view,int height){
    	if(height <= 0) {
            view.setVisibility(1);
    	}else{
	    	// For positive heights, resize the view through its existing layout params;
	    	// getLayoutParams returns null until params are set or the view is added to a parent.
	    	ViewGroup.LayoutParams lp=view.getLayoutParams();
	    	lp.height=height;
	    	view.setLayoutParams(lp);
    	}
    }
}
