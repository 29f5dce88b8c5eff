/*
 * Hosts one script-driven page inside an Android activity: onCreate forces orientation, registers
 * message and screen-state broadcast receivers and shake detection, binds a shared JavaScript
 * engine, then loadPage evaluates the page script named by the jsUrl extra and fireOnLoadEvent
 * reports the onLoad event back to it. The script builds the screen through createUIModel and
 * createNativeObjects, which turn a JSON tree into IModel widgets kept in the objects map by
 * modelId, so fireModelMethod can later call methods on them. goTo, refresh, gotoPage and goBack
 * start other activity instances chosen through the App stack of ActivityModel entries, and
 * RefreshHandler refreshes this page or forwards requests by broadcast. onActivityResult turns
 * camera, gallery, scan and install results into script callbacks, and onDestroy unregisters
 * receivers and returns the JavaScript engine to the App.
 */
package com.peldelia.emp.client.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.activitys.BaseGroupActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.ModelFactory;
import com.peldelia.emp.client.core.component.bridge.BaseCapacityBridge;
import com.peldelia.emp.client.core.component.bridge.EmpBridgeManager;
import com.peldelia.emp.client.core.component.downfile.DownFileManagerBridge;
import com.peldelia.emp.client.core.component.msg.BackService;
import com.peldelia.emp.client.core.javascriptEngine.IJavascriptEngine;
import com.peldelia.emp.client.core.nativeAbility.ShakeListener;
import com.peldelia.emp.client.core.nativeAbility.myvideo.OrientationUtil;
import com.peldelia.emp.client.core.nativeAbility.myvideo.VideoPlayer;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.ClassUtil;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.JsonUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;
import com.peldelia.emp.client.uitl.debug.DebugLog;
import com.peldelia.emp.client.uitl.debug.DebugManager;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Native容器
 *
 */
public class BaseActivity extends Activity
{
	/** 页面参数 **/
	protected String params = null;

	/**
	 * True when the page parameters should be handed to the script as an object rather than a
	 * string; it travels between pages in the paramIsObject intent extra and is passed to
	 * JsonUtil.dealCallBackData.
	 */
	protected boolean paramIsObject = false;

	/** app对象 **/
	protected App app = null;

	/** main布局 **/
	public LinearLayout ll_main = null;

	/** groupManager **/
	protected LocalActivityManager mactivityGroup = null;

	/** 所有js控件对象 **/
	protected Map<String, IModel> objects = null;

	/** 当前页面 **/
	protected String page = null;

	/** 当前页面的model **/
	protected String model = null;

	/**
	 * Names accepted by changeAnimation; goTo lowercases its argument first, so "SlideLeft" also
	 * matches ANIMATION_SLIDELEFT, while any other name leaves the system's default transition.
	 */
	public static final String ANIMATION_SLIDELEFT = "slideleft",
			ANIMATION_SLIDERIGHT = "slideright", ANIMATION_SLIDEUP = "slideup",
			ANIMATION_SLIDEDOWN = "slidedown", ANIMATION_FADE = "fade",
			ANIMATION_ZOOM = "zoom";

	/**
	 * Static, so one value is shared by every instance of this activity in the process.
	 */
	public static String netWorkType = "";

	/** jsengine **/
	private IJavascriptEngine javascriptEngine;

	/** debug管理，**/
	protected DebugManager debugManager = null;

	/**
	 * Result slot written by the worker thread in debug() and polled by the calling thread;
	 * volatile so the polling loop sees the worker's write.
	 */
	volatile JSONObject rv = null;

	/** 刷新Handler 接收其他Native页面发出的刷新请求，并根据请求的页面是否为当前页面做出响应处理 **/
	protected Handler refreshHand = new RefreshHandler();

	/** 是否是由于强制竖屏和横屏切换的Activity **/
	boolean isRecreate = false;

	/** 所有需要刷新的页面 **/
	private ArrayList<String> allUrls = new ArrayList<String>();

	/** 获取包含自身模块节点的url作为parentUrl(包含/src的页面地址) **/
	private String parentUrl = "";
	/** parentUrls 父模块--子模块映射表(所有父模块和它对应的子模块) **/
	private HashMap<String, ArrayList<String>> parentUrls = new HashMap<String, ArrayList<String>>();

	/**
	 * 存储所有父模块和其对应的子模块对应关系
	 * @param includeFile 子模块地址（包含/src）
	 */
	public void saveIncludeFile(String includeFile) {
		// allUrls holds each included module once, so RefreshHandler and sendBroadRefresh can tell
		// whether a refresh request concerns this page.
		if (!allUrls.contains(includeFile)) {
			allUrls.add(includeFile);
		}
		// Maps an included module to every parent page that includes it, with no duplicates; the
		// parent added is whatever parentUrl holds at call time, which loadPage sets to this
		// page's /src path.
		if (parentUrls.containsKey(includeFile)) {
			ArrayList<String> arrayList = parentUrls.get(includeFile);
			if (!arrayList.contains(parentUrl)) {
				arrayList.add(parentUrl);	
			}
		} else {
			ArrayList<String> arrayList = new ArrayList<String>();
			arrayList.add(parentUrl);
			parentUrls.put(includeFile, arrayList);
		}
	}
	
	public String getParentUrl() {
		return parentUrl;
	}

	public void setParentUrl(String parentUrl) {
		this.parentUrl = parentUrl;
	}

	public ArrayList<String> getAllUrls() {
		return allUrls;
	}

	/**
	 * 存储动态注册的广播接收过滤列表
	 *
	 */
	private ArrayList<BroadcastReceiver> receiverList = new ArrayList<BroadcastReceiver>();
	public ArrayList<BroadcastReceiver> getReceiverList() {
		return receiverList;
	}

	public void setReceiverList(ArrayList<BroadcastReceiver> receiverList) {
		this.receiverList = receiverList;
	}

