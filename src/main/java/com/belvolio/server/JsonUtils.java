/*
 * Turns a fastjson array stored under a key into a list of JSONObject.
 */
package com.belvolio.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {

	/**
	 * key 下的数组转为列表;没有该 key 时为空列表。
	 */
	public static List<JSONObject> getListFromFastJson(JSONObject obj, String key) {
		// obj must not be null. A missing key yields a new, modifiable, empty ArrayList.
		JSONArray array = obj.getJSONArray(key);
		if (array == null) {
			return new ArrayList<JSONObject>();
		}
		return array.toJavaList(JSONObject.class);
	}
}
