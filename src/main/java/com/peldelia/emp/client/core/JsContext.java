/*
 * Rhino wrapper that runs scripts in a per-instance scope whose prototype is one static global
 * object, built with the standard objects when the first instance is constructed. define places
 * wrapped Java objects in the scope, and the evaluate variants run code from an asset path, an
 * open stream or a string. loadSystemLib always runs the asset js/core1.js. Each operation is run
 * inside ContextFactory.getGlobal().call so a Rhino Context is entered for it. Variables a script
 * creates at top level go into that instance's scope, while standard objects are reached through
 * the shared prototype.
 */
package com.peldelia.emp.client.core;

import android.content.res.AssetManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextAction;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.WrapFactory;

/**
 * 管理JavaScript运行环境
 */
public class JsContext {
	private AssetManager assets;
	/**
	 * Passed to setLanguageVersion before each evaluation; the App constructor uses VERSION_1_8.
	 */
	private int languageVersion;
	/**
	 * Shared by all instances in the process and created only when still null.
	 */
	private static ScriptableObject global;
	private ScriptableObject scope;
	private App app;

	/**
	 * JavaScript运行环境构造函数
	 * 
	 * @param assets
	 *            资源管理器
	 * @param app
	 *            应用对象
	 */
	public JsContext(AssetManager assets,App app) {
		this(assets, Context.VERSION_1_8,app);
	}

	/**
	 * Leaves app null, so getFromAssets and evaluating "js/core.js" need an instance built with an
	 * App.
	 */
	public JsContext(AssetManager assets, int version) {

		this.assets = assets;
		this.languageVersion = version;
		// 创建全局共享
		if (global == null) {
			ContextFactory.getGlobal().call(new ContextAction() {
				public Object run(Context cx) {
					// 初始化并输出标准对象
					global = cx.initStandardObjects();
					// 将Java类绑定JavaScript中(令其可使用Java类中的属性和方法)
					Scriptable packages = (Scriptable) global.get("Packages", global);
					// Exposes Packages.android as a top-level android name; DONTENUM keeps it out
					// of for-in enumeration.
					Object android = packages.get("android", packages);
					global.defineProperty("android", android, ScriptableObject.DONTENUM);
					return null;
				}
			});
		}
		// 以全局共享作为原型创建一个基础作用域，以在各个JavaScript运行环境之间互不影响(在Rhino中，全局变量属于某个作用域)
		scope = new NativeObject();
		// Lookups missing in scope fall through to global, while assignments land in scope, so
		// instances do not see each other's variables.
		scope.setPrototype(global);
	}

	public JsContext(AssetManager assets, int version,App app) {

		this.assets = assets;
		this.languageVersion = version;
		this.app = app;
		// 创建全局共享
		if (global == null) {
			ContextFactory.getGlobal().call(new ContextAction() {
				public Object run(Context cx) {
					// 初始化并输出标准对象
					global = cx.initStandardObjects();
					// 将Java类绑定JavaScript中(令其可使用Java类中的属性和方法)
					Scriptable packages = (Scriptable) global.get("Packages", global);
					Object android = packages.get("android", packages);
					global.defineProperty("android", android, ScriptableObject.DONTENUM);
					return null;
				}
			});
		}
		// 以全局共享作为原型创建一个基础作用域，以在各个JavaScript运行环境之间互不影响(在Rhino中，全局变量属于某个作用域)
		scope = new NativeObject();
		scope.setPrototype(global);
	}