	/**
	 * The one-argument form uses -1 as a marker meaning "use the activity_main layout" in the
	 * two-argument overload below.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, -1);
	}

	protected void doSuperCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Returns early without loading a page if a NullPointerException occurs during setup;
	 * otherwise loadPage must run before fireOnLoadEvent so the script has defined its handlers
	 * when onLoad is sent.
	 */
	protected void onCreate(Bundle savedInstanceState, int layoutId) {

		try {
			//统计服务地址
			String urlPrefix = ConfigManager.getClientConfig().getUMSAgentServerAddress();
			UmsAgent.init(this, urlPrefix);
			UmsAgent.setDefaultReportPolicy(this, UmsAgent.SendPolicy.REALTIME);
			app = (App) getApplication();
			Intent intent = getIntent();
			// A non-empty orientation extra from the intent overrides the client configuration,
			// letting goTo open a single page in a different orientation.
			String orientation = ConfigManager.getClientConfig()
					.getOrientation();
			if (intent.getStringExtra("orientation") != null
					&& !intent.getStringExtra("orientation").equals("")) {
				orientation = intent.getStringExtra("orientation");
			}

			// Only acts while the requested orientation is still SCREEN_ORIENTATION_UNSPECIFIED
			// (-1); isRecreate records that this instance asked for a fixed landscape or portrait
			// orientation.
			if ("horizontal".equals(orientation)) {
				if (BaseActivity.this.getRequestedOrientation() == -1) {
					isRecreate = true;
					BaseActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					super.onCreate(savedInstanceState);
					setContentView(ResourceUtil.getLayoutId(this,
							"activity_main"));
				}
			} else if ("vertical".equals(orientation)) {
				if (BaseActivity.this.getRequestedOrientation() == -1) {
					isRecreate = true;
					BaseActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					super.onCreate(savedInstanceState);
					setContentView(ResourceUtil.getLayoutId(this,
							"activity_main"));
				}
			}
			// 接收消息广播
			IntentFilter filter = new IntentFilter("com.peldelia.mobile.msg.broadcast");
			// Forwards each app message broadcast to the page script as the 1onMsgReceive event
			// with the broadcast's type and args extras.
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String type = intent.getStringExtra("type");
					String args = intent.getStringExtra("args");
					EventManager.callBack(BaseActivity.this, "1onMsgReceive",
							type, args);
				}
			};
			this.registerReceiver(receiver, filter);
			// 添加接收系统广播，锁屏广播
			screenReceiver = new BroadcastReceiver() {
				// Last reported screen state (1 on, -1 off, 2 user present); a repeat broadcast of
				// the same state is ignored, so off, off, on yields only 1onScreenOff then
				// 1onScreenOn.
				private int flag = 0;

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (Intent.ACTION_SCREEN_ON.equals(action)) {
						if (flag != 1) {
							flag = 1;
							EventManager.callBack(BaseActivity.this,
									"1onScreenOn", "");
						}

					} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
						if (flag != -1) {
							flag = -1;
							EventManager.callBack(BaseActivity.this,
									"1onScreenOff", "");
						}

					} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
						if (flag != 2) {
							flag = 2;
							EventManager.callBack(BaseActivity.this,
									"1onUserPresent", "");
						}
					}
				}
			};
			IntentFilter filter1 = new IntentFilter();
			filter1.addAction(Intent.ACTION_SCREEN_ON);
			filter1.addAction(Intent.ACTION_SCREEN_OFF);
			filter1.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(screenReceiver, filter1);

			// A custom layoutId from a subclass replaces activity_main, but the layout must still
			// contain an ll_main LinearLayout because the next lines look it up.
			super.onCreate(savedInstanceState);
			if (layoutId < 0) {
				setContentView(ResourceUtil
						.getLayoutId(this, "activity_main"));
			} else {
				setContentView(layoutId);
			}
			// functions and objects are created here, so getFunctions and getObjectByKey return
			// null for any caller before this point.
			this.functions = new HashMap<String, Object>();
			this.ll_main = (LinearLayout) findViewById(ResourceUtil.getId(this,
					"ll_main"));
			this.objects = new LinkedHashMap<String, IModel>();
			// Must precede loadPage, which evaluates the page script on the engine bound here.
			initJsContext();
			// 添加摇一摇机制
			if (mShakeListener == null) {
				// The shake callback only reaches the script while selfIsActivity is true, which
				// onResume sets and onPause and onStop clear, so a page in the background does not
				// receive 1onShake.
				mShakeListener = new ShakeListener(this);
				vibrator = (Vibrator) BaseActivity.this
						.getSystemService(Context.VIBRATOR_SERVICE);
				mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
					@Override
					public void onShake() {
						// Vibration for 500 ms happens only when the script has turned shakeMode
						// on.
						if (selfIsActivity) {
							EventManager.callBack(BaseActivity.this,
									"1onShake", "");
							if (shakeMode) {

								if (shakeMode) {
									vibrator.vibrate(500);
								}

							}
						}

					}
				});
			}
			// 输入法自动收起功能
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// 判断是否可以现实statusbar
			if ("false".equals(ConfigManager.getClientConfig()
					.getShowStatusBar()))
				this.getWindow()
						.setFlags(
								WindowManager.LayoutParams.FLAG_FULLSCREEN,
								WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (NullPointerException e) {
			// Setup failed with a null value, so a minimal layout is shown, the StartUpActivity is
			// started and this instance finishes without loading its page.
			super.onCreate(savedInstanceState);
			setContentView(ResourceUtil.getLayoutId(this,
					"activity_main"));
			this.ll_main = (LinearLayout) findViewById(ResourceUtil.getId(this,
					"ll_main"));
			if(app==null){
				
				app = (App) getApplication();
			}
			Intent intent=new Intent(getApplicationContext(),StartUpActivity.class);
			startActivity(intent);
			this.finish();
			return;
		}
		// Reached only when setup succeeded; the catch above returns before this.
		loadPage();
		fireOnLoadEvent();
	}

	/**
	 * Builds the widget tree from jsObjects, renders it, and makes its native view the only
	 * content of ll_main; nothing changes if the root model cannot be built.
	 */
	public void createPageOnStart(com.alibaba.fastjson.JSONObject jsObjects) {
		INativeUIModel root = createUIModel(jsObjects);
		if (root == null) {
			return;
		}
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		DebugLog.timestamp("end ui model create");

		root.render();

		DebugLog.timestamp("end native obj create");

		// A previous page's root view is removed before the new one is added, so ll_main keeps a
		// single child across repeated calls.
		if (root != null && root.getNativeWidget() != null) {

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			root.getNativeWidget().setLayoutParams(params);

			// 如果有旧的控件，那么干掉
			if (ll_main.getChildCount() > 0) {
				View child = ll_main.getChildAt(0);
				ll_main.removeView(child);
				ll_main.addView(root.getNativeWidget());
			} else {
				ll_main.addView(root.getNativeWidget());
			}
			DebugLog.timestamp("end native obj render");

		}
	}

	/**
	 * 根据json创建ui
	 * 
	 * @param jsObjects
	 * @return
	 */
	public INativeUIModel createUIModel(com.alibaba.fastjson.JSONObject jsObjects) {
		return createUIModel(jsObjects, null);
	}
	
	/***
	 * 根据json创建listviewUI模型创建
	 * @param jsObjects
	 * @param parent
	 * @return
	 */
	public INativeUIModel createListviewUIModel(com.alibaba.fastjson.JSONObject jsObjects,
			BaseContainerUIModel parent,HashMap<String, BaseWidgetModel> tagViews,HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
		// Same flow as createUIModel, but each built widget is also recorded in tagViews and
		// adapterTagViews so list rows can look up their parts by tag.
		INativeUIModel model = null;
		if (jsObjects != null) {
			String rootId = "";
			try {
				rootId = jsObjects.getString("modelId");
			}  catch (JSONException e) {
				return model;
			}
			createListviewNativeObjects(jsObjects,parent,tagViews,adapterTagViews);
			// The tree walk stores every node in objects by modelId, so the root is found again
			// with the id read from the top node.
			model = (INativeUIModel) objects.get("" + rootId);

		}
		return model;
	}

	public INativeUIModel createUIModel(com.alibaba.fastjson.JSONObject jsObjects,
			BaseContainerUIModel parent) {
		INativeUIModel model = null;
		if (jsObjects != null) {
			String rootId = "";
			try {
				rootId = jsObjects.getString("modelId");
			}  catch (JSONException e) {
				return model;
			}
			createNativeObjects(jsObjects, parent);
			model = (INativeUIModel) objects.get("" + rootId);

		}
		return model;
	}

	/**
	 * 根据jsons递归创建页面控件(listview)
	 * @param jsObjects
	 * @param parent
	 * @param tagViews
	 * @param adapterTagViews
	 */
	private void createListviewNativeObjects(com.alibaba.fastjson.JSONObject jsObjects,
			BaseContainerUIModel parent,HashMap<String, BaseWidgetModel> tagViews,HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
		// Exceptions are swallowed, so a failure in one node stops only that node's subtree and
		// the loop in the parent call carries on with the next sibling.
		try {
			IModel nativeModel = createListviewNativeObject(jsObjects,tagViews,adapterTagViews);

			if (parent != null) {
				parent.add((BaseWidgetModel) nativeModel);
			}

			// Each child's parent argument is the model just created, so the container structure
			// of the JSON is rebuilt with parent.add calls.
			JSONArray children = jsObjects.getJSONArray("children");
			for (int i = 0; i < children.size(); i++) {
				com.alibaba.fastjson.JSONObject child = children.getJSONObject(i);
				createListviewNativeObjects(child,
						(BaseContainerUIModel) nativeModel,tagViews,adapterTagViews);
			}

		} catch (Exception e) {

		}
	}
	/***
	 *  创建单个页面控件(listview)，并记录tag与adapterTag
	 * @param jsObjects
	 * @param tagViews
	 * @param adapterTagViews
	 * @return
	 */
	public IModel createListviewNativeObject(com.alibaba.fastjson.JSONObject jsObjects,HashMap<String, BaseWidgetModel> tagViews,HashMap<String, ArrayList<BaseWidgetModel>> adapterTagViews) {
		// Creates one model through ModelFactory from content.constructionInfo, applies the whole
		// content object as properties, and registers it in objects; a JSON error leaves it null.
		IModel nativeModel=null;
		try {
			String modelId = jsObjects.getString("modelId");
			com.alibaba.fastjson.JSONObject properties = jsObjects
					.getJSONObject("content");
			com.alibaba.fastjson.JSONObject constructInfo = properties
					.getJSONObject("constructionInfo");
			nativeModel = ModelFactory.createObject(this, constructInfo);
			nativeModel.setProperties(properties);
			nativeModel.setModelId(modelId);
			
			
			// tag and adapterTag are read from the content object; only widgets (BaseWidgetModel)
			// are recorded under them.
			String content = JsonUtil.getJsonString(jsObjects, "content");
			String tag = JsonUtil.getJsonString(com.alibaba.fastjson.JSONObject.parseObject(content), "tag");
			String adapterTag = JsonUtil.getJsonString(com.alibaba.fastjson.JSONObject.parseObject(content), "adapterTag");
			//绑定tag纪录
			if (nativeModel instanceof BaseWidgetModel
					&& !Tools.isStrEmpty(tag)) {
				// tagViews keeps one widget per tag, so a later widget with the same tag replaces
				// the earlier one.
				nativeModel.setTag(tag);
				tagViews.put(tag, (BaseWidgetModel) nativeModel);
			}
			if (nativeModel instanceof BaseWidgetModel
					&& !Tools.isStrEmpty(adapterTag)) {
				// adapterTag collects all widgets sharing it: two widgets both tagged "row" give
				// the list [first, second] under "row".
				ArrayList<BaseWidgetModel> list = adapterTagViews.get(adapterTag);
				if (list==null) {
					list = new ArrayList<BaseWidgetModel>();
				}
				list.add((BaseWidgetModel) nativeModel);
				adapterTagViews.put(adapterTag, list);
			}
			// Stored under modelId, so a duplicate modelId replaces the earlier model in objects.
			objects.put(modelId, nativeModel);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return nativeModel;
	
	}
	
	/**
	 * 根据json递归创建页面控件
	 * 
	 * @param jsObjects
	 * @param parent
	 */
	private void createNativeObjects(com.alibaba.fastjson.JSONObject jsObjects,
			BaseContainerUIModel parent) {
		// Same recursive walk as createListviewNativeObjects without the tag bookkeeping; errors
		// end the current subtree quietly.
		try {
			IModel nativeModel = createNativeObject(jsObjects);

			if (parent != null) {
				parent.add((BaseWidgetModel) nativeModel);
			}

			JSONArray children = jsObjects.getJSONArray("children");
			for (int i = 0; i < children.size(); i++) {
				com.alibaba.fastjson.JSONObject child = children.getJSONObject(i);
				createNativeObjects(child,
						(BaseContainerUIModel) nativeModel);
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Builds a single model from its JSON node and registers it in objects under modelId; returns
	 * null when the node cannot be read.
	 */
	public IModel createNativeObject(com.alibaba.fastjson.JSONObject jsObjects) {

		IModel nativeModel=null;
		
		try {
			String modelId = jsObjects.getString("modelId");
			com.alibaba.fastjson.JSONObject properties = jsObjects
					.getJSONObject("content");
			com.alibaba.fastjson.JSONObject constructInfo = properties
					.getJSONObject("constructionInfo");
			nativeModel = ModelFactory.createObject(this, constructInfo);
			nativeModel.setProperties(properties);
			nativeModel.setModelId(modelId);
			objects.put(modelId, nativeModel);
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
		
		return nativeModel;
	
	}
	/**
	 * 根据控件id触发控件事件
	 * 
	 * @param objectId
	 * @param args
	 * @return
	 */
	public String fireModelMethod(String objectId, String args) {

		// args is a JSON object such as {"method":"setText","value":"abc"};
		// ClassUtil.fireObjectMethod calls the named method on the model found by objectId and its
		// result is returned to the script.
		IModel object = objects.get(objectId);
		com.alibaba.fastjson.JSONObject info = com.alibaba.fastjson.JSONObject
				.parseObject(args);
		String mothed = info.getString("method");
		String value = info.getString("value");

		return ClassUtil.fireObjectMethod(object, mothed, value);
	}

	/**
	 * Reloads the given url in a fresh activity from App.getInstance with the same parameters,
	 * then marks this instance's model unused, pushes the new model on the stack and finishes, so
	 * the page is replaced rather than stacked.
	 */
	public void refresh(String url, String jsonData) {

		if (url != null) {
			App app = (App) getApplicationContext();
			AppManager.setApp(app);
			ActivityModel mobel = app.getInstance();
			if (mobel != null) {
				Intent intent = new Intent();
				intent.setClassName(getPackageName(), mobel.getClassName());
				intent.putExtra("jsonData", jsonData);
				intent.putExtra("jsUrl", url);
				intent.putExtra("prePage", page);
				intent.putExtra("paramIsObject", paramIsObject);
				intent.putExtra("model", mobel.getClassName());
				mobel.setUsed(true);
				mobel.setPageUrl(url);
				mobel.setPreUrl(page);
				this.startActivity(intent);
				changeAnimation(ANIMATION_SLIDELEFT);
				app.setUnUsed(model);
				app.getStack().add(mobel);
				this.finish();
			}
		}
	}

	/**
	 * Opens url in an activity slot supplied by App.getInstance; nothing happens when no slot is
	 * available.
	 */
	public void goTo(String url, String jsonData, boolean isDestroy,
			String animation, String orientation,boolean paramIsObject) {

		Log4j.debug("跳转页面：" + url + ">>>>>>>>>>>>>数据：" + jsonData);
		App app = getApp();
		AppManager.setApp(app);
		ActivityModel mobel = app.getInstance();
	
		if (mobel != null) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), mobel.getClassName());
			intent.putExtra("jsonData", jsonData);
			intent.putExtra("jsUrl", url);
			intent.putExtra("prePage", page);
			intent.putExtra("paramIsObject", paramIsObject);
			intent.putExtra("model", mobel.getClassName());
			intent.putExtra("orientation", orientation);
			mobel.setUsed(true);
			mobel.setPageUrl(url);
			mobel.setPreUrl(page);
			// With isDestroy, the stack's top entry (this page) is dropped before the new one is
			// added and this activity finishes after starting the next, so the stack size stays
			// the same.
			if (isDestroy) {
				app.getStack().remove(app.getStack().size() - 1);
			}
			app.addModel(mobel);
			
			this.startActivity(intent);
			// Lowercased before matching, so a null animation here throws NullPointerException.
			changeAnimation(animation.toLowerCase());
			if (isDestroy) {
				finish();
			}
		}
	}

	/**
	 * overridePendingTransition applies to the transition just started by startActivity or finish,
	 * which is why callers invoke this right after them.
	 */
	private void changeAnimation(String animationType) {

		if (ANIMATION_SLIDELEFT.equals(animationType)) {
			this.overridePendingTransition(
					ResourceUtil.getAnimId(this, "push_left_in"),
					ResourceUtil.getAnimId(this, "push_left_out"));
		} else if (ANIMATION_SLIDERIGHT.equals(animationType)) {
			this.overridePendingTransition(
					ResourceUtil.getAnimId(this, "push_right_in"),
					ResourceUtil.getAnimId(this, "push_right_out"));
		} else if (ANIMATION_SLIDEUP.equals(animationType)) {
			this.overridePendingTransition(
					ResourceUtil.getAnimId(this, "push_up_in"),
					ResourceUtil.getAnimId(this, "push_up_out"));
		} else if (ANIMATION_SLIDEDOWN.equals(animationType)) {
			this.overridePendingTransition(
					ResourceUtil.getAnimId(this, "push_down_in"),
					ResourceUtil.getAnimId(this, "push_down_out"));
		} else if (ANIMATION_FADE.equals(animationType)) {
			this.overridePendingTransition(
					ResourceUtil.getAnimId(this, "fade_in"),
					ResourceUtil.getAnimId(this, "fade_out"));
		} else if (ANIMATION_ZOOM.equals(animationType)) {
			this.overridePendingTransition(
					ResourceUtil.getAnimId(this, "zoom_in"),
					ResourceUtil.getAnimId(this, "zoom_out"));
		}

	}

	/**
	 * Shared flag for the double-press exit: the first back press on the last page sets it,
	 * mHandler clears it 2000 ms later.
	 */
	private static boolean isExit = false;

	/**
	 * Back on the only page in the stack goes to exit(); on any deeper page the script decides
	 * through pressBackKey. Volume keys adjust music volume with the system volume UI and sound.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (app.getStack().size() == 1) {
				exit();
			} else {
				pressBackKey();
			}
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER,
					AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
		}
		// Returning true marks every key as handled, so keys other than back and volume get no
		// default handling from this activity.
		return true;

	}

	/**
	 * Static handler whose only job is to reset isExit when the delayed message sent by exit()
	 * arrives.
	 */
	private static Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	/**
	 * Needs two back presses within 2000 ms: the first shows a toast and arms isExit, the second
	 * calls the framework's onBackPressed.
	 */
	private void exit() {

		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次后退键退出程序",
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	public void pressBackKey() {

		EventManager.callBack(this, "1onPressBackKeySystem", "");

	}

	/**
	 * Returns to the model below the top of App's stack with the given data; when there is none,
	 * this activity simply finishes.
	 */
	public void goBack(String json, String animation,boolean paramIsObject) {
		ActivityModel mobel = app.getNextTop();
		if (mobel == null) {
			this.finish();
		} else {

			// 隐藏键盘
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus can be null when no view has focus; the catch keeps that from
			// stopping the navigation.
			if (imm != null) {
				try {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), 0);
				} catch (Exception e) {
				}
			}
			Intent it = new Intent();
			it.setClassName(getApplication(), mobel.getClassName());
			it.putExtra("jsonData", json);
			it.putExtra("jsUrl", mobel.getPageUrl());
			it.putExtra("paramIsObject", paramIsObject);
			this.startActivity(it);
			changeAnimation(animation);
		}
	}

	/**
	 * Inside a BaseGroupActivity the group handles the back navigation; otherwise an empty, null
	 * or "undefined" url falls back to the previous entry and any other url is normalized by
	 * getReallyPage and matched against the stack.
	 */
	public void goBack(String url, String json, String animation,boolean paramIsObject) {

		if (this.getParent() instanceof BaseGroupActivity) {
			BaseGroupActivity gr = (BaseGroupActivity) this.getParent();

			gr.goBack(url, json,paramIsObject);
		} else {
			ActivityModel mobel = null;

			if (url == null || url.equals("undefined") || "".equals(url)) {
				goBack(json, animation,paramIsObject);
			} else {
				mobel = getApp().getTopActivityModelByUrl(getReallyPage(url));
			}
			if (mobel != null) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					try {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(), 0);
					} catch (Exception e) {
					}
				}
				Intent it = new Intent();
				it.setClassName(getApplication(), mobel.getClassName());
				it.putExtra("jsonData", json);
				it.putExtra("jsUrl", getReallyPage(url));
				it.putExtra("paramIsObject", paramIsObject);
				this.startActivity(it);
				changeAnimation(animation);
			}

		}

	}

	/**
	 * Called when a returning navigation reaches this existing instance; the data goes to the
	 * script as 1onBack, and this page's refresh handler is registered again with AppManager.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String json;
		// Missing data becomes "{}" so the script always receives a JSON object.
		if (intent.getStringExtra("jsonData") == null) {
			json = "{}";
		} else {
			json = intent.getStringExtra("jsonData");
		}
		boolean paramIsObject = intent.getBooleanExtra("paramIsObject", false);

		AppManager.setHandel(refreshHand);
		try{
			fireOnBackEvent(json,paramIsObject);
		}catch(NullPointerException e){
			Log.e("------", "异常异常异常");
		}
	}

	/**
	 * 设置App的屏幕方向
	 *
	 */
	public void setPageOrientation(String str_orientation) {
		// Reads the system auto-rotate setting; when it is off (0 or unreadable) the request is
		// ignored entirely.
		int systemGravity = 0;// int 0 关闭自动旋转，1:开启自动旋转
		try {
			systemGravity = android.provider.Settings.System.getInt(
					BaseActivity.this.getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// An empty argument falls back to the client configuration: "horizontal" gives landscape,
		// "vertical" portrait, anything else leaves the orientation as is.
		if (systemGravity != 0) {// 参数为空时按客户端配置设置方向
			if (str_orientation == null || str_orientation.trim().equals("")) {
				String clientSetting = ConfigManager.getClientConfig()
						.getOrientation();

				if ("horizontal".equals(clientSetting)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏
				} else if ("vertical".equals(clientSetting)) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
				}
				return;
			}

			// A non-numeric string throws NumberFormatException to the caller.
			int orientation = Integer.parseInt(str_orientation);
			if (orientation == 0) {// 默认设置
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);// 自动旋转开启时才可设置该选项

			} else if (orientation == 1) {// 竖屏（随传感器）
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

			} else if (orientation == 2) {// 横屏（随传感器）

				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			} else if (orientation >= -1 && orientation <= 14) {// 直接按API接口文档设置的值，若值不规范则不处理
				setRequestedOrientation(orientation);
			}
		}
	}

	/**
	 * 获取屏幕方向
	 *
	 * @return 0 随系统旋转，1:竖屏，2:横屏，其它为手机当前Activity的方向值
	 */
	public String getPageOrientation() {
		// Folds platform constants into the codes setPageOrientation accepts:
		// SCREEN_ORIENTATION_LANDSCAPE (platform value 0) returns "2",
		// SCREEN_ORIENTATION_UNSPECIFIED (-1) returns "0"; unlisted constants such as
		// SCREEN_ORIENTATION_BEHIND are returned unchanged.
		int pageOrientation = getRequestedOrientation();
		if (pageOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_FULL_USER
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_USER) {
			pageOrientation = 0;// 随系统旋转
		} else if (pageOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
			pageOrientation = 2;// 横屏
		} else if (pageOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
				|| pageOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			pageOrientation = 1;// 竖屏
		}
		// Returned as a string for the script bridge.
		return pageOrientation + "";
	}

	/**
	 *
	 * 横竖屏切换重写该事件
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reports each rotation to the script and adjusts fullscreen mode and any video player
		// registered in functions under "videoPlayer".
		super.onConfigurationChanged(newConfig);
		String str_appOrientation = ConfigManager.getClientConfig()
				.getOrientation();
		VideoPlayer videoPlayer = (VideoPlayer) getFunctions().get(
				"videoPlayer");
		// Converts the configured orientation to 0 (unset), 1 (vertical) or 2 (horizontal); an
		// unrecognized non-empty value stays 0.
		int appOrientation = 0;// app配置的屏幕方向，0代表未设置，1代表竖屏，2代表横屏
		if (str_appOrientation == null || str_appOrientation.trim().equals("")) {
			appOrientation = 0;
		} else if ("horizontal".equals(str_appOrientation.trim())) {
			appOrientation = 2;
		} else if ("vertical".equals(str_appOrientation.trim())) {
			appOrientation = 1;
		}

		int systemGravity = 0;// int 0 关闭重力感应，1:开启重力感应
		try {
			systemGravity = android.provider.Settings.System.getInt(
					BaseActivity.this.getContentResolver(),
					android.provider.Settings.System.ACCELEROMETER_ROTATION);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Example: turning to landscape with auto-rotate on and "vertical" configured sends
		// {"targetOrientation":2,"appScreenOrientation":1,"systemGravityLocked":false}, where 2 is
		// Configuration.ORIENTATION_LANDSCAPE.
		com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
		json.put("targetOrientation", newConfig.orientation);// 目标方向
		json.put("appScreenOrientation", appOrientation);// App配置的原始方向
		// Only a setting of exactly 1 counts as unlocked; 0 or a setting that could not be read
		// reports locked.
		if (systemGravity == 1) {
			json.put("systemGravityLocked", false);// 重力感应开启
		} else {
			json.put("systemGravityLocked", true);// 重力感应关闭
		}

		// Portrait shows the status bar and landscape hides it, overriding the client
		// configuration's status bar choice applied in onCreate.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// 显示状态栏
			BaseActivity.this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// 视频播放器旋转处理
			if (videoPlayer != null) {
				videoPlayer
						.setOrientation(OrientationUtil.VERTICAL);
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 隐藏状态栏
			this.getWindow()
					.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (videoPlayer != null) {
				videoPlayer
						.setOrientation(OrientationUtil.HORIZONTAL);
			}
		}
		// Sent after the window flags and video player are updated, so the script sees the new
		// layout state.
		EventManager.callBack(BaseActivity.this, "1onPageOrientationChanged",
				EventManager.getArgs(json));
	}

	/** 广播接收器 **/
	BroadcastReceiver receiver;

	BroadcastReceiver screenReceiver;

	/** 摇一摇 **/
	private ShakeListener mShakeListener = null;

	private Vibrator vibrator = null;

	/**
	 * Set by the script; when true a detected shake also vibrates the device.
	 */
	public boolean shakeMode = false;
	/** 判断自身是否是activity */
	public boolean selfIsActivity = true;

	/**
	 * Tears down in order: receivers, shake listener, child activities, then the JavaScript engine
	 * and bridge; a NullPointerException at any step is logged and skips the remaining steps.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Marks this instance's model unused in App so its slot can be handed out again by
		// getInstance.
		try {
			app.setUnUsed(model);
			
			objects = null;
			if (receiver != null) {
				unregisterReceiver(receiver);
			}
			if (screenReceiver != null) {
				unregisterReceiver(screenReceiver);
			}
			for (int i = 0; i < receiverList.size(); i++) {
				unregisterReceiver(receiverList.get(i));
			}
			if (mShakeListener != null) {
				mShakeListener.stop();
			}
			if (mactivityGroup != null) {
				mactivityGroup.dispatchDestroy(isFinishing());
			}
			// The engine is cleared of intervals, its bridge released and unbound from this
			// activity, then handed back with addJsContext for a later page to bind in
			// initJsContext.
			app.loadSysteLibaray(javascriptEngine);
			getEmpBridge().clearAllInterval();
			getEmpBridge().release();
			javascriptEngine.unbind();
			app.addJsContext(javascriptEngine);
			//清除downfile广播监听
			if (getFunctions()
					.containsKey("downfile")) {
				// The download bridge registered its own receiver when "downfile" was used, so it
				// is unregistered and the shared instance reset here.
				unregisterReceiver(DownFileManagerBridge.getInstance(this).fileReceiptBroadCast);
				DownFileManagerBridge.setNULL();
			}
			//发送Activity销毁广播
			Intent intent_destroy = new Intent("activityEvent");
			// Other components listening for activityEvent learn that this page was destroyed;
			// onResume and onPause send the matching events.
			intent_destroy.putExtra("eventType", "onDestroy");
			sendBroadcast(intent_destroy);
			// 回收背景大小
			if (objects != null) {
				for (String key : objects.keySet()) {
					if (objects.get(key) instanceof BaseWidgetModel) {
						BaseWidgetModel widgetModel = (BaseWidgetModel) objects
								.get(key);
						if (widgetModel.getNativeWidget().getBackground() instanceof BitmapDrawable) {
							BitmapDrawable bd = ((BitmapDrawable) widgetModel
									.getNativeWidget().getBackground());
							if (bd != null) {
								if (!bd.getBitmap().isRecycled()) {
									widgetModel.getNativeWidget()
											.setBackgroundResource(0);
									bd.setCallback(null);
									bd.getBitmap().recycle();
								}
							}
						}
					}
				}
				System.gc();
			}
		
		} catch (NullPointerException e) {
			// Teardown errors are only logged, so destruction always completes from the
			// framework's side.
			Log4j.debug(e);
		}
	}

	/**
	 * 跳转到别的页面
	 *
	 * @param jsUrl
	 * @param json
	 */
	public void gotoPage(String jsUrl, String json) {

		// Like goTo but without animation, prePage or finishing this activity: the new page is
		// pushed on top of this one.
		App app = (App) getApplicationContext();
		ActivityModel mobel = app.getInstance();
		if (mobel != null) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), mobel.getClassName());
			intent.putExtra("jsonData", json);
			intent.putExtra("jsUrl", jsUrl);
			intent.putExtra("model", mobel.getClassName());
			mobel.setUsed(true);
			mobel.setPageUrl(jsUrl);
			getApp().getStack().add(mobel);
			this.startActivity(intent);
		}
	}

	/**
	 * Native capabilities registered by name for this page, e.g. "videoPlayer" and "downfile",
	 * which onConfigurationChanged and onDestroy look up.
	 */
	protected Map<String, Object> functions;

	public Map<String, Object> getFunctions() {
		return functions;
	}

	public IModel getObjectByKey(String key) {
		return this.objects.get(key);
	}

	protected void initJsContext() {
		// The engine comes from App and is bound to this activity; onDestroy returns it with
		// addJsContext.
		javascriptEngine = app.getJavascripetEngine();
		javascriptEngine.bind(BaseActivity.this);
	}

	/**
	 * Broadcasts "_refresh" with the url only when that url is one of this page's recorded include
	 * modules.
	 */
	private void sendBroadRefresh(String url) {
		if (allUrls.contains(url)) {
			Intent intent = new Intent("_refresh");
			intent.putExtra("url", url);
			sendBroadcast(intent);
		}
	}

	protected void loadPage() {

		Intent intent = this.getIntent();
		// Registers this page's handler with AppManager so refresh requests are routed to it.
		if (intent != null && intent.getStringExtra("jsUrl") != null) {
			AppManager.setHandel(refreshHand);
			// Keeps the url from its first /src onward: "x/www/src/home/main.js" becomes
			// "/src/home/main.js", the same form saveIncludeFile stores.
			String parentUrl = intent.getStringExtra("jsUrl");
			// 获取包含/src的地址
			parentUrl = parentUrl.substring(parentUrl.indexOf("/src"));
			this.parentUrl = parentUrl;
			model = intent.getStringExtra("model");
		}

		// page and params are kept so RefreshHandler can reload the page with the same data.
		if (intent != null && intent.getStringExtra("jsUrl") != null) {
			page = intent.getStringExtra("jsUrl");
			params = intent.getStringExtra("jsonData");
			paramIsObject = intent.getBooleanExtra("paramIsObject", false);
			InputStream jsfile = null;
			try {
				String jsUrl = intent.getStringExtra("jsUrl");
				// A url that is not an existing file is treated as bundled and converted to an
				// asset path before opening.
				if (!FileUtil.isFileExist(jsUrl)) {
					jsUrl = ResourceManager.convertToAssetPath(jsUrl);
				}
				DebugLog.timestamp("start load page.....");
				jsfile = FileUtil.getFileInputStream(jsUrl);
				getJavascriptEngine().evaluate(jsfile);
				DebugLog.timestamp("end page load");
				DebugLog.println();
			} catch (Exception e) {

				e.printStackTrace();

			} finally {
				if (jsfile != null) {
					try {
						jsfile.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Sends the launch parameters, shaped by JsonUtil.dealCallBackData according to paramIsObject,
	 * as the script's 1onLoad event.
	 */
	protected void fireOnLoadEvent() {

		EventManager.callBack(this, "1onLoad",
				JsonUtil.dealCallBackData(params, paramIsObject)
						.toJSONString());

	}

	/**
	 * Same shaping as fireOnLoadEvent but for data returned from another page, delivered as
	 * 1onBack.
	 */
	public void fireOnBackEvent(String data,boolean paramIsObject) {
		EventManager.callBack(this, "1onBack",
				JsonUtil.dealCallBackData(data,paramIsObject).toJSONString());
	}

	public JSONObject debug(final String postData) {

		// The DebugManager is created once and reused by later calls.
		if (debugManager == null) {
			debugManager = new DebugManager();
		}
		// Cleared before the worker starts so a previous result is not returned for this request.
		rv = null;
		// The request runs on a separate thread while the caller waits below; an exception in the
		// worker yields an empty JSONObject so the wait ends.
		Thread thread = new Thread() {
			@Override
			public void run() {

				try {
					rv = debugManager.debug(postData);

				} catch (Exception e) {
					e.printStackTrace();
					rv = new JSONObject();
				}

			}
		};
		thread.start();
		// Polls every 200 ms until the worker has stored a result, then clears the field and
		// returns that result; the calling thread is blocked for the whole request.
		for (;;) {
			JSONObject rv = this.rv;
			if (this.rv != null) {
				this.rv = null;
				return rv;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// An interrupt that arrives before any result just resumes polling.
				if (this.rv == null) {
					continue;
				}
				rv = new JSONObject();
				return rv;

			}
		}
	}

	public App getApp() {
		return app;
	}

	/**
	 * Normalizes a url to the form the App stack stores, via ResourceManager's src path and html
	 * file name conversions, so goBack can match it.
	 */
	protected String getReallyPage(String url) {

		return ResourceManager.convertHtmlFileName(ResourceManager
				.getResourcePathFromSrc(url));
	}

	/**
	 * 返回数据类型为字符串
	 *
	 * @return
	 */
	public String getParams_2() {

		// Never returns null: missing parameters become "{}".
		if (params != null) {
			return params;
		} else {
			return "{}";
		}

	}

	/**
	 * 对话框
	 *
	 * @param message
	 */
	public void alert(String message) {
		// Inside nested activity groups the dialog is attached to the grandparent; when there is
		// no grandparent it uses this activity itself.
		Activity c = this.getParent();
		if (c != null && c.getParent() != null) {
			c = this.getParent().getParent();
		} else {
			c = this;
		}

		Dialog dialog = new AlertDialog.Builder(c)
				.setIcon(android.R.drawable.btn_star).setTitle("message")
				.setMessage(message)
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}

	/**
	 * Created lazily on first request and destroyed in onDestroy through dispatchDestroy.
	 */
	public LocalActivityManager getMactivityGroup() {
		if (mactivityGroup == null) {
			mactivityGroup = new LocalActivityManager(this, true);
			mactivityGroup.dispatchCreate(null);
		}
		return mactivityGroup;
	}

	public LinearLayout getLl_main() {
		return ll_main;
	}

	public String getPage() {
		return page;
	}

	public IJavascriptEngine getJavascriptEngine() {
		return javascriptEngine;
	}

	public void setJavascriptEngine(IJavascriptEngine javascriptEngine) {
		this.javascriptEngine = javascriptEngine;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// windowBridge holds the state saved when the request was made: callback id, picture and
		// video paths, requested width and the package name per install request code.
		super.onActivityResult(requestCode, resultCode, data);
		Log4j.debug("baseauth", "执行成功");
		BaseCapacityBridge windowBridge = (BaseCapacityBridge) EmpBridgeManager
				.getBridge(this, "baseCapacityBridge");
		Log4j.debug("baseauth", "回调Id:" + windowBridge.getSeletePhotoId());

		// A scan result whose text ends with the character "败" goes to failureBarCodeScanner; any
		// other text goes to BarCodeScanner.
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			String code = data.getStringExtra("twocode");
			String args = EventManager.getArgs(code);
			Log4j.debug("code", "code：" + code);
			if (code.endsWith("败")) {
				EventManager.callBack(this, "failureBarCodeScanner", args);
			} else {
				EventManager.callBack(this, "BarCodeScanner", args);
			}

		} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// The picture path was stored in the bridge before the request, so only that path is
			// reported to the saved callback id.
			String picturePath=windowBridge.getPicturePath();
			String args = EventManager.getArgs(picturePath);

			EventManager.callBack(this, windowBridge.getSeletePhotoId(), args);
		} else if (requestCode == 0 && resultCode == Activity.RESULT_CANCELED) {
			// A cancelled request with code 0 reports failureStartCamera instead of the saved
			// callback.
			String argString = EventManager.getArgs("拍照失败");
			EventManager.callBack(this, "failureStartCamera", argString);
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK
				&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { "_data" };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath = selectedImage.toString().replaceFirst(
					"file://", "");
			
			if(cursor != null){
				try {
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0) {
						String columnPath = cursor.getString(columnIndex);
						if (columnPath != null) {
							picturePath = columnPath;
						}
					}
				} finally {
					cursor.close();
				}
			}
			String pwidth = windowBridge.getSeletePhotoPwidth();
			// Resizing runs only for a width other than null, "" and "0"; a width that is not a
			// number throws NumberFormatException.
			if (pwidth != null && !"0".equals(pwidth) && !"".equals(pwidth)) {
				Log4j.debug("baseauth", "开始压缩图片，新宽度：" + pwidth);
				Bitmap bm = ImageUtil.getBitmapFromSrc(picturePath);
				// Only wider images are scaled: with width 800, a 1600-pixel-wide "/x/a.jpg" is
				// saved as <sd dir>mobile/temp/a_800.jpg, while a 600-pixel-wide image keeps its
				// original path.
				if (bm.getWidth() > Integer.parseInt(pwidth)) {
					Bitmap newBitmap = ImageUtil.scaleImg(bm,
							Integer.parseInt(pwidth));

					File file = new File(ResourceManager.getSdcarDir()
							+ "mobile" + File.separator
							+ "temp/");
					if (!file.exists()) {
						file.mkdirs();
					}
					String srcPath = picturePath;
					picturePath = ResourceManager.getSdcarDir()
							+ "mobile"
							+ File.separator
							+ "temp/"
							+ picturePath.substring(picturePath
									.lastIndexOf("/") + 1, picturePath
									.lastIndexOf("."))
							+ "_"
							+ pwidth
							+ ".jpg";
					// If the target file cannot be opened the original path is reported instead,
					// and the scaled bitmap is only recycled.
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(picturePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						picturePath = srcPath;
					}
					try {
						if (fos != null) {
							newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						}
					} finally {
						try {
							if (fos != null) {
								fos.flush();
								fos.close();
							}
							newBitmap.recycle();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				bm.recycle();
			}
			picturePath = picturePath.replaceFirst(
					ResourceManager.getSdcarDir(),
					"sd://");
			Log4j.debug("baseauth", "picturePath:" + picturePath);
			String args = EventManager.getArgs(picturePath);
			EventManager.callBack(this, windowBridge.getSeletePhotoId(), args);
		} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// Like code 0, the video path was saved in the bridge beforehand and is reported to
			// the same callback id.
			String videoPath=windowBridge.getVideoPath();

			String args = EventManager.getArgs(videoPath);
			EventManager.callBack(this, windowBridge.getSeletePhotoId(), args);

		} else if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
			// The bitmap delivered in the "data" extra is saved as a JPEG under a random UUID name
			// in mobile/temp, so repeated results never overwrite each other.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			FileOutputStream fos = null;
			String fileName = ResourceManager.getSdcarDir()// 生成的图片的路径+名字
					+ "mobile"
					+ File.separator
					+ "temp/"// 暂时先放临时文件夹下面
					+ UUID.randomUUID() + ".jpg";
			File file = new File(ResourceManager.getSdcarDir()
					+ "mobile/temp/");
			if (!file.exists()) {
				file.mkdirs(); // 自动创建该目录
			}

			// When the file cannot be created the bitmap is freed, failureStartCamera is sent and
			// no success callback follows.
			try {
				fos = new FileOutputStream(fileName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				bitmap.recycle();
				EventManager.callBack(this, "failureStartCamera",
						EventManager.getArgs("拍照失败"));
				return;
			}
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			} finally {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
			fileName = fileName.replaceFirst(ResourceManager.getSdcarDir(),
					"sd://");
			EventManager.callBack(this, windowBridge.getSeletePhotoId(),
					EventManager.getArgs(fileName));
		} else if (requestCode > 1000) {
			// Codes above 1000 name an install request; the callback name carries the code, e.g.
			// request 1001 fires installSuccess1001 or installFailure1001 with the package name.
			String packageName = windowBridge.packageNameMap.get("" + requestCode);
			if (Tools.isApkInstall(this, packageName)) {
				EventManager.callBack(this, "installSuccess" + requestCode, packageName, "");
			} else {
				EventManager.callBack(this, "installFailure" + requestCode, packageName, "");
			}
		}

	}

	public Map<String, IModel> getObjects() {
		return objects;
	}

	private EmpBridge empBridge;

	public EmpBridge getEmpBridge() {
		return empBridge;
	}

	public void setEmpBridge(EmpBridge empBridge) {
		this.empBridge = empBridge;
	}

	/**
	 * Receives refresh requests routed through AppManager; what equal to 1 means this page itself,
	 * any other value carries the url to refresh in obj.
	 */
	final class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reloads through refresh(), which replaces this activity with a new instance of the
			// same page and parameters.
			if (msg.what == 1) {
				Log.d("refresh", "刷新当前页面," + page);
				refresh(page, params);
			} else {
				Log.d("refresh", "不在当前页面，" + msg.obj);
				// Only urls recorded as include modules of this page are handled; others are
				// ignored.
				if (allUrls.contains(msg.obj)) {
					if (parentUrls.containsKey(msg.obj)) {
						ArrayList<String> list = parentUrls.get(msg.obj);
						// Reduced to the /src form so it can be compared with the parent urls
						// stored by saveIncludeFile.
						String selfUrl = page.substring(
								page.indexOf("/src"));

						// Example: obj "/src/part.xml" with parents ["/src/home.xml"] while this
						// page is /src/home.xml refreshes this page; a parent not equal to this
						// page is passed to sendBroadRefresh instead.
						for (int i = 0; i < list.size(); i++) {

							if (selfUrl.equals(list.get(i))) {
								refresh(page, params);
							} else {
								sendBroadRefresh(list.get(i));
							}

						}
					} else {
						// An include with no recorded parents is broadcast as "_refresh" under its
						// own url.
						sendBroadRefresh(msg.obj.toString());
					}

				}
			}
		}
	}

	/**
	 * 判断应用程序是否处于前台状态
	 *
	 * @return true 前台，false 后台
	 */
	public boolean isAppOnForeground() {
		// True only when a running process named after the package has IMPORTANCE_FOREGROUND; a
		// null process list counts as background.
		boolean result = false;
		// 获取Activity管理器
		ActivityManager activityManager = (ActivityManager) this
				.getApplicationContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		// 获取包名
		String packageName = this.getApplicationContext().getPackageName();
		// 获取到再跑的应用程序信息列表
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses
					.iterator();
			ActivityManager.RunningAppProcessInfo appProcess = null;
			while (iterator.hasNext()) {
				appProcess = iterator.next();
				// 应用程序的信息
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					// foreground 前台，background 后台
					result = true;
					break;
				}
			}
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GlobalManager.isInBackground is shared by all pages, so only the first page resumed
		// after the app went to the background sends 1onForceground and stops BackService.
		if (GlobalManager.isInBackground) {
			GlobalManager.isInBackground = false;
			Log.d("app", "程序激活，进入前台");
			EventManager.callBack(this, "1onForceground", "");
			BackService.actionStop(this);
		}

		//统计回调
		UmsAgent.onResume(this);

		// Re-enables shake events for this page; onPause and onStop disable them.
		selfIsActivity = true;
		//发送Activity唤醒广播
		Intent intent_resume = new Intent("activityEvent");
		intent_resume.putExtra("eventType", "onResume");
		sendBroadcast(intent_resume);

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Set before the foreground check so shakes stop reaching this page while it is hidden.
		selfIsActivity = false;
		// When no foreground process remains, the script gets 1onBackground, the global flag is
		// set for onResume, and BackService is started.
		if (!isAppOnForeground()) {
			Log.d("app", "程序切到后台");
			EventManager.callBack(this, "1onBackground", "");
			GlobalManager.isInBackground = true;
			BackService.actionStart(this);

		}
	}

	@Override
	protected void onPause() {

		super.onPause();
		//发送Activity休眠广播
		UmsAgent.onPause(this);
		// Stops shake events and informs activityEvent listeners before the page is hidden.
		selfIsActivity = false;
		Intent intent_pause = new Intent("activityEvent");
		intent_pause.putExtra("eventType", "onPause");
		sendBroadcast(intent_pause);

	}

	/**
	 * 清除当前上下文中的变量，函数等
	 */
	private void clearContextCache() {
		// Resets the script's page globals to empty values so a reused engine starts without the
		// previous page's events, objects and download state.
		StringBuffer contextParam = new StringBuffer();
		// Emp属性初始化,清空缓存
		contextParam.append("Emp.events = {};");
		contextParam.append("Emp.objects = {};");
		contextParam.append("Emp.components = {};");
		contextParam.append("Emp.formKeyValue = [];");
		contextParam.append("Emp.SlidePageId = [];");
		contextParam.append("Emp.SlidePageIdOnMsgReceive =[];");
		contextParam.append("Emp.SlidePageSelectedIndex=0;");
		contextParam.append("Emp.objectIndex = 0;");
		contextParam.append("Emp.DownLoadManager.downfiles = {};");
		javascriptEngine.evaluate(contextParam.toString());
		// Emp.page属性初始化，重设
		StringBuffer buffer9 = new StringBuffer();
		// Recreates Emp.page as a full-size VBox page tagged 'page' with a navigation bar.
		buffer9.append("Emp.page = new Emp.Page({");
		buffer9.append("layout : 'VBox',");
		buffer9.append("width : Emp.ViewSize.FillParent,");
		buffer9.append("height : Emp.ViewSize.FillParent,");
		buffer9.append("hasNav : true,");
		buffer9.append("tag : 'page'");
		buffer9.append("}); ");

		// The default back-key handler calls the page's 1onPressBackKey function when one is
		// registered and goes back with '{}' only if it returns false; without such a function it
		// always goes back.
		buffer9.append("Emp.page.addEvent('onPressBackKeySystem',function(){");
		buffer9.append("if(Emp.events['1onPressBackKey']) {");
		buffer9.append("var s = Emp.events['1onPressBackKey'].Function();");
		buffer9.append("if(s == true){");
		buffer9.append("}");
		buffer9.append("if(s == false){");
		buffer9.append("Emp.page.goBack('{}');");
		buffer9.append("}");
		buffer9.append("}else{");
		buffer9.append("Emp.page.goBack('{}');");
		buffer9.append("}");
		buffer9.append("});");

		javascriptEngine.evaluate(buffer9.toString());
		// Extension widgets are loaded after Emp.page exists, on the same engine.
		app.loadExtendWidget(javascriptEngine);
	}

}
