/*
 * Orders JSON records by their "_sortLetter" string, putting "@" before every other letter and "#"
 * after every other letter. Each record needs a non-null "_sortLetter".
 */
package com.peldelia.emp.client.core.slider;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

public class PinyinComparator implements Comparator<JSONObject> {

	@Override
	public int compare(JSONObject lhs, JSONObject rhs) {
		if (lhs.getString("_sortLetter").equals(rhs.getString("_sortLetter"))) {
			return 0;
		} else if (lhs.getString("_sortLetter").equals("@")|| rhs.getString("_sortLetter").equals("#")) {
			return -1;
		} else if (lhs.getString("_sortLetter").equals("#")|| rhs.getString("_sortLetter").equals("@")) {
			return 1;
		} else {
			// Other letters compare lexically, so "A" comes before "B".
			return lhs.getString("_sortLetter").compareTo(rhs.getString("_sortLetter"));
		}
	}
}
