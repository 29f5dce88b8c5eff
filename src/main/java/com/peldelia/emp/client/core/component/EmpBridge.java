/*
 * Exposes native operations to the page's JavaScript. Each public method takes strings, mostly
 * JSON text, and parses them with fastjson. It then forwards the work to the owning BaseActivity,
 * to static managers, or, through reflection, to bridge objects and named classes, and returns
 * strings back to the script. The constructor registers the instance on its activity and release()
 * unregisters it. Interval timers are kept in timerTasks so they can be stopped later. Delayed
 * callbacks from pause() wait on a worker thread and come back through mHandler into
 * EventManager.callBack.
 */
package com.peldelia.emp.client.core.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.nativemodel.other.TimerTask;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ContextManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.manager.config.AppConfig;
import com.peldelia.emp.client.manager.config.ClientConfig;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/***
 * js Bridge
 *
 */
public class EmpBridge {

	/**
	 * Owning activity; release() sets it to null, so every method that uses it must be called
	 * before release().
	 */
	BaseActivity context;
	Map<String, BaseBridge> bridges;
	/**
	 * Interval tasks keyed by the id the script passed to setInterval; a repeated id overwrites
	 * the stored entry.
	 */
	Map<String, TimerTask> timerTasks;

	/**
	 * Registers itself on the activity at once, so the activity can reach this bridge as soon as
	 * it is built.
	 */
	public EmpBridge(BaseActivity context) {
		this.context = context;
		this.bridges = new HashMap<String, BaseBridge>();
		this.timerTasks = new HashMap<String, TimerTask>();
		context.setEmpBridge(this);
	}

	/**
	 * Detaches in both directions; call it last, since later calls that touch context would
	 * dereference null.
	 */
	public void release() {
		context.setEmpBridge(null);
		context = null;
	}

