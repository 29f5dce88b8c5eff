/*
 * Adds pull-down and pull-up gestures to a ListView, reports them as EventManager callbacks named
 * modelId plus a suffix, and notifies an external ListViewContainer as a pull-down begins and at
 * every release. A pull-down only begins when the first row has not moved on screen between touch
 * events, so it does not compete with ordinary scrolling. onTouchEvent measures the drag, calls
 * container.snapshot() when a pull-down starts and container.snapshotoff() at every release, and
 * routes the distance to processScrollDown or processScrollUp. On release, pullDownRelease only
 * fires events, while pullUpRelease also starts a Scroller animation that computeScroll reports
 * frame by frame.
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
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.peldelia.emp.client.core.component.EventManager;

public class EmpListView extends ListView implements AbsListView.OnScrollListener{
	/**
	 * Must be assigned before the first gesture ends or starts a pull-down, because those paths
	 * call it with no null check.
	 */
	public ListViewContainer container = null;
    /**
     * Raw Y that the drag distance is measured from; reset at touch down and whenever a move lies
     * outside both pull cases.
     */
    private float donwPos=0;
    private boolean enablePullDown=false;
    private boolean enablePullUp=false;
    /**
     * Target that the forwarded scroll callbacks go to; the superclass holds this view itself as
     * its listener.
     */
    private OnScrollListener mScrollListener;
    private String modelId=null;
    /**
     * Divides finger travel: 90 pixels of movement give a distance of 50.
     */
    private static final float OFFSET_RADIO = 1.8f;
    private static final int SCROLL_DURATION = 450;
    //headerView和footerView和布局
    private ListHeaderView mHeaderView;
    private ListFooterView mFooterView;
    //滑动动画
    private Scroller mScroller;
    
    private GestureDetector mGestureDetector;
    
    /**
     * One-shot guards for the start and end events of each direction; the release methods reset
     * them through resetStatus.
     */
    boolean isStartScrollDown=true;
    boolean isEndScrollDown=true;
    boolean isStartScrollUp=true;
    boolean isEndScrollUp=true;
    
    /**
     * A pull past this fires the end event while dragging and onLoadMore on release.
     */
    int pullDownEndDistance=200;
    int pullUpEndDistance=200;
    
    /**
     * Clamp for reported distances and for the footer release animation.
     */
    int pullDownDistance=300;
    int pullUpDistance=300;
    
    /**
     * Tell computeScroll which release event to fire for the running animation.
     */
    boolean isPullDownRelease=false;
    boolean isPullUpRelease=false;
	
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
	public EmpListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        //取消filding时出现的黑边
        setFadingEdgeLength(0);
        initWithContext(context);
    }
    
    public EmpListView(Context context,AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(new MyGestureDetector());
        initWithContext(context);
    }
    
    /**
     * Programmatic constructor; modelId prefixes every event name this list sends.
     */
    public EmpListView(Context context, String modelId) {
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
     * Builds the decelerating Scroller and installs this view as the superclass scroll listener,
     * which lets setOnScrollListener keep the user's listener for forwarding.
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
    	// With defaults, distance 260 fires onStartScrollUp once, onEndScrollUp once with 300,
    	// then onScrollUp with 260; distances at or above 300 report 300.
    	if(enablePullUp){
    		if(isStartScrollUp){
    			fireStartScrollUpEvent(distance);
    			isStartScrollUp=false;
    		}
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
     * These casts need an Activity context, otherwise ClassCastException is thrown.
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
    	// Rearms the flags, fires onLoadMore with pullUp past pullUpEndDistance, then animates the
    	// clamped distance to zero; a release at 180 fires no onLoadMore and animates 180 to 0.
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
    		// Distance 120 fires onStartScrollDown once and onScrollDown with 120; past 200,
    		// onEndScrollDown fires once; 300 or more is reported as 300.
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
     * Only the event name is sent; distance is not included.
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
     * Sets all four guards back to true so the next gesture can fire its start and end events.
     */
    public void resetStatus(){
    	 isStartScrollDown=true;
         isEndScrollDown=true;
         isStartScrollUp=true;
         isEndScrollUp=true;
    }

    
  //松开后执行
    private void pullDownRelease(float distance){
    	// Unlike pullUpRelease this starts no animation: it rearms the flags and fires onLoadMore
    	// with pullDown only past pullDownEndDistance, e.g. distance 250.
    	if(enablePullDown){
    		resetStatus();
			if(distance>pullDownEndDistance)
				EventManager.callBack((Activity)this.getContext(), modelId+"onLoadMore", "pullDown","");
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
        // Flags are set before scrolling so computeScroll fires onScrollUpRelease; Y runs from
        // currentHeight to 0 over 450 ms.
        isPullDownRelease=false;
        isPullUpRelease=true;
        mScroller.startScroll(0, currentHeight, 0, -currentHeight, SCROLL_DURATION);
        // trigger computeScroll
        invalidate();
    }
    /**
     * True from the move that begins a pull-down until the next non-move action; while set, every
     * move goes to processScrollDown.
     */
    public boolean starting = false;
	/**
	 * Screen Y of the first child at the previous touch event; an unchanged value means the
	 * content did not scroll in between.
	 */
	public int topLocation;
	 
	@Override
    public boolean onTouchEvent(MotionEvent ev){
    	float distance;
    	// Uses the first visible child's screen position, or the list's own when it has no
    	// children.
    	View child = this.getChildAt(0);
    	if(child == null){
    		child = this;
    	}
    	int[] locate = new int[2];
		child.getLocationOnScreen(locate);
		int nowTop = locate[1];
    	switch (ev.getAction()) {
    	case MotionEvent.ACTION_DOWN:
            donwPos=ev.getRawY();
            topLocation = nowTop;
    		break;
    	case MotionEvent.ACTION_MOVE:
            // A pull-down starts only at the top, with the first child unmoved since the last
            // event and more than 4 of scaled travel: a 9-pixel move gives 5 and starts it, while
            // a 7-pixel move gives about 3.9 and does not.
            distance=(ev.getRawY()-donwPos)/OFFSET_RADIO;
            //不为第一条向下拉的时候滚动拉伸界面
            if(getFirstVisiblePosition()==0&&nowTop==topLocation&&!starting&&distance>4) {
            	starting = true;
            	
            	container.snapshot();
           		
    		}else{
    			// Records the current top so that the next move compares against it.
    			topLocation = nowTop;
    		}
            if(starting){
                processScrollDown(distance);
            }
            else if(getLastVisiblePosition()==getCount()-1&&(mFooterView.getBottomMargin()>0||distance<0)){
            	processScrollUp(-distance);
            }else{
            	// Moves the origin so a later pull counts only travel made after the list reached
            	// its edge.
            	donwPos=ev.getRawY();
            }
           break;
    	default:
    		// Any other action ends the gesture: clear starting and notify the container before
    		// choosing the release direction.
    		starting = false;
    		distance=(ev.getRawY()-donwPos)/OFFSET_RADIO;
    		container.snapshotoff();
    		// Pull-down wins unless the drag went upward while the last item is visible, so a
    		// short list showing every row treats an upward drag as a pull-up.
    		if(getFirstVisiblePosition()==0&&!(distance<0&&getLastVisiblePosition()==getCount()-1)){
            	pullDownRelease(distance);
            	// pullDownRelease started no animation, so this one report carries whatever Y the
            	// scroller last held.
            	fireOnPullDownRelease(mScroller.getCurrY());
            }else if(getLastVisiblePosition()==getCount()-1){
            	pullUpRelease(-distance);
            	// Reports once at release; computeScroll sends the later per-frame values of the
            	// footer animation just started.
            	fireOnPullUpRelease(mScroller.getCurrY());
            }
            break;
    	}
    	return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, fire the release event chosen by the reset method and
        // postInvalidate for another frame; when it stops, clear both flags.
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
        // Keeps the listener for forwarding rather than registering it with the superclass.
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
    	   // Handles a scroll step only when vertical movement is at least the horizontal.
    	   return Math.abs(distanceY) >= Math.abs(distanceX);
    	  }
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	// Intercepts only when both ListView's own logic and the detector accept the event, so a
    	// vertical step alone is not enough.
    	boolean d = super.onInterceptTouchEvent(ev);
    	boolean b = mGestureDetector.onTouchEvent(ev);
    	return b && d;
	}
    
    private void setVisiableHeight(View view,int height){
    	if(height <= 0) {
            view.setVisibility(1);
    	}else{
	    	// For positive heights, resize through the view's current layout params, which must
	    	// already exist.
	    	ViewGroup.LayoutParams lp=view.getLayoutParams();
	    	lp.height=height;
	    	view.setLayoutParams(lp);
    	}
    }
}
