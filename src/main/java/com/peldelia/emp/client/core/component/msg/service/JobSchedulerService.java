/*
 * Keeps the push service alive through the job scheduler and service callbacks. Each time the job
 * runs, PushService is started if Tools.isServiceWork does not report it running, and the job is
 * finished at once. When the job is stopped or the app's task is removed, onEnd checks PushService
 * and WatchDogService by fully qualified class name and starts whichever one is not running. A
 * service that is already running is only logged.
 */
package com.peldelia.emp.client.core.component.msg.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.util.Log;

import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.uitl.Tools;

@TargetApi(21)
public class JobSchedulerService extends JobService {


	@Override
	public boolean onStartJob(JobParameters params) {
		// 判断service是否启动，并根据实际情况决定是否启动service
		if (!Tools.isServiceWork(getApplicationContext(),
				"com.peldelia.emp.client.core.component.msg.PushService")) {
			PushService.actionStart(getApplicationContext());
		} else {
			Log.e("msginfo", "service正在运行，不重新启动");
		}
		// Finishing with needsReschedule false and returning false tells the scheduler the work
		// ended synchronously and should not be retried.
		jobFinished(params, false);
		return false;
	}

	/**
	 * 处理程序关闭后，重新启动推送服务和守护服务
	 * 
	 * @param rootIntent 启动任务的Intent，可为null
	 */
	void onEnd(Intent rootIntent) {
		if (!Tools.isServiceWork(getApplicationContext(),
				"com.peldelia.emp.client.core.component.msg.PushService")) {
			PushService.actionStart(getApplicationContext());
		} else {
			Log.e("msginfo", "service正在运行，不重新启动");
		}

		if (!Tools.isServiceWork(getApplicationContext(),
				"com.peldelia.emp.client.core.component.msg.service.WatchDogService")) {
			startService(new Intent(getApplication(), WatchDogService.class));
		} else {
			Log.e("msginfo", "watch service正在运行，不重新启动");
		}
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		onEnd(null);
		return false;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		onEnd(rootIntent);
	}

}
