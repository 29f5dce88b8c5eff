/*
 * Each start of this service schedules periodic work that brings PushService back, and
 * START_STICKY asks the system to recreate the service after it is killed. On API 21 and above a
 * job with a fixed id is handed to JobScheduler; scheduling again with the same id replaces the
 * earlier job, so repeated starts do not pile up. Below 21, a repeating alarm starts PushService
 * directly.
 */
package com.peldelia.emp.client.core.component.msg.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.peldelia.emp.client.core.component.msg.PushService;

/**
 * 守护服务：定时检查 PushService，没有运行就重新启动它。
 * Android 5.0 以上交给 JobScheduler 周期执行 JobSchedulerService，以下用 AlarmManager 定时启动 PushService。
 */
public class WatchDogService extends Service {

	// 检查间隔
	private static final long CHECK_INTERVAL = 1000 * 60;

	/**
	 * The fixed id lets each new schedule call replace the job already registered under it rather
	 * than adding another.
	 */
	private static final int JOB_ID = 1001;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			scheduleJob();
		} else {
			scheduleAlarm();
		}
		return START_STICKY;
	}

	@TargetApi(21)
	private void scheduleJob() {
		// The period is CHECK_INTERVAL, which is 60,000 ms, or one minute.
		JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(this, JobSchedulerService.class))
				.setPeriodic(CHECK_INTERVAL)
				.build();
		JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
		scheduler.schedule(job);
	}

	private void scheduleAlarm() {
		// PushService 已在运行时再次 startService 只会重新检查它的连接
		PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, PushService.class), 0);
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent is equal on every call (request code 0, same intent), so this replaces
		// the earlier alarm. The wakeup type wakes the device, and the first run comes one
		// interval after now.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + CHECK_INTERVAL, CHECK_INTERVAL, pi);
	}
}
