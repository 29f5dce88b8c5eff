/*
 * Turns a JSON description of a component into an IModel instance bound to an activity.
 * createObject reads the model key and, for a fixed set of built-in names, constructs the matching
 * native class with the activity passed to its constructor; three of them also take a setting from
 * the same JSON (widgetType, dialogType, barType). Any other name is passed to createModel, which
 * looks it up in the ExtenedManager.extendWidgetModel registry, falls back to Class.forName,
 * instantiates the class reflectively and sets the context afterwards. The caught failures end in
 * a null return, so callers must check the result.
 */
package com.peldelia.emp.client.core.component;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.bocbank.BocBankLogin;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.seekbar.NativeSeekBar;
import com.peldelia.emp.client.core.datepicker.NativeDateView;
import com.peldelia.emp.client.core.gesturepwd.NativeGesturePassword;
import com.peldelia.emp.client.core.handwritten.NativeSignature;
import com.peldelia.emp.client.core.nativemodel.WidgetModel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeCheckBox;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeDate;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeEncryptInputText;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeImage;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeInputText;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeLabel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeMap;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeProgress;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeRadioGroup;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSpinner;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeSwitchButton;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeVideo;
import com.peldelia.emp.client.core.nativemodel.baseui.NativeWebView;
import com.peldelia.emp.client.core.nativemodel.interf.IModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.camera.NativeCamera;
import com.peldelia.emp.client.core.nativemodel.mydefined.gridview.NativeGridView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeExpandListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.listview.NativeListView;
import com.peldelia.emp.client.core.nativemodel.mydefined.sidemenu.NativeSideMenu;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.core.nativemodel.mydefined.tabhost.NativeTabHost;
import com.peldelia.emp.client.core.nativemodel.mydefined.viewpager.NativeViewPager;
import com.peldelia.emp.client.core.nativemodel.other.NativeAjax;
import com.peldelia.emp.client.core.nativemodel.other.NativeDialog;
import com.peldelia.emp.client.core.nativemodel.other.NativeDownFile;
import com.peldelia.emp.client.core.nativemodel.other.NativeEmail;
import com.peldelia.emp.client.core.nativemodel.other.NativeInit;
import com.peldelia.emp.client.core.slider.NativeSideBar;
import com.peldelia.emp.client.core.yearcalendar.NativeYearCalendar;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.extend.ExtenedManager;
import com.peldelia.emp.client.uitl.Tools;

/**
 * Holds only static methods and no state; each call constructs a fresh model, and nothing is
 * cached or reused between calls.
 */
