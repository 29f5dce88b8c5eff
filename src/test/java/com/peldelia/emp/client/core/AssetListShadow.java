package com.peldelia.emp.client.core;

import android.content.res.AssetManager;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;

/**
 * Host fix for the tests and the start command: Robolectric's AssetManager.list(dir) returns every file under dir
 * ("apps/readme.txt"), where a device returns the direct children ("apps"). The program copies and scans its asset
 * template by walking list(), so the host is made to answer as a device does.
 */
@Implements(AssetManager.class)
public class AssetListShadow extends ShadowArscAssetManager14 {

	@Implementation
	protected static String[] nativeList(long ptr, String path) throws IOException {
		// A LinkedHashSet keeps the host's order and drops repeats: "apps/a.txt" and "apps/b.txt"
		// give "apps" once.
		Set<String> children = new LinkedHashSet<String>();
		for (String entry : ShadowArscAssetManager14.nativeList(ptr, path)) {
			int slash = entry.indexOf('/');
			// An entry without a slash is already a direct child, for example "readme.txt";
			// "apps/readme.txt" becomes "apps".
			children.add(slash < 0 ? entry : entry.substring(0, slash));
		}
		return children.toArray(new String[0]);
	}
}
