/*
 * Keeps an MQTT subscription alive in the background and turns each incoming JSON message into an
 * in-app broadcast and, depending on a stored per-type setting, a status-bar notification.
 * onCreate reads host, port and token from the "msgInfo" preferences and builds the client.
 * onStartCommand starts the watchdog, puts the service in the foreground on older releases and
 * schedules a check every minute that rebuilds the client if needed and reconnects when a ping
 * succeeds. The inner callback parses each message, looks up its type in the local database and
 * decides whether to notify. A static unread counter supplies both the notification ids and the
 * launcher badge number.
 */
package com.peldelia.emp.client.core.component.msg;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ibm.micro.client.mqttv3.MqttCallback;
import com.ibm.micro.client.mqttv3.MqttClient;
import com.ibm.micro.client.mqttv3.MqttConnectOptions;
import com.ibm.micro.client.mqttv3.MqttDeliveryToken;
import com.ibm.micro.client.mqttv3.MqttException;
import com.ibm.micro.client.mqttv3.MqttMessage;
import com.ibm.micro.client.mqttv3.MqttSecurityException;
import com.ibm.micro.client.mqttv3.MqttTopic;
import com.peldelia.emp.client.core.App;
import com.peldelia.emp.client.core.activitys.MessageActivity;
import com.peldelia.emp.client.core.component.db.DBAdapter;
import com.peldelia.emp.client.core.component.db.MsgConfig;
import com.peldelia.emp.client.core.component.msg.service.WatchDogService;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service {

	/**
	 * Prefix for the two actions below; they are computed once when the class loads, so assigning
	 * this field later does not change them.
	 */
	public static String MQTT_CLIENT_ID = "ABCDEF12345678";

	private static final String ACTION_START = MQTT_CLIENT_ID + ".START";

	private static final String ACTION_STOP = MQTT_CLIENT_ID + ".STOP";


	public static final String MSGTAG = "pushservice_msginfo";

	
	/**
	 * Built by init and replaced only when construction succeeds; connect and disconnect use it.
	 */
	private MqttClient client = null;
	
	private MqttConnectOptions conOptions = null;
	
	
	private ScheduledExecutorService scheduler;

	private NotificationManager mNotifMan;
	
	/**
	 * Incremented before each notification and used as its id, so within one process the first
	 * notification gets id 1 and later ones never reuse an id; the same value is sent to the
	 * badge.
	 */
	public static int UNREAD_MSG_NUMBER = 0;

	/**
	 * Set to 1 while connecting, 2 once connect and subscribe have both returned, and 0 after any
	 * failure.
	 */
	private int started = 0;

	//失败后连接的次数限制，设置为-1则不限制，默认-1
	private int connectCountLimit = -1;

	//连接的次数
	private int connectCount = 0;

	//连接失败的次数
	private  int errorConnectCount = 0;

	private Context context = this;

	private String mqttHost = "";

	private String mqttPort = "";

	private String tokenId = "";

	// 连接的时间间隔
	private final int RECONNECT_BETWEEN_TIME = 1000 * 60;

	/**
	 * Used as the foreground notification id by both this service and PushNotificationService, so
	 * both refer to the same notification.
	 */
	private static final int PID = android.os.Process.myPid();

	private int serviceStartCount = 0;

	private String appName = null;


	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	public static void actionStop(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_STOP);
		ctx.stopService(i);
	}

	

	@Override
	public IBinder onBind(Intent arg0) {
		// Start-only service; binding is not supported.
		return null;
	}
	
	@Override
	public void onStart(Intent intent, final int startId) {
	}
	
	

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		setForeground();

		// 用于监听和启动pushServer的守护服务
		boolean isLiving = Tools.isServiceWork(getApplicationContext(),
				"com.peldelia.emp.client.core.component.msg.service.WatchDogService");
		if (!isLiving) {// 如果没有运行
			Intent watchIntent = new Intent(getApplication(),
					WatchDogService.class);
			startService(watchIntent);
		} else {
			Log.e("msginfo", "watch service正在运行，不重新启动");
		}

		com.peldelia.emp.client.debug.Log.d(MSGTAG, "mqtt 启动！" + serviceStartCount);
		serviceStartCount++;

		// The timer is created only on the first start command, so repeated startService calls
		// just log and bump the counter instead of stacking timers.
		if (scheduler == null) {
			scheduler = Executors.newSingleThreadScheduledExecutor();
			scheduler.scheduleAtFixedRate(new Runnable() {

				@Override
				public void run() {
					// init can fail in onCreate, for example when the preferences are not yet
					// filled; each tick retries it and skips the check if the client still cannot
					// be built.
					if (client == null) {
						init();
						if (client == null) {
							return;
						}
					}
					com.peldelia.emp.client.debug.Log.d(MSGTAG, "检查mqtt连接状态：" + client.isConnected());
					if (!client.isConnected()) {
						if (isNetWorkAvailable()) {
							// With the default limit -1 retries never stop. With a limit of 3, the
							// third failed connect leaves errorConnectCount at 3, so the next tick
							// shuts the scheduler down; onStartCommand will not replace it because
							// the field stays non-null until onDestroy clears it.
							if (errorConnectCount < connectCountLimit || connectCountLimit == -1) {
								connect();
							} else {
								com.peldelia.emp.client.debug.Log.d(MSGTAG, "无法连接MQTT消息服务器，达到上限重试次数" + connectCountLimit);
								/*关闭定时重试连接*/
								scheduler.shutdown();
							}

						} else {
							com.peldelia.emp.client.debug.Log.d(MSGTAG, "无法连接网络，稍后重试");
						}
					}
				}
			}, 0, RECONNECT_BETWEEN_TIME,
					TimeUnit.MILLISECONDS);
		}
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
	
	
	private void setForeground() {
		// Only releases up to M get the empty foreground notification; from JELLY_BEAN_MR2 onward
		// within that range the helper service is also started with the same id.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			startForeground(PID, new Notification());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 启动一个使用同样ID的前台Service，再由它关闭自身
				Intent intent = new Intent(getApplication(), PushNotificationService.class);
				startService(intent);
			}
		}
	}

	
	 /**
     * 使用与PushService相同的ID进入前台后立即停止自身
     */
	public static class PushNotificationService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(PID, new Notification());
            stopSelf();
            return Service.START_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

    }
	
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		mNotifMan = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Creates the client before the first start command; the scheduled check rebuilds it if
		// this attempt fails.
		init();
	}
	
	private void init(){
		SharedPreferences userInfo = context.getSharedPreferences("msgInfo",
				Context.MODE_PRIVATE);
		// Missing keys default to empty strings; any exception thrown while building the client is
		// only logged.
		mqttHost = userInfo.getString("mqttHost", "");
		mqttPort = userInfo.getString("mqttPort", "");
		tokenId = userInfo.getString("tokenId", "");

		try {
			com.peldelia.emp.client.debug.Log.d(MSGTAG, "初始化连接信息...");
			String address = "tcp://" + mqttHost + ':' + mqttPort;
			com.peldelia.emp.client.debug.Log.d(MSGTAG, "mqtt 地址：" + address);
			com.peldelia.emp.client.debug.Log.d(MSGTAG, "mqtt 令牌：" + tokenId);
			// 初始化客户端
			client = new MqttClient(address, tokenId, null);

			// 设置回调函数
			CallBack callback = new CallBack(context);
			client.setCallback(callback);
			// 初始化，并设置相关属性
			conOptions = new MqttConnectOptions();
			conOptions.setConnectionTimeout(10);
			conOptions.setKeepAliveInterval(10 * 60);
			// Timeout of 10 seconds and keep-alive of 600 seconds; a non-clean session asks the
			// broker to keep the subscription and queued messages across disconnects.
			conOptions.setCleanSession(false);
		} catch (Exception e) {
			com.peldelia.emp.client.debug.Log.d(MSGTAG, "初始化mqtt出错！" + e);
		}
		
	}

	private void connect() {
		try {
			if (!client.isConnected()) {

				connectCount++;
				com.peldelia.emp.client.debug.Log.d(MSGTAG, "第" + (connectCount) + "次连接mqtt...");
				started = 1;
				com.peldelia.emp.client.debug.Log.d(MSGTAG, "开始连接mqtt...");
				client.connect(conOptions);
				// QoS 2 requests exactly-once delivery on the topic named by the token.
				client.subscribe(tokenId, 2);
				started = 2;
				com.peldelia.emp.client.debug.Log.d(MSGTAG, "mqtt连接成功！");
			} else {
				com.peldelia.emp.client.debug.Log.d(MSGTAG, "mqtt已连接！");
			}
		} catch (MqttSecurityException e) {
			started = 0;
			com.peldelia.emp.client.debug.Log.d(MSGTAG, "mqtt连接失败！" + e);
			errorConnectCount++;
		} catch (Exception e) {
			started = 0;
			com.peldelia.emp.client.debug.Log.d(MSGTAG, "mqtt连接失败！" + e);
			errorConnectCount++;
		}
	}
	
	/**
	 * 判断手机网络是否可用（ping外网）
	 */
	public static boolean isNetWorkAvailable() {
		Runtime runtime = Runtime.getRuntime();
		try {
			Process ipProcess = runtime
					.exec("/system/bin/ping -c 1 www.baidu.com");
			// waitFor blocks the scheduler thread until ping ends; exit code 0 means a reply
			// arrived, while any other code or exception counts as no network and the tick only
			// logs.
			int exitValue = ipProcess.waitFor();
			return (exitValue == 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void disconnect() {
		try {
			com.peldelia.emp.client.debug.Log.d(MSGTAG, "mqtt断开连接！");
			client.disconnect();
		} catch (MqttException e) {
			com.peldelia.emp.client.debug.Log.d(MSGTAG, "mqtt断开连接异常！" + e);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
		if (scheduler != null) {
			// shutdownNow interrupts a running check, and nulling the field lets the next start
			// command create a fresh timer.
			scheduler.shutdownNow();
			scheduler = null;
		}
		disconnect();
		com.peldelia.emp.client.debug.Log.d(MSGTAG, "PushServie消息接收线程关闭");
		// The service restarts itself right after being destroyed.
		actionStart(getApplicationContext());
	}
	
	private class CallBack implements MqttCallback {

		private Context context;

		public CallBack(Context context) {
			this.context = context;
		}

		/**
		 * Left empty; a dropped link is noticed by the periodic isConnected check and reconnected
		 * within one interval.
		 */
		@Override
		public void connectionLost(Throwable arg0) {

		}

		@Override
		public void deliveryComplete(MqttDeliveryToken arg0) {

		}

		@Override
		public void messageArrived(MqttTopic topic, MqttMessage message)
				throws Exception {
			/*
			 * topic : 消息发到的 topic message : 消息对象
			 */
			try {
				com.peldelia.emp.client.debug.Log.d(MSGTAG, "收到消息：" + message.toString());
				// The payload is expected to look like
				// {"emp-type":"news","emp":{...},"aps":{"alert":"{\"body\":\"Hi\"}"}}, where alert
				// is itself JSON whose body becomes the notification text.
				JSONObject jsonObject = JSONObject.parseObject(message.toString());
				String type = jsonObject.getString("emp-type");
				String args = JsonUtil.getJsonString(jsonObject, "emp");

				// send Broadcast
				Intent intent = new Intent("com.peldelia.mobile.msg.broadcast");
				intent.setPackage(getPackageName());
				intent.putExtra("type", type);
				intent.putExtra("args", args);
				// The broadcast is limited to this package and is sent before aps is read, so
				// receivers get the message even if the notification part later throws and is
				// caught below.
				sendBroadcast(intent);

				JSONObject apsObject = JSONObject.parseObject(jsonObject.get("aps").toString());
				String alertMsg = apsObject.getString("alert");
				
				/*根据消息类型查询数据库里边的配置信息*/
				DBAdapter db = new DBAdapter(this.context);
				db.open();
				MsgConfig msgConfig = db.getOneConfig(type);
				db.close();
				// Without a stored setting for this type the notification is shown with no url, so
				// tapping it opens nothing.
				if (msgConfig == null){
					/*如果数据库中没有这个消息类型的配置信息*/
					com.peldelia.emp.client.debug.Log.d(MSGTAG,"未初始化消息处理配置");
					showNotification(alertMsg,type,"",null,null);
				} else {
					com.peldelia.emp.client.debug.Log.d(MSGTAG,"根据消息类型查到的数据配置信息："+msgConfig.toString());
					
					/*获得当前页面的URL地址*/
					String currentUrl = "";
					App app = ((App)PushService.this.getApplication());
					// With no page on top, any non-empty alert is shown and nothing else is
					// checked.
					if (app.getTop() == null){
						if (alertMsg != null && !"".equals(alertMsg)) {
							showNotification(alertMsg,type,"",msgConfig.getUrl(),msgConfig.getAppId());
						}
						return;
					} else {
						// The current page is compared with the configured page resolved to its
						// installed path under the app id's src directory.
						currentUrl = app.getTop().getPageUrl();
						/*判断当前页面地址是否是消息需打开的地址*/
						String tempUrl = ResourceManager.getInstAppDir() + msgConfig.getAppId() +File.separator+ "src" +ResourceManager.convertHtmlFileName(msgConfig.getUrl()) ;
						
						// Notify type 3 notifies only when the app is not in the foreground, 0
						// never notifies, and 2 stays silent while that page is already open; type
						// 3 while in the foreground falls through to the last branch and also
						// notifies.
						if ("3".equals(msgConfig.getNotifyType()) && !isAppOnForeground()){
							if (alertMsg != null && !"".equals(alertMsg)) {
								showNotification(alertMsg,type,"",msgConfig.getUrl(),msgConfig.getAppId());
							}
							
						}else if ("0".equals(msgConfig.getNotifyType())) {
							
						}else if (currentUrl.equals(tempUrl) && "2".equals(msgConfig.getNotifyType())){
							
						}else{
							if (alertMsg != null && !"".equals(alertMsg)) {
								showNotification(alertMsg,type,"",msgConfig.getUrl(),msgConfig.getAppId());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		private boolean isAppOnForeground() { 
		    ActivityManager activityManager =(ActivityManager) PushService.this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE); 
		    String packageName = PushService.this.getApplicationContext().getPackageName(); 
		    // True only if a running process with this package's name has foreground importance; a
		    // null process list counts as not in the foreground.
		    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses(); 
		    if (appProcesses == null) return false; 
		    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) { 
		        if (appProcess.processName.equals(packageName) && 
		            appProcess.importance == 
		             ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) { 
		            return true; 
		        } 
		    } 
		    return false; 
		}
		private void showNotification(String alertMessage,String msgType,String audio,String url,String appId) throws JSONException{
			// The application label is looked up once and cached in the outer service.
			if (appName == null){
				appName = getApplicationName();
			}
			// A null url gives a notification titled with the application label and no tap action;
			// otherwise the title comes from the target app's config and tapping opens
			// MessageActivity.
			if (url == null){
				String bodyStr = JSONObject.parseObject(alertMessage).getString("body");
				Notification n = new Notification();

				n.defaults = Notification.DEFAULT_LIGHTS;

				n.icon = getApplicationInfo().icon;
				n.when = System.currentTimeMillis();
				n.defaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;
				n.flags = Notification.FLAG_AUTO_CANCEL;
				n.tickerText = bodyStr;
				n.iconLevel = 100;
				n.setLatestEventInfo(getApplicationContext(), appName, bodyStr,
						null);
				// The counter is increased before notify, so the id and the badge number are the
				// same value.
				UNREAD_MSG_NUMBER = UNREAD_MSG_NUMBER + 1;
				mNotifMan.notify(UNREAD_MSG_NUMBER, n);
				
				BadgeUtil.setBadgeCount(context, UNREAD_MSG_NUMBER);
			}else{
				String msgAppName = "新消息";
				try{
					AppConfig appConfig = ConfigManager.getAppConfig(appId);
					if (appConfig != null){
						msgAppName = appConfig.getAppName();
					}
				}catch (Exception e){
					// If reading the config throws, ConfigManager is initialised and the lookup is
					// tried once more; an exception here propagates up to messageArrived's catch.
					ConfigManager.init();
					AppConfig appConfig = ConfigManager.getAppConfig(appId);
					if (appConfig != null){
						msgAppName = appConfig.getAppName();
					}
				}
				
				String bodyStr = JSONObject.parseObject(alertMessage).getString("body");
				Notification n = new Notification();

				n.defaults = Notification.DEFAULT_LIGHTS;

				n.icon = getApplicationInfo().icon;
				n.when = System.currentTimeMillis();
				n.defaults = Notification.DEFAULT_SOUND
						| Notification.DEFAULT_VIBRATE;
				n.flags = Notification.FLAG_AUTO_CANCEL;
				n.tickerText = bodyStr;
				n.iconLevel = 100;
				
				Intent it = new Intent(PushService.this.getApplicationContext(), MessageActivity.class);
				it.putExtra("msgType", msgType);
				it.putExtra("url", url);
				
				/*每次使用不同的action，使每条通知的PendingIntent互不相同*/
				it.setAction(""+System.currentTimeMillis());

				// Request code and flags are both 0, so the per-notification action is what keeps
				// each one's msgType and url separate.
				PendingIntent contentIntent = PendingIntent.getActivity(PushService.this.getApplicationContext(), 0,
						it, 0);
				n.setLatestEventInfo(getApplicationContext(), msgAppName, bodyStr,
						contentIntent);
				UNREAD_MSG_NUMBER = UNREAD_MSG_NUMBER + 1;
				mNotifMan.notify(UNREAD_MSG_NUMBER, n);
				
				BadgeUtil.setBadgeCount(context, UNREAD_MSG_NUMBER);
			}
		}
	}
	public String getApplicationName() {
	    PackageManager packageManager = null;
	    ApplicationInfo applicationInfo = null;
	    try {
	        packageManager = getApplicationContext().getPackageManager();
	        applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
	    } catch (PackageManager.NameNotFoundException e) {
	        applicationInfo = null;
	    }
	    String applicationName =
	        (String) packageManager.getApplicationLabel(applicationInfo);
	    return applicationName;
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		// Starts the service again when the user removes the app's task.
		actionStart(getApplicationContext());
	}
}