public class ModelFactory {
	/**
	 * 创建model对象
	 * 
	 * @param context
	 * @param info
	 * @return
	 */
	public static IModel createObject(BaseActivity context, JSONObject info) {
		// Remains null if reading the JSON throws JSONException, which is the only exception this
		// method catches.
		IModel plugin = null;
		try {
			// fastjson returns null for a missing key; the literal-first equals calls then match
			// no built-in name, and the value goes on to createModel.
			String model = info.getString("model");
			if ("NativePanel".equals(model)) {
				// Built-in models get the activity through their constructor, unlike the
				// reflective path, which uses a no-argument constructor and then setContext.
				NativePanel panel = new NativePanel(context);
				plugin = panel;
			} else if ("BocBankLogin".equals(model)){
				BocBankLogin loginTool = new BocBankLogin(context);
				plugin = loginTool;
			}else if ("NativeLabel".equals(model)) {
				NativeLabel label = new NativeLabel(context);
				plugin = label;
			} else if ("NativeButton".equals(model)) {
				NativeButton button = new NativeButton(context);
				plugin = button;
			} else if ("NativeImage".equals(model)) {
				NativeImage image = new NativeImage(context);
				plugin = image;
			} else if ("NativeInputText".equals(model)) {
				NativeInputText text = new NativeInputText(context);
				// The widget type is applied only when Tools.isStrEmpty reports it as not empty;
				// otherwise setWidgetType is never called.
				if (!Tools.isStrEmpty(info.getString("widgetType"))) {
					text.setWidgetType(info.getString("widgetType"));
				}
				plugin = text;
			} else if ("NativeEncryptInputText".equals(model)) {
				NativeEncryptInputText text = new NativeEncryptInputText(
						context);
				plugin = text;
			} else if ("NativeSpinner".equals(model)) {
				NativeSpinner spinner = new NativeSpinner(context);
				plugin = spinner;
			} else if ("NativeDate".equals(model)) {
				NativeDate date = new NativeDate(context);
				plugin = date;
			} else if ("NativeRadioGroup".equals(model)) {
				NativeRadioGroup radio = new NativeRadioGroup(context);
				plugin = radio;
			} else if ("NativeCheckBox".equals(model)) {
				NativeCheckBox checkBox = new NativeCheckBox(context);
				plugin = checkBox;
			} else if ("NativeTabHost".equals(model)) {
				NativeTabHost tabhost = new NativeTabHost(context);
				plugin = tabhost;
			} else if ("NativeAjax".equals(model)) {
				NativeAjax ajax = new NativeAjax(context);
				plugin = ajax;
			} else if ("NativeDialog".equals(model)) {
				NativeDialog dialog = new NativeDialog(context);
				// Same pattern as widgetType: setDialogType is called only for a non-empty
				// dialogType.
				if (!Tools.isStrEmpty(info.getString("dialogType"))) {
					dialog.setDialogType(info.getString("dialogType"));
				}
				plugin = dialog;
			} else if ("NativeWebView".equals(model)) {
				NativeWebView webView = new NativeWebView(context);
				plugin = webView;
			} else if ("NativeProgress".equals(model)) {
				NativeProgress progress = new NativeProgress(context);
				// barType is passed on as read, without the emptiness check used for widgetType
				// and dialogType.
				progress.setProgressBarType(info.getString("barType"));
				plugin = progress;
			} else if ("NativeListView".equals(model)) {
				NativeListView list = new NativeListView(context);
				plugin = list;
			} else if ("NativeNineGrid".equals(model)) {
				// The model name NativeNineGrid selects NativeGridView, so the JSON value and the
				// class name differ here.
				NativeGridView grid = new NativeGridView(context);
				plugin = grid;
				// 下载任务
			} else if ("DownLoadTask".equals(model)) {
				// DownLoadTask maps to NativeDownFile; as with NativeNineGrid, the model name does
				// not match the class.
				NativeDownFile dowFile = new NativeDownFile(context);
				plugin = dowFile;
			} else if ("NativeExpandListView".equals(model)) {
				NativeExpandListView nativeExpandListView = new NativeExpandListView(
						context);
				plugin = nativeExpandListView;
				// 邮件
			} else if ("NativeEmail".equals(model)) {
				NativeEmail email = new NativeEmail(context);
				plugin = email;
			} else if ("NativeInit".equals(model)) {
				NativeInit init = new NativeInit(context);
				plugin = init;
			} else if ("NativeViewPager".equals(model)) {
				NativeViewPager pager = new NativeViewPager(context);
				plugin = pager;
			} else if ("NativeTab".equals(model)) {
				NativeTab tab = new NativeTab(context);
				plugin = tab;
			} else if ("NativeMap".equals(model)) {
				NativeMap map = new NativeMap(context);
				plugin = map;
			} else if ("NativeCamera".equals(model)) {
				NativeCamera map = new NativeCamera(context);
				plugin = map;
			} else if ("NativeVideo".equals(model)) {
				NativeVideo map = new NativeVideo(context);
				plugin = map;
			} else if ("NativeGesturePassword".equals(model)) {
				NativeGesturePassword ngp = new NativeGesturePassword(context);
				plugin = ngp;
			} else if ("NativeSwitchButton".equals(model)) {
				NativeSwitchButton ngp = new NativeSwitchButton(context);
				plugin = ngp;
			} else if ("NativeSeekBar".equals(model)) {
				NativeSeekBar nsb = new NativeSeekBar(context);
				plugin = nsb;
			} else if ("NativeSideMenu".equals(model)) {
				NativeSideMenu nsm = new NativeSideMenu(context);
				plugin = nsm;
			} else if ("NativeSideBar".equals(model)) {
				NativeSideBar sideBar = new NativeSideBar(context);
				plugin = sideBar;
			} else if ("NativeDateView".equals(model)) {
				NativeDateView dateView = new NativeDateView(context);
				plugin = dateView;
			} else if ("NativeYearCalendar".equals(model)) {
				NativeYearCalendar yearCalendar = new NativeYearCalendar(context);
				plugin = yearCalendar;
			}else if ("NativeSignature".equals(model)) {
				NativeSignature signature = new NativeSignature(context);
				plugin = signature;
			}
			else {
				// Any name not listed above, including a fully qualified class name or a name
				// registered as an extension, is resolved reflectively; a null result means it
				// could not be created.
				plugin = createModel(model, context);
			}
		} catch (JSONException e) {
			// The stack trace is printed and the method returns whatever plugin holds, which is
			// null here because in every branch the getString calls run before plugin is assigned.
			e.printStackTrace();
		}
		return plugin;
	}

	/**
	 * 创建model对象
	 * 
	 * @param model
	 * @param context
	 * @return
	 */
	public static IModel createModel(String model, BaseActivity context) {
		IModel widget;
		try {
			// The extension registry is consulted first, so a class registered under a name wins
			// over Class.forName; only unregistered names have to be fully qualified class names.
			Class<?> clazz=ExtenedManager.extendWidgetModel.get(model);
			if(clazz==null){
				clazz=Class.forName(model);
			}
			// newInstance needs an accessible no-argument constructor, which is why the context is
			// injected afterwards; the cast to WidgetModel means reflectively built models must
			// extend it.
			widget = (IModel) clazz.newInstance();
			((WidgetModel) widget).setContext(context);
		} catch (IllegalAccessException | InstantiationException
				| ClassNotFoundException e) {
			Log.e("create model", "create model error:" + model);
			widget = null;
		}
		return widget;
	}

}
