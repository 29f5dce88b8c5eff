/*
 * Placeholder slide for a URL-backed page: it holds the page's file and a loaded flag, starts
 * invisible, and shows a single child with a short fade-in once content arrives.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

public class ViewPageLayout extends LinearLayout {
   String file=null;
	
	/**
	 * Set by NativeViewPager.loadPage so a page is loaded only once.
	 */
	boolean loaded=false;
	public ViewPageLayout(Context context,String file) {
		super(context);
		this.file = file;
		this.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.setVisibility(View.INVISIBLE);
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	@Override
	public void addView(View child) {
		super.removeAllViews();
		super.addView(child);
		this.setVisibility(View.VISIBLE);
		   AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);  
	        aa.setDuration(280);    
	        this.startAnimation(aa);
	     

	} 

}