	/**
	 * Lets the activity build the native UI model from the parsed JSON and returns the model id,
	 * which the script later passes to fireModelMethod. A parse error becomes a RuntimeException
	 * for the caller.
	 */
	public String createUIModel(String json) {
		try {
			JSONObject jsObjects = JSONObject.parseObject(json);
			INativeUIModel model = context.createUIModel(jsObjects);
			return model.getModelId();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}

	/**
	 * 创建native对象
	 * @param json
	 * @return
	 */
	public String createNativeObject(String json) {
		// Same flow as createUIModel but for non-UI native objects; malformed JSON surfaces as a
		// RuntimeException.
		try {
			JSONObject jsObjects = JSONObject.parseObject(json);
			IModel model = context.createNativeObject(jsObjects);
			return model.getModelId();
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}

	public String fireModelMethod(String objectId, String args) {
		return context.fireModelMethod(objectId, args);
	}

	/**
	 * Calls a method on the object held in the static field named instance of className. args
	 * carries "method" and an optional "value". With a value, the target is methodName(JSONObject,
	 * BaseActivity); without one it is methodName(BaseActivity). Example: {"method":"open"} calls
	 * open(context). The result's toString() is returned, and a null result or any caught error
	 * gives null.
	 */
	public String fireMsgMethod(String className, String args) {
		try {
			JSONObject info = JSONObject.parseObject(args);
			String methodName = info.getString("method");
			
			Class<?> clazz = Class.forName(className);
			if (info.containsKey("value")) {
				String value = info.getString("value");
				// value is read as text and parsed again, so it may arrive either as a nested
				// object or as a JSON string.
				JSONObject json = JSONObject.parseObject(value);
				
				Field field = clazz.getDeclaredField("instance");
				// instance is read as a static field, so reflection ignores the object argument.
				Object obj = field.get(clazz);
				Method method = clazz.getMethod(methodName, JSONObject.class, BaseActivity.class);
				Object object = method.invoke(obj, json, context);
				if (object != null) {
					return object.toString();
				}
				
			} else {//排除无法找到无参方法的报错
				Field field = clazz.getDeclaredField("instance");
				Object obj = field.get(clazz);
				Method method = clazz.getMethod(methodName, BaseActivity.class);
				Object object = method.invoke(obj, context);
				if (object != null) {
					return object.toString();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Defaults animation to slideright. Any exception, including malformed JSON, falls back to the
	 * three-argument goBack with an empty url and slideright.
	 */
	public void goBack(String json) {
		try {
			JSONObject js = JSONObject.parseObject(json);
			String jsUrl = JsonUtil.getString(js, "url");
			String params = JsonUtil.getString(js, "params");
			String animation = JsonUtil.getString(js, "animation");
			boolean paramIsObject = JsonUtil.getBoolean(js, "paramIsObject");
			if (Tools.isStrEmpty(animation)) {
				animation = "slideright";
			}
			context.goBack(jsUrl, params, animation, paramIsObject);
		} catch (Exception e) {
			context.goBack("", "slideright", false);
		}
	}

	/**
	 * Unlike goBack, parse errors are not caught here and propagate to the caller.
	 */
	public void goTo(String json) {
		JSONObject js = JSONObject.parseObject(json);
		String jsUrl = js.getString("url");
		// Stores the url exactly as the script gave it, before it is converted to a resource path
		// below.
		GlobalManager.currUrl = jsUrl;
		String params = js.getString("params");
		boolean isDestroySelf = JsonUtil.getBoolean(js, "isDestroySelf");
		String animation = JsonUtil.getString(js, "animation");

		if (Tools.isStrEmpty(animation)) {
			animation = "slideleft";
		}

		String orientation = JsonUtil.getString(js, "orientation");
		// Resolves the script-relative url to a resource path, then applies the html file-name
		// conversion.
		jsUrl = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(jsUrl));
		// Missing params become an empty JSON object, so the target page always receives parseable
		// text.
		if (params == null) {
			params = "{}";
		}
		boolean paramIsObject = JsonUtil.getBoolean(js, "paramIsObject");
		context.goTo(jsUrl, params, isDestroySelf, animation, orientation, paramIsObject);
	}

	public String getParams() {
		return context.getParams_2();
	}

	/**
	 * js 获取本地所有应用信息
	 */
	public String getAllApps() {
		// App ids are sorted first so the script gets a stable order, e.g. keys b, a produce
		// entries for a then b.
		HashMap<String, AppConfig> list = ConfigManager.getAppConfigs();
		Object[] key_arr = list.keySet().toArray();
		Arrays.sort(key_arr);
		
		JSONArray array = new JSONArray();
		for (Object key : key_arr) {
			AppConfig app = list.get(key);
			JSONObject obj = JsonUtil.toJSON(app);
			String icon = app.getIcon();
			// A non-empty icon name is replaced by its resource path inside that app; an empty one
			// keeps whatever toJSON produced.
			if (!Tools.isStrEmpty(icon)) {
				icon = ResourceManager.getResourcePathFormRes(app.getAppId(), icon);
				obj.put("icon", icon);
			}
			array.add(obj);
			JsonUtil.toJSON(app);
		}

		return array.toString();
	}

	public String getAppDocPath() {
		return ResourceManager.getDocDir();
	}

	public void deleteDownFile(String toPath) {
		// Download control goes to a shared manager obtained with this activity; toPath identifies
		// the download.
		DownFileManagerBridge.getInstance(context).deleteDownFile(toPath);
	}

	public void pauseDownFile(String toPath) {
		DownFileManagerBridge.getInstance(context).pauseDonwFile(toPath);
	}

	public void reStartDownFile(String toPath, String url) {
		DownFileManagerBridge.getInstance(context).reStartDownFile(toPath, url);
	}
	
	/**
	 * setinterval
	 * @param id
	 * @param duraction
	 * @return
	 */
	public String setInterval(String id, String duraction) {
		// Starts a task bound to the model id, passing 1000 and the parsed period to start.
		// duraction must be a decimal integer string or parseInt throws NumberFormatException. The
		// task's toString() is returned to the script.
		TimerTask task = new TimerTask(this.context);
		task.setModelId(id);
		task.start(1000, Integer.parseInt(duraction));
		this.timerTasks.put(id, task);
		return task.toString();
	}
	
	public void clearInterval(String id) {
		// Unknown ids are ignored; a known task is stopped before its entry is removed.
		TimerTask task = this.timerTasks.get(id);
		if (task != null) {
			task.stop();
			this.timerTasks.remove(id);
		}
	}
	
	public void clearAllInterval() {
		// Stops tasks while iterating and clears the map only after the loop, because removing
		// entries during iteration would throw ConcurrentModificationException.
		Set<String> keys = this.timerTasks.keySet();
		for (String key : keys) {
			TimerTask task = this.timerTasks.get(key);
			if (task != null) {
				task.stop();
			}
		}
		this.timerTasks.clear();
	}
	
	/**
	 * 暂停指定时间后回调js
	 * @param text
	 */
	public void pause(String text) {
		// Expects {"time":ms,"id":n}, and both values must parse as int. After time milliseconds
		// the handler runs the callback setTimeout<id>; for example, id 7 evaluates
		// Emp.callback('setTimeout7',[]).
		JSONObject json = JSONObject.parseObject(text);
		String time = JsonUtil.getJsonString(json, "time");
		String id = JsonUtil.getJsonString(json, "id");
		new MyThread(Integer.parseInt(time), Integer.parseInt(id)).start();
	}
	
	/**
	 * Worker that does the waiting off the caller's thread and hands only the id on to mHandler.
	 */
	private class MyThread extends Thread {
		private int time;
		private int id;
		
		public MyThread(int time, int id) {
			this.time = time;
			this.id = id;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				Thread.sleep(this.time);
			} catch (InterruptedException e) {
				// If interrupted, the callback is still sent, only earlier.
				e.printStackTrace();
			}
			Message message = new Message();
			message.what = 1;
			message.obj = this.id;
			// The script engine is reached through the handler, which is bound to the looper of
			// the thread that constructed this bridge, not to this worker.
			mHandler.sendMessage(message);
		}
	}

	/**
	 * mHandler to callback js
	 */
	private Handler mHandler = new Handler() {
		// Only what == 1 is handled; msg.obj is the Integer id, concatenated into the function id.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// js callback 
				EventManager.callBack(context, "setTimeout" + msg.obj, "[]");
				break;
			}
		}
	};
	
	/**
	 * 获取正在运行的应用配置
	 * @return
	 */
	public String getCurrentAppConfig() {
		// Returns "{}" when the current app id has no config, so the script can always parse the
		// result.
		AppConfig app = ConfigManager.getAppConfig(AppManager.getCurrentAppId());

		if (app == null) {
			return "{}";
		}

		return JsonUtil.toJSON(app).toJSONString();
	}

	/**
	 * 保存客户端配置信息
	 */
	public void saveClientConfig(String json) {
		// Copies each declared field of the client config from the same-named JSON key and skips
		// absent keys and the literal "null". Values are set as strings, so a non-String field
		// throws IllegalArgumentException. That jumps to the catch, leaves earlier fields already
		// changed in memory, and skips the save.
		ClientConfig config = ConfigManager.getClientConfig();
		try {
			JSONObject jsonObj = JSONObject.parseObject(json);
			Class<?> clazz = config.getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (Field f : fields) {
				f.setAccessible(true);
				String temp = jsonObj.getString("" + f.getName());
				if (temp != null && !"null".equals(temp))
					f.set(config, temp);
			}

			ConfigManager.saveClientConfig(config);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取客户端配置信息
	 */
	public String getClientConfig() {
		// Returns "{}" when there is no client config, as getCurrentAppConfig does.
		ClientConfig config = ConfigManager.getClientConfig();

		if (config == null) {
			return "{}";
		}

		return JsonUtil.toJSON(config).toJSONString();
	}

	/**
	 * 设置对话框消息
	 */
	public void alert(String message) {
		// Builds a one-button dialog titled "message"; like any Android dialog it must be shown
		// from the UI thread.
		Dialog dialog = new AlertDialog.Builder(context).setIcon(android.R.drawable.btn_star).setTitle("message").setMessage(message).setPositiveButton("ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	/**
	 * 设置日志
	 */
	public void log(String messge) {
		Log.i("emp", messge);
	}

	public void log(String tag, String messge) {
		Log.i(tag, messge);
	}

	public void logE(String msg) {
		Log.e("emp", msg);
	}

	/**
	 * 根据包名打开对应应用
	 */
	public void openInstalledApp(String pkgName, String className) {
		context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		// The launch uses an explicit component, so package and activity class names must match
		// exactly; an unknown component makes startActivity throw ActivityNotFoundException.
		ComponentName compName = new ComponentName(pkgName, className);
		intent.setComponent(compName);
		context.startActivity(intent);
	}

	public void timestamp(String msg) {
		DebugLog.timestamp(msg);
	}

	public org.json.JSONObject debug(final String postData) {
		return context.debug(postData);
	}

	public String getAppPackageName() {
		return context.getPackageName();
	}

	/**
	 * 设置当前应用为entryAppid指定的应用
	 * 
	 * @param entryAppid
	 */
	public void setCurrentAppId(String entryAppid) {
		// Switches the current app id before adapte runs, so adapte and later readers of
		// AppManager.getCurrentAppId, such as getContextValue, see the new app.
		AppManager.setCurrentAppId(entryAppid);
		AppManager.adapte(entryAppid);
	}

	/**
	 * 设置当前应用的皮肤
	 * 
	 * @param currentSkinId
	 */
	public void setCurrentSkinId(String currentSkinId) {
		AppManager.setCurrentSkinId(currentSkinId);
	}

	/**
	 * 受setCurrentAppId影响
	 * 
	 * @return
	 */
	public String getCurrentAppId() {
		return AppManager.getCurrentAppId();
	}

	/**
	 * 获取APP的全局变量值
	 * 
	 * @param key
	 * @return variable value
	 */
	public String getContextValue(String key) {
		// Values are scoped to the current app; a missing key returns an empty string rather than
		// null.
		String value = ContextManager.getAppContext(AppManager.getCurrentAppId()).get(key);
		if (value == null)
			value = "";
		return value;
	}

	/**
	 * 设置APP的全局变量值
	 * 
	 * @param key
	 * @param value
	 */
	public void setContextValue(String key, String value) {
		ContextManager.getAppContext(AppManager.getCurrentAppId()).set(key, value);
	}

	/**
	 * 调用Emp封装的java代码
	 * 
	 * @param bridgeName
	 * @param args
	 * @return
	 */
	public String fireBridgeMethod(String bridgeName, String args) {
		// Looks up the named bridge and calls the method named in args through reflection. A
		// non-empty "value" object first tries method(JSONObject); if that overload is missing, it
		// calls method(String) with the serialized value. An empty or absent value calls the
		// no-argument method. Any Throwable, including a missing bridge, a missing method or a
		// non-String return, becomes a failure result string.
		BaseBridge bridge = EmpBridgeManager.getBridge(context, bridgeName);
		String result = "";

		try {
			JSONObject info = JSONObject.parseObject(args);

			String method = info.getString("method");
			// Starts as an empty object so that an absent "value" takes the no-argument branch.
			JSONObject value = new JSONObject();

			if (info.containsKey("value")) {
				value = info.getJSONObject("value");
			}

			if (!value.isEmpty()) {
				Class<?> c = bridge.getClass();
				try {
					result = (String) c.getMethod(method, JSONObject.class).invoke(bridge, value);
				} catch (NoSuchMethodException e) {
					// 参数为 json 字符串的桥接方法（如 pageBridge.createPage）
					result = (String) c.getMethod(method, String.class).invoke(bridge, value.toJSONString());
				}

				Log.d("invokeMethod", "class:" + c.getName() + ",method:" + method + ",params:" + value);
			} else {
				Log4j.debug("baseauth", "无参数");
				Class<?> c = bridge.getClass();
				Method m = c.getMethod(method);

				if (m != null) {
					result = (String) m.invoke(bridge);
				}
				Log.d("invokeMethod", "class:" + c.getName() + ",method:" + method + ",params:" + value);
			}
			return result;
		} catch (Throwable e) {
			Log.e("invokeMethod", "invokeBridgeMethod occur error!", e);
			result = ResultUtil.getFailureResult(e.toString()).toString();
		}

		return result;
	}

	/**
	 * 通过反射调用指定类的静态方法
	 * 
	 * @param className
	 * @param args
	 *            json格式
	 * @return
	 */
	public String fireStaticMethod(String className, String args) {
		// Calls the public method(JSONObject) on className with the Class as receiver, which
		// reflection ignores for static methods. Without "value" the argument is null. Errors
		// become a failure result string, as in fireBridgeMethod.
		String result = "";

		try {
			Log.d("invokeMethod", "class:" + className + ",params:" + args);
			JSONObject info = JSONObject.parseObject(args);
			String mothed = info.getString("method");
			JSONObject value = null;

			if (info.containsKey("value")) {
				value = info.getJSONObject("value");
			}
			Class<?> c = Class.forName(className);
			Method m = c.getMethod(mothed, JSONObject.class);

			if (m != null) {
				result = (String) m.invoke(c, value);
			}

			Log.d("invokeMethod", "class:" + className + ",method:" + mothed + ",params:" + value);
		} catch (Throwable e) {
			Log.e("invokeMethod", "invokeStaticMethod occur error!", e);
			result = ResultUtil.getFailureResult(e.toString()).toString();
		}

		return result;
	}

	/**
	 * 创建一个页面
	 * 
	 * @param json
	 */
	public void createPage(String json) {
		// The timestamps bracket the JSON parse so its cost shows in the debug log. A parse
		// failure at parseObject propagates unchanged, while a JSONException raised during page
		// creation becomes a RuntimeException.
		DebugLog.timestamp("start excute java code");

		Log.d("", "page string size:" + json.length());

		JSONObject fastJsonObject = JSONObject.parseObject(json);

		DebugLog.timestamp("end jsonstr to obj code");

		try {
			context.createPageOnStart(fastJsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException("js 下传的json有误！");
		}
	}

	/**
	 * Android <code>Toast</code>提示
	 * 
	 * @param text
	 */
	public void toast(String text) {
		Log4j.debug("toast" + text);

		// Text starting with $M.values is treated as a language key and replaced by the current
		// app's localized value.
		if (text != null && text.startsWith("$M.values")) {
			text = ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), text);
		}
		Toast.makeText(context, text, 2000).show();
	}

	/**
	 * 加载js文件
	 * 
	 * @param file
	 */
	public void includeJs(String file) {
		// Evaluates a script file resolved from the src resource path. Failures are only printed,
		// and the stream is closed in finally either way.
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(new File(ResourceManager.getResourcePathFromSrc(file)));
			context.getJavascriptEngine().evaluate(stream);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * include方法
	 * 
	 * @param path
	 */
	public void includeFile(String path) {

		//store the includefile
		String temp = path;
		// Records the include under a /src-prefixed converted name before the file is read.
		context.saveIncludeFile("/src" + ResourceManager.convertHtmlFileName(temp));

		String s = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(path));
		
		// Falls back to the asset path when the resolved file is absent on disk.
		if (!FileUtil.isFileExist(s)) {// 文件不存在时使用asset路径
			s = ResourceManager.convertToAssetPath(s);
		}
		Log.d("file", "include文件路径：" + s);

		StringBuffer sb = new StringBuffer();

		// Wraps the file so Emp.page.isRender is true while it runs and false afterwards; included
		// text x() becomes Emp.page.isRender=true;x();Emp.page.isRender=false;. The suffix's
		// leading semicolon ends a last statement that lacks one.
		sb.append("Emp.page.isRender=true;");
		sb.append(new String(FileUtil.read(s)));
		sb.append(";Emp.page.isRender=false;");

		String code = sb.toString();
		
		IJavascriptEngine engine = context.getJavascriptEngine();
		engine.evaluate(code);
	}

}
