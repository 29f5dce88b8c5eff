/*
 * Startup screen that sets global display and font scaling, brings up client configuration and a
 * JavaScript context on worker threads, shows a splash image, then loads the configured entry
 * page's script into this activity. On first run, or after an upgrade outside debug mode, init()
 * runs ClientInitManager and posts message 2; the handler then shows the splash and opens the
 * entry page. Otherwise onCreate shows the splash itself, and initJsContextCache posts message 1,
 * which goes straight to the entry page. entryUrl, set by showLogoPage, links the splash to
 * loadEntryPage, so the splash has to be shown first.
 */
package com.peldelia.emp.client.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.application.init.ClientInitManager;
import com.peldelia.emp.client.application.upload.DeviceInfoUpload;
import com.peldelia.emp.client.core.activitys.ActivityModel;
import com.peldelia.emp.client.core.component.msg.PushService;
import com.peldelia.emp.client.debug.DebugServices;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.manager.ValuesManager;
import com.peldelia.emp.client.uitl.Act;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.NetUtil;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class StartUpActivity extends BaseActivity {

	/**
	 * The Handler is created during field initialisation on the main thread. Messages posted from
	 * the worker threads are therefore handled, with their UI work, on the main thread.
	 */
	Handler handle = new GoEntryHandler();
	/**
	 * Set by showLogoPage and read by goToEntyPage; it stays null until the splash has been shown.
	 */
	String entryUrl = null;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.doSuperCreate(savedInstanceState);
		
		// Permits every operation on this thread under StrictMode, including disk and network
		// access.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		PushService.UNREAD_MSG_NUMBER = 0;
		//根据分辨率为Px赋值
		Constants.DPI_CODE = Act.getScreenDPI(this);
		GlobalManager.dpProportion = Tools.calculateDpProportion(this,GlobalManager.baseDpX,GlobalManager.baseDpY);

        //计算比例并赋值
         saveIphoneType();
         
         String mtype=android.os.Build.MODEL; // 手机型号
         
         // Returns 0 when the model has no entry in the table that saveIphoneType has just
         // written, which selects the diagonal-based fallback below. For example, "Le X620" gives
         // 1.0.
         double fontdaptionSize=returnFontAdaption(mtype);  
         
         //有适配文字的将适配值赋值给spProportion
         if(fontdaptionSize!=0){
        	 GlobalManager.spProportion=(float)fontdaptionSize;
         }else{
        	 double secondSplit=getScreenInch(this);  //应获取手机的尺寸参数 6.0或者4.5或者为其他
              // getScreenInch returns 0.0 when it fails, which lands in the 0.88 branch. A
              // 5.5-inch screen gives 0.88; a 6.0-inch screen gives 0.86 because the test is
              // strict.
              if(secondSplit<6.0){
               	   GlobalManager.spProportion = 0.88f;
              }else{
               	   GlobalManager.spProportion = 0.86f;
              }       	 
         }

		
		// An uninitialised client always takes the full init path. An initialised one is
		// initialised again only when an upgrade is detected and the debug mode string is exactly
		// "false".
		if (!ClientInitManager.isInited()) {
			init();
		} else {
			// 初始化ConfigManager
			if (ConfigManager.getClientConfig() == null) {
				ConfigManager.init();
			}
			// 升级客户端且不处于调试模式下，重新初始化Client
			if (ClientInitManager.isEmpClientNeedReInit(this)&&"false".equals(ConfigManager.getClientConfig().getDebugMode())) {
				init();
			} else {
				// 是否显示状态栏
				if ("false".equals(ConfigManager.getClientConfig().getShowStatusBar())) {
					getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				app = (App) getApplication();
				// 设置横竖屏
				Intent intent = this.getIntent();
				String orientation = ConfigManager.getClientConfig().getOrientation();
				// A non-empty "orientation" extra overrides the configured value.
				if (intent.getStringExtra("orientation") != null && !intent.getStringExtra("orientation").equals("")) {
					orientation = intent.getStringExtra("orientation");
				}
				if ("horizontal".equals(orientation)) {
					// The lock is requested only while the orientation is still unspecified.
					// super.onCreate and the layout are set here only in that case.
					if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
						isRecreate = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						super.onCreate(savedInstanceState);
						setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
					}
				} else if ("vertical".equals(orientation)) {
					if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
						isRecreate = true;
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						super.onCreate(savedInstanceState);
						setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
					}
				}
				
				// The worker's message is handled on the main thread after onCreate returns, so
				// showLogoPage below has already set entryUrl.
				initJsContextCache();
				showLogoPage();
				uploadDevice();
				// 初始化公共全局变量
				ValuesManager.initValues(this);
			}
		}
	}

	/**
	 * 上传基本设备信息
	 */
	private void uploadDevice() {
		// Runs only when the network is up and the "isUpload" flag is unset. This method only
		// reads that flag.
		if (NetUtil.isNetWorkEnable(this)) {
			SharedPreferences spf = getSharedPreferences("uploadDeviceInfo",
					Context.MODE_PRIVATE);
			boolean isUpload = spf.getBoolean("isUpload", false);
			if (!isUpload) {
				// 未上传过时上传基本设备信息
				DeviceInfoUpload.uploadInfo(this);
			}
		}
	}

	public void showLogoPage() {

		ImageUtil.getIImageCache(StartUpActivity.this.getApplicationContext());
		// 进入第一页面
		String entryAppid = ConfigManager.getClientConfig().getEntryAppId();
		String entryAppPage = ConfigManager.getClientConfig().getEntryPage();
		String filename = ResourceManager.getResourcePathFromSrc(entryAppid,
				entryAppPage);
		// 由资源相对路径，转换为assets文件路径
		entryUrl = ResourceManager.convertHtmlFileName(filename);
		AppManager.setCurrentAppId(entryAppid);

		AppManager.adapte(entryAppid);

		setContentView(ResourceUtil.getLayoutId(this, "activity_main"));
		// 只显示启动页

		ll_main = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_main"));
		// The splash image is drawn as the background of a full-size child layout added to
		// ll_main.
		LinearLayout n = new LinearLayout(this);
		ll_main.addView(n);
		LinearLayout.LayoutParams a = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		n.setLayoutParams(a);
		// 动态获取启动页图片名称
		String image = ConfigManager.getClientConfig().getEntryImage();
		ImageUtil.getIImageCache().setViewsBackGround(n, image);

		EditText tt = new EditText(StartUpActivity.this);
		
		app = (App) getApplication();
		app.addActivity(this);
	}

	public void initJsContextCache() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// A new start context is created only when fewer than three are cached.
				if (app.getContextListSize() < 3) {
					app.initStartJsContext();
				}
				app.setInit(true);
				AppManager.setApp(app);
				// 判断是否为调试模式
				isServerEnable();
				handle.sendEmptyMessage(1);
			}
		}.start();
	}

	public void loadEntryPage(String jsfile) {
		AppManager.setHandel(refreshHand);

		functions = new HashMap<String, Object>();
		ll_main = (LinearLayout) findViewById(ResourceUtil.getId(this,
				"ll_main"));

		App app = (App) getApplicationContext();
		// 进入页面处理
		ActivityModel model = new ActivityModel(false,
				"com.peldelia.emp.client.core.StartUpActivity", "utile");
		model.setUsed(true);
		model.setPageUrl(jsfile);
		model.setClassName(getClass().getName());
		app.getStack().add(model);
		page = jsfile;
		// jsfile must contain "/src"; otherwise indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		setParentUrl(jsfile.substring(jsfile.indexOf("/src")));
		objects = new LinkedHashMap<>();
		// The JS context is created before loadPage evaluates the script, and the onload event
		// fires only after that evaluation.
		initJsContext();
		loadPage(jsfile);
		fireOnLoadEvent();
	}

	public void init() {
		new Thread() {
			public void run() {
				// This path showed nothing in onCreate, so message 2 makes the handler apply
				// fullscreen, show the splash, and then open the entry page.
				ClientInitManager.init(StartUpActivity.this);
				if (ConfigManager.getClientConfig() == null) {
					ConfigManager.init();
				}
				app = (App) getApplication();

				uploadDevice();
				// 初始化公共全局变量
				ValuesManager.initValues(StartUpActivity.this);
				handle.sendEmptyMessage(2);
			};
		}.start();
	}

	/**
	 * 判断调试模式服务器可用
	 */
	private void isServerEnable() {
		// 网络可用
		if (NetUtil.isNetWorkEnable(this)) {
			// 调试模式可用
			if (GlobalManager.isDebugMode) {
				// 有js日志打印服务器
				if (GlobalManager.isJSDebugEnable) {
					String checkServerUrl = "http://"
							+ ConfigManager.getClientConfig().getDebugServerUrl()
							+ "/log";
					try {
						DefaultHttpClient httpClient = new DefaultHttpClient();
						HttpGet httpGet = new HttpGet(checkServerUrl);
						HttpResponse response = httpClient.execute(httpGet);
						// 连接成功
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							GlobalManager.isConnectJSDebugServer = true;
						} else {
							if (Log.isError()) {
								Log.e("DebugServices", "js调试服务器连接失败...");
							}
							GlobalManager.isConnectJSDebugServer = false;
						}
					} catch (Exception e) {
						// 服务器异常
						e.printStackTrace();
						if (Log.isError()) {
							Log.e("DebugServices", "js调试服务器连接失败...");
						}
						GlobalManager.isConnectJSDebugServer = false;
					}
				}
			}
		}
	}

	@SuppressLint("NewApi")
	public void loadPage(String jsUrl) {
		InputStream jsfile = null;
		Intent intent = getIntent();
		try {
			// params starts as the "jsonData" extra and is replaced when the intent carries a data
			// Uri. For example, host "demo", path "/p.js" and query a=1 become a JSON string with
			// appId "demo", url "/p.js" and urlData {"a":"1"}, with paramIsObject set to false.
			params = intent.getStringExtra("jsonData");
			paramIsObject = intent.getBooleanExtra("paramIsObject",false);
			// Paths that are not on the file system are converted to asset paths.
			if (!FileUtil.isFileExist(jsUrl)) {
				jsUrl = ResourceManager.convertToAssetPath(jsUrl);
			}
			jsfile = FileUtil.getFileInputStream(jsUrl);
			
			Uri uri = intent.getData();
			if(uri != null){
				
				String host = uri.getHost();
				String path = uri.getPath();
				JSONObject urlParam = new JSONObject();
				JSONObject reParam = new JSONObject();
				Set<String> names = uri.getQueryParameterNames();
				for(String s : names){
					urlParam.put(s, uri.getQueryParameter(s));
				}
				reParam.put("appId", host);
				reParam.put("url", path);
				reParam.put("urlData", urlParam);
				params = reParam.toJSONString();
				paramIsObject = false;
			}
			// Any failure is printed and swallowed; the stream is closed in finally either way.
			getJavascriptEngine().evaluate(jsfile);
		} catch (Exception e) {
			e.printStackTrace();

		} finally{
			if(jsfile != null){
				try {
					jsfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public void goToEntyPage() {
		loadEntryPage(entryUrl);
	}

	final class GoEntryHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Debug services start for both messages when debug mode is the string "true".
			if(ConfigManager.getClientConfig().getDebugMode().equals("true")){
				DebugServices.startup();
			}
			if (msg.what == 2) {
				// 是否显示状态栏
				if ("false".equals(ConfigManager.getClientConfig().getShowStatusBar())) {
					getWindow().setFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN,
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				showLogoPage();
				goToEntyPage();
			} else {
				goToEntyPage();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key calls Act.exit, and the event is still passed on to the base class.
			Act.exit(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void gotoPage(String jsUrl, String json) {
		App app = (App) getApplicationContext();

		// Nothing happens when getInstance returns null. Otherwise the model is marked used, given
		// the page URL and pushed on the stack before its activity starts with the jsonData, jsUrl
		// and model extras.
		ActivityModel mobel = app.getInstance();
		if (mobel != null) {
			Intent intent = new Intent();
			intent.setClassName(getPackageName(), mobel.getClassName());
			intent.putExtra("jsonData", json);
			intent.putExtra("jsUrl", jsUrl);
			intent.putExtra("model", mobel.getClassName());
			mobel.setUsed(true);
			mobel.setPageUrl(jsUrl);
			app.getStack().add(mobel);
			startActivity(intent);
		}
	}

	public double returnFontSize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The diagonal comes from the window metrics. For example, 1080 x 1920 px at 401 dpi gives
		// about 2.69 and 4.79 inches, and sqrt(7.25 + 22.93) is about 5.49.
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);

		return screenInches;
	}
	 
	/**
     * 获得 屏幕尺寸，例如 返回值3.5,4.0等信息
     */
    @SuppressLint("NewApi")
	public static double getScreenInch(BaseActivity context) {
        double mInch = 0.0; // inch
        if (mInch != 0.0d){
            return mInch;
        }
 
        try {
            int realWidth = 0, realHeight = 0;
            Display display = context.getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
 
            // From API 17 the display's real size is used, on API 14 to 16 the raw size is read by
            // reflection, and before that the window metrics are used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //新版本 API17才有的
                Point size = new Point();
                display.getRealSize(size);
                realWidth = size.x;
                realHeight = size.y;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                //API 14
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                realWidth = (Integer) mGetRawW.invoke(display);
                realHeight = (Integer) mGetRawH.invoke(display);
            } else {
                //API  13，12,11,10,9...
                realWidth = metrics.widthPixels;
                realHeight = metrics.heightPixels;
            }
 
 
            // The diagonal is rounded half-up to one decimal, so 5.49 becomes 5.5. Any exception
            // leaves the result at 0.0.
            mInch = formatDouble(Math.sqrt((realWidth
                            / metrics.xdpi) * (realWidth / metrics.xdpi)
                            + (realHeight / metrics.ydpi)
                            * (realHeight / metrics.ydpi)),
                    1);
 
 
        } catch (Exception e) {
            e.printStackTrace();
 
        }
        return mInch;
    }
	
	private static double formatDouble(double d, int newScale) {
        BigDecimal bd = new BigDecimal(d);
        return bd.setScale(newScale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
	
	// 单独调整用户手机型号和样式
	
	// 将字体比例保存至本地
	public boolean saveIphoneType(){
		// The fixed table is written again on every startup, keyed by Build.MODEL. Only
		// "newfontsixe" is read back. commit writes synchronously, so the lookup in onCreate sees
		// these values.
		SharedPreferences iphoneType = getSharedPreferences("iphoneType", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = iphoneType.edit();
		
		editor.putString("HUAWEI MT1-U06", "{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}"); // 华为手机，需要浮动字体
		editor.putString("HUAWEI Mate7 min", "{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}");
		editor.putString("ZTE M901C","{\"inmc\":\"6.0\",\"newfontsixe\":\"0.86\"}");
		
		editor.putString("Le X620","{\"inmc\":\"5.5\",\"newfontsixe\":\"1.0\"}");  // 乐视手机
		return editor.commit();
	}
	
	//通过手机型号获取iphoneType文件内存贮的值，转json提取字体比例
	public double returnFontAdaption(String iphoneType){
		 double d = 0.0;
		SharedPreferences returniphone = getSharedPreferences("iphoneType", Context.MODE_PRIVATE);
        String iphoneTypeValue = returniphone.getString(iphoneType, "");  
        // An unknown model returns 0.0, and "HUAWEI MT1-U06" returns 0.86. Each stored entry must
        // carry "newfontsixe", because a missing key yields null and the equals call would throw.
        if (!iphoneTypeValue.equals("")) {
        	com.alibaba.fastjson.JSONObject object = JSONObject.parseObject(iphoneTypeValue);
            String newfontsixe = object.getString("newfontsixe");  
            if (!newfontsixe.equals("")) {
            	  d=Double.valueOf(newfontsixe);
            }  
        }
        
        return d;
	}

}
