/*
 * A ViewPager whose paging can be switched off, and which asks its NativeViewPager to preload the
 * neighbouring page once a drag passes 20 px. setNv must be called before any drag, because the
 * move branch calls viewpagerModel without a null check.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class MyViewPager extends ViewPager {
	private boolean enableScroll = true;
	/**
	 * Raw x of the press that started the current gesture.
	 */
	float donwPos=0;
	NativeViewPager viewpagerModel = null;
	/**
	 * True once a preload has fired for the current press.
	 */
	boolean fired = true;
	
	public MyViewPager(Context context) {
		super(context);
	}
	
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public NativeViewPager getNv() {
		return viewpagerModel;
	}

	public void setNv(NativeViewPager nv) {
		this.viewpagerModel = nv;
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// When disabled, the pager never takes touches away from its children.
		return enableScroll ? super.onInterceptTouchEvent(ev) : false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			donwPos=ev.getRawX();
			fired = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// 滑动超过阈值时预加载相邻页，每次按下只触发一次
			if (!fired) {
				// A positive value means the finger moved left, toward the next page; for example,
				// a press at 300 and a move to 270 give 30, so page current+1 is preloaded.
				float cc = donwPos - ev.getRawX();
				if(cc > 20) {
					viewpagerModel.preLoad(getCurrentItem()+1);
					fired = true;
				} else if(cc < -20) {
					viewpagerModel.preLoad(getCurrentItem()-1);
					fired = true;
				}
			}
			break; 
		case MotionEvent.ACTION_UP:
			fired = false;
			donwPos =0;
			break;
		}
		// The preload tracking above runs whether or not scrolling is enabled.
		return enableScroll ? super.onTouchEvent(ev) : false; 
	}

	public void setEnableScroll(boolean enableScroll) {
		this.enableScroll = enableScroll;
	}
}