	/**
	 * Wraps value with the shared global as the wrapper's scope, stores it under name in this
	 * instance's scope, and returns this so calls can be chained.
	 */
	public JsContext define(final String name, final Object value) {
		// 定义操作必须在Context环境中进行
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				WrapFactory wrapFactory = cx.getWrapFactory();
				// 令Java环境对象与JavaScript环境对象进行适配(解决Java类不同对象之间实现交互)
				Object wrappedOut = wrapFactory.wrap(cx, global, value, null);
				scope.put(name, scope, wrappedOut);
				return null;
			}
		});
		return this;
	}

	/**
	 * 运行JavaScript脚本
	 * 
	 * @param source
	 *            Java资源路径
	 * @return
	 */
	public JsContext evaluate(final String source) {
		ContextFactory.getGlobal().call(new ContextAction() {
			// Optimization level -1 makes Rhino interpret scripts instead of generating class
			// bytecode, which the Android runtime cannot load.
			public Object run(Context cx) {
				// 不需要优化
				cx.setOptimizationLevel(-1);
				// 设置JavaScript版本
				cx.setLanguageVersion(languageVersion);
				// 设置不将String、Number、Boolean转换成Java类
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				InputStream is = null;
				try {
					// 获取JavaScript文件
					is = assets.open(source);
					Reader reader = new InputStreamReader(is);
					// core.js is also read again as one string into app.coreJs, besides being
					// evaluated here.
					if("js/core.js".equals(source)){
						app.coreJs = getFromAssets("js/core.js");
					}
					// 运行JavaScript文件
					cx.evaluateReader(scope, reader, source, 0, null);
				} catch (IOException iox) {
					// A failed asset open is rethrown unchecked, so it escapes the call to the
					// caller.
					throw new RuntimeException(iox);
				}finally{
					// Closes the asset stream even when evaluation throws.
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
		});
		return this;
	}

	/**
	 * Same steps as evaluate(String), but for the fixed asset js/core1.js and without storing any
	 * text in app.
	 */
	public JsContext loadSystemLib() {
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				// 不需要优化
				cx.setOptimizationLevel(-1);
				// 设置JavaScript版本
				cx.setLanguageVersion(languageVersion);
				// 设置不将String、Number、Boolean转换成Java类
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				InputStream is = null;
				try {
					// 获取JavaScript文件
					is = assets.open("js/core1.js");
					Reader reader = new InputStreamReader(is);

					// 运行JavaScript文件
					cx.evaluateReader(scope, reader, "js/core1.js", 0, null);
				} catch (IOException iox) {
					throw new RuntimeException(iox);
				}finally{
					if(is!=null){
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}
		});
		return this;
	}

	/**
	 * 运行JavaScript脚本
	 * 
	 * @param source
	 *            Java资源文件
	 * @return
	 */
	public JsContext evaluate(final FileInputStream source) {
		// The caller keeps ownership of the stream, which is not closed here; errors report an
		// empty source name.
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				// 不需要优化
				cx.setOptimizationLevel(-1);
				// 设置JavaScript版本
				cx.setLanguageVersion(languageVersion);
				// 设置不将String、Number、Boolean转换成Java类
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				try {
					Reader reader = new InputStreamReader(source);
					// 运行JavaScript脚本
					cx.evaluateReader(scope, reader, "", 0, null);
				} catch (IOException iox) {
					throw new RuntimeException(iox);
				}
				return null;
			}
		});
		return this;
	}

	/**
	 * 运行字符串中的js
	 * 
	 * @param js
	 * @return
	 */
	public JsContext evaluateJsStr(final String js) {
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				// 不需要优化
				cx.setOptimizationLevel(-1);
				// 设置JavaScript版本
				cx.setLanguageVersion(languageVersion);
				// 设置不将String、Number、Boolean转换成Java类
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				try {
					cx.evaluateString(scope, js, null, 1, null);
				} catch (Exception iox) {
					throw new RuntimeException(iox);
				}
				return null;
			}
		});
		return this;
	}

	/**
	 * Sizes the buffer from available() and fills it with a single read, then decodes it with the
	 * platform default charset; any failure is printed and "" is returned.
	 */
	public String getFromAssets(String fileName) {
		String result = "";
		try {
			InputStream in = app.getApplicationContext().getResources().getAssets().open(fileName);
			// 获取文件的字节数
			int lenght = in.available();
			// 创建byte数组
			byte[] buffer = new byte[lenght];
			// 将文件中的数据读到byte数组中
			in.read(buffer);
			result = new String(buffer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
