/*
 * Runs JavaScript with Rhino. A single static global scope, built by the first constructor call,
 * holds the standard objects plus a top-level "android" alias of Packages.android. Each engine
 * gets its own scope whose prototype is that global, so names it defines, such as empBridge from
 * bind, stay in its own scope while lookups fall through to the shared globals. Both evaluate
 * methods run scripts in that per-engine scope.
 */
package com.peldelia.emp.client.core.javascriptEngine;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EmpBridge;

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
 * rhinno引擎
 *
 *
 */
public class AndroidJavascriptEngine implements IJavascriptEngine {

	private static ScriptableObject global;
	private BaseActivity context = null;
	private int languageVersion = 180;
	private ScriptableObject scope;

	public AndroidJavascriptEngine() {
		if (global == null) {
			ContextFactory.getGlobal().call(new ContextAction() {
				public Object run(Context cx) {
					global = cx.initStandardObjects();
					// Expose the "android" package from "Packages" as a
					// top-level property.
					Scriptable packages = (Scriptable) global.get("Packages",
							global);
					Object android = packages.get("android", packages);
					global.defineProperty("android", android, 2/* DONTENUM */);
					return null;
				}
			});
		}

		scope = new NativeObject();

		scope.setPrototype(global);
	}

	@Override
	public void bind(android.content.Context context) {
		this.context = (BaseActivity) context;
		this.define("empBridge", new EmpBridge(this.context));

	}

	@Override
	public void unbind() {

	}

	@Override
	public void evaluate(final InputStream source) {
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				// Level -1 makes Rhino interpret the script instead of generating Java bytecode.
				cx.setOptimizationLevel(-1);
				// 180 is Rhino's code for JavaScript 1.8.
				cx.setLanguageVersion(languageVersion);
				// With primitive wrapping off, Java strings and numbers returned to scripts arrive
				// as JavaScript primitives, not wrapped Java objects.
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				try {
					Reader reader = new InputStreamReader(source);
					cx.evaluateReader(scope, reader, "", 0, null);
					return null;
				} catch (IOException iox) {
					// Read errors reach the caller as an unchecked exception.
					throw new RuntimeException(iox);
				}

			}
		});

	}

	@Override
	public void evaluate(final String source) {
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				cx.setOptimizationLevel(-1);
				cx.setLanguageVersion(languageVersion);
				cx.getWrapFactory().setJavaPrimitiveWrap(false);
				try {
					cx.evaluateString(scope, source, null, 1, null);
					return null;
				} catch (Exception iox) {
					throw new RuntimeException(iox);
				}

			}
		});

	}

	@Override
	public void dispose() {
	}

	/**
	 * The value is wrapped against the shared global but stored only in this engine's scope, so
	 * other engines do not see it.
	 */
	private void define(final String name, final Object value) {
		ContextFactory.getGlobal().call(new ContextAction() {
			public Object run(Context cx) {
				WrapFactory wrapFactory = cx.getWrapFactory();
				Object wrapped = wrapFactory.wrap(cx, global, value, null);
				scope.put(name, scope, wrapped);
				return null;
			}
		});
	}

}
