/*
 * Shows either a horizontal progress bar or an indeterminate spinner, and can advance it on a
 * timer. render must run first, because setProgressBarType creates the ProgressBar that
 * setProgress, getProgress and setColor cast the native widget to. setProgress rounds the input,
 * sets it and raises an onChange callback when the bar's value changes. start schedules a daemon
 * Timer whose task posts messages to a Handler, which adds 5 per tick until 100; pause suppresses
 * ticks, and stop cancels the timer and resets the bar to 0.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.uitl.ResourceUtil;

import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;

public class NativeProgress extends BaseWidgetModel implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private static final String PROGRESSBAR="progressBar";
	/**
	 * Checked by the timer task: while it is true, ticks send no message but the timer keeps
	 * running.
	 */
	private boolean isPause=false;
	/**
	 * Last value read back from the bar, which the timer ticks add to.
	 */
	private int initProgress = 0;
	private  transient Timer timer = null; 
	private  transient TimerTask task;
	private ProgressBar pb = null;
	private String progressTintColor="";
	private String trackTintColor="";
	
	public NativeProgress(BaseActivity context) {
		super(context);
		
	}

	@Override
	public void creatUi(){
	}
	
	@Override
	public void render() {
		super.render();
		// Order matters, because the bar type creates the widget that the later setters use.
		setProgressBarType(getProperty("barType")); //进度条的类型：进度条或菊花
		setProgress(getProperty("progress"));	//进度值
		setTrackTintColor(getProperty("trackTintColor"));	//进度背景颜色
		setProgressTintColor(getProperty("progressTintColor"));	//进度条颜色
	}
	
	/**
	 * Colors are applied only when a bar exists, but the value is kept in the field either way.
	 * Color.parseColor throws on text it cannot read.
	 */
	public void setTrackTintColor(String color){
		if(color!=null&&!"".equals(color)){
			trackTintColor=color;
			if(pb!=null){
				pb.setBackgroundColor(android.graphics.Color.parseColor(color));
			}
		}		
	}
	public void setProgressTintColor(String color){
		if(color!=null&&!"".equals(color)){
			progressTintColor=color;
			if(pb!=null){
				pb.setProgressDrawable(covertToDrawable(color));
			}
		}
		
	}	
	
	/**
	 * "progressBar" makes a horizontal bar. Any other non-empty type inflates the "progress"
	 * layout resource, takes its ProgressBar and empties that layout so the bar has no parent.
	 * Null or empty creates nothing.
	 */
	public void setProgressBarType(String type){
		if(type!=null&&!"".equals(type)){
			if(PROGRESSBAR.equals(type)){
				pb = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
				pb.setMinimumHeight(10);
			}else{
				LinearLayout layout = (LinearLayout)LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "progress"), null);
				pb = (ProgressBar)layout.findViewById(ResourceUtil.getId(context, "progress"));
				pb.setScrollBarStyle(android.R.attr.progressBarStyleLargeInverse);
				layout.removeAllViews();
			}
			setNativeWidget(pb);
		}		
	}
	
	 /**
	  * The eight radii are four corners, each with an x and y radius of 5 px. The ClipDrawable
	  * reveals the shape from the left in proportion to its level, which the ProgressBar sets from
	  * the progress.
	  */
	 private Drawable covertToDrawable(String color){
		 ShapeDrawable sDrawable = new ShapeDrawable(new RoundRectShape(
				 new float[] { 5, 5, 5, 5, 5, 5, 5, 5 },
				 null, null)); 
		 int c = Color.parseColor(color);
		 sDrawable.getPaint().setColor(c);
		 ClipDrawable pgDrawable = new ClipDrawable(sDrawable,
				Gravity.LEFT, ClipDrawable.HORIZONTAL);
		 return pgDrawable;
	 }

	/**
	 * Always null; the current value is read through getProgress instead.
	 */
	@Override
	public String getValue() {
		return null;
	}

	@Override
	public void setValue(String value) {
		this.setProgress(value);
		super.setValue(value);
	}
	
	
	
	
	/**
	 * Rounds to the nearest integer with DecimalFormat's default half-even mode, so "42.6" gives
	 * 43 and "2.5" gives 2. ProgressBar clamps to its range, so the value read back can differ:
	 * with the default max of 100, "150" stores 100. onChange gets the old and new stored values
	 * only when they differ.
	 */
	public void setProgress(String progress){
		if(progress!=null&&!"".equals(progress)){
			double d=Double.parseDouble(progress);			 
		    int temp=Integer.parseInt(new java.text.DecimalFormat("0").format(d)); 			
			int oldValue = ((ProgressBar)getNativeWidget()).getProgress();
			((ProgressBar)getNativeWidget()).setProgress(temp);
			int newValue = ((ProgressBar)getNativeWidget()).getProgress();
			initProgress=newValue;
			if(newValue!=oldValue)
			EventManager.callBack(context, this.getModelId()+"onChange", oldValue, newValue);
		}
	}
	
	public String getProgress(){
		int nowProcess = ((ProgressBar)this.getNativeWidget()).getProgress();		
		return nowProcess+"";
	}
	
	public void setColor(String color){
		((ProgressBar)this.getNativeWidget()).setProgressDrawable(covertToDrawable(color));
	}
	
	/**
	 * Each call builds a new task, but it is scheduled only when no timer exists, first after 100
	 * ms and then every 1000 ms. When a timer is already running, the call just clears the pause
	 * flag.
	 */
	public void start(){		
		task = new TimerTask() {
            @Override  
            public void run() { 
            	if(!isPause){
                    Message message = new Message();      
                    message.what = 1;      
                    handler.sendMessage(message); 
            	}
               }  
           };  
           if(timer == null){
           	 timer = new Timer(true); 
           	 //表示100毫秒之后，每隔1000毫秒执行一次 
           	 timer.schedule(task, 100, 1000);
           }else{
           	isPause = false;
           }
		
	}
	
	public void pause(){
		isPause = true;
	}
	
	/**
	 * Setting 0 raises onChange unless the bar was already at 0, and the null timer lets the next
	 * start schedule afresh.
	 */
	public void stop(){	
		if(timer!=null){
			timer.cancel();
			timer = null;
			task =null;
		}		
		isPause = false;
		setProgress("0");		
	}
	
	/**
	 * The Timer runs on a background thread, so ticks are posted here to update the bar through
	 * setProgress.
	 */
	private final transient Handler handler = new Handler() {  
	    @Override  
	    public void handleMessage(Message msg) {  
	            switch (msg.what) {      
	            case 1:  
	           	 		// Each tick adds 5, so from 0 the bar reaches 95 after 19 ticks; at 100
	           	 		// the bar is set to 100 and the timer stops.
	           	 		initProgress +=5;  
	                    // Past 100 the bar is pinned: from 97 the next tick gives 102 and sets
	                    // "100". The timer is cancelled and cleared so a later start can create a
	                    // new one.
	                    if(initProgress>=100){
	                    	setProgress("100");
		                    if(timer!=null){
		               			 timer.cancel();
		               			 timer = null;
			               	}
	                    }else{
	                    	setProgress(""+initProgress);
	                    }
	                    break;   
	            }   
	            super.handleMessage(msg);  
	    }   
	};
}
