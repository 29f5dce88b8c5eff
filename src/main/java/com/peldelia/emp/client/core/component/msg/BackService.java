/*
 * An Android service that starts a one-hour countdown whenever it is started. When the countdown
 * ends, it logs the user out and kills the whole process. Task runs on its own Timer thread and
 * only posts a message. The Handler, built in onCreate, then does the shutdown work on the thread
 * that created it. actionStart has to be called before the timer can fire, because the handler
 * reads the activity that actionStart stores.
 */
package com.peldelia.emp.client.core.component.msg;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BackService extends Service {
	public static String MQTT_CLIENT_ID = "ABCDEF12345678";
	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";
	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";
	/**
	 * Set by actionStart; the handler reads its App to log out, so it must be set before the timer
	 * fires.
	 */
	private static BaseActivity context;
	private Task task;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	

   public static  void actionStart (Context ctx) {
       Intent i = new Intent(ctx, BackService.class);
       // The cast throws ClassCastException unless ctx is a BaseActivity.
       context=(BaseActivity)ctx;
       i.setAction(ACTION_START);
       ctx.startService(i);
   }
   public static  void actionStop (Context ctx) {
       Intent i = new Intent(ctx, BackService.class);
       i.setAction(ACTION_STOP);
       ctx.stopService(i);
   }
   private Handler handler;
	public void onCreate() {
	        super.onCreate();
	        // A Handler built without a Looper argument binds to the current thread's looper, so
	        // timer messages are handled on the thread running onCreate.
	        handler = new Handler(new Handler.Callback() {

	            @Override
	            public boolean handleMessage(Message msg) {
	            	
	            	Log.i("dealback", "后台超时，销毁程序");
	            	// Cancels the timer, so later repeats of the schedule do not arrive once the
	            	// first message is handled.
	            	task.stop();
	            	BackService.this.stopSelf();

	        		//实现登出
	        	
	        		App app=context.getApp();
	        		if(app!=null){
	        			app.loginOutApp();
	        		}
	        		android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(0);
	        		return true;
	            }
	        });
	    }
	 public void onDestroy(){
		 super.onDestroy();
		 task.stop();
	 }
	 @Override
	    public void onStart(Intent intent, int startId) {
	        super.onStart(intent, startId);
	        // Each start cancels the earlier timer, if any, before making a new Task.
	        if(task!=null){
	        	task.stop();
	        }
	        task =new Task();
	        Log.i("dealback", "程序进入后台，开始计时");
	        // Waits 3600000 ms (60 minutes) before the first run, then repeats every 5000 ms until
	        // stopped.
	        task.start(3600000, 5000);
	    }
	 /**
	  * A TimerTask can be scheduled only once, so onStart builds a new Task, with its own Timer,
	  * on every start.
	  */
	 class Task extends TimerTask {
	        private Timer timer = new Timer();

	        @Override
	        public void run() {
	            handler.sendEmptyMessage(1);
	        }

	        public void start(int startTimer, int duraction) {
	            timer.schedule(this, startTimer, duraction);
	        }

	        public void stop() {
	            timer.cancel();
	        }
	    }

}
