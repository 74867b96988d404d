/*
 * Parses JSON through one shared Gson with HTML escaping off; both helpers return null instead of
 * throwing when a key is missing or text is too short or malformed.
 */
package com.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

import util.OnlyYouHelpMe;

public class ParmsJson {
	protected static Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	
	private static Boolean isNeedAnnlysis(String annlysisString){
		if(OnlyYouHelpMe.isEmpty(annlysisString)){
			return false;
		}
		if(annlysisString.length()<5){
			return false;
		}
		return true;
	}
	
	public static String getValueStr(JSONObject jo, String key) {
		String resStr = null;
		try {
			 // A missing key gives null instead of an exception.
			 resStr = jo.getString(key);
		} catch (JSONException e) {}
		return resStr;
	}

	public static <T> T stringToGson(String strings, Type classes) {
		Object g = null;
		try {
			// Strings shorter than five characters give null; the cast to T is unchecked, so the
			// caller's target type must match classes.
			if (isNeedAnnlysis(strings)&&!OnlyYouHelpMe.isEmpty(strings)) {
				g = gson.fromJson(strings, classes);
			}
		} catch (Exception e) {
			System.out.println("json在解析object的时候出错" + e);
		}
		return (T) g;

	}

}
