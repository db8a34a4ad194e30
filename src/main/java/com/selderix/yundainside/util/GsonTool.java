package com.selderix.yundainside.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONObject;

/**
 * GSon转换
 */
public class GsonTool {
	/**
	 * GSon转Object对象
	 * 
	 * @param jsonString
	 * @param c
	 * @param <T>
	 * @return 解析失败时返回null
	 */
	public static <T> T getJson(String jsonString, Class<T> c) {// 使用泛型，返回实体类
		// Malformed JSON or any other exception gives null; Gson also returns null for a null or
		// empty string.
		T t = null;
		try {
			Gson gson = new Gson();
			t = gson.fromJson(jsonString, c);
		} catch (Exception e) {
		}
		return t;
	}

	/**
	 * 只解析使用@Expose注释的属性
	 *
	 * @param jsonString
	 * @param c
	 * @param <T>
	 * @return 解析失败时返回null
	 */
	public static <T> T getTestJson(String jsonString, Class<T> c) {
		T t = null;
		try {
			GsonBuilder  gs= new  GsonBuilder();
			// Fields without @Expose are ignored, so a class with none parses to an object holding
			// only defaults.
			gs.excludeFieldsWithoutExposeAnnotation();//用于表示使用@Expose注释的属性
			Gson gson = gs.create();
			t = gson.fromJson(jsonString, c);
		} catch (Exception e) {
		}
		return t;
	}
	/**
	 * GSon转List<Object>集合
	 * 
	 * @param jsonString
	 * @param c
	 * @return 解析失败时返回空集合
	 */
	public static <T, E> List<T> getJsons(String jsonString, Class<T> c) {// 使用泛型，返回实体类
		List<T> t = new ArrayList<T>();
		try {
			t = new Gson().fromJson(jsonString, TypeToken.getParameterized(List.class, c).getType());
		} catch (Exception e) {
		}
		return t;
	}
	/**
	 * key转成类型不确定
	 * 
	 * @param jsonString
	 * @return 解析失败时返回空集合
	 */
	public static List<Map<String, Object>> listKeyMaps(String jsonString) {

		// In untyped maps Gson reads every JSON number as Double, so 5 arrives as 5.0. On failure
		// the empty list is returned.
		List<Map<String, Object>> listMap = new ArrayList<Map<String, Object>>();
		try {
			listMap = new Gson().fromJson(jsonString,
					new TypeToken<List<Map<String, Object>>>() {
					}.getType());
		} catch (Exception e) {
		}

		return listMap;
	}

	/**
	 * Object转换为JsonString
	 * 
	 * @param t
	 * @return 转换失败时返回""
	 */
	public static <T> String getStringJson(T t) {
		// A null argument serialises to "null"; "" comes only from an exception.
		String s = "";
		try {
			Gson gson = new Gson();
			s = gson.toJson(t);
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * jsonOject中获取jsonString 如果json为空，直接返回“” 控制空指针
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static String getJsonStr(JsonObject jsonObject) {
		String js = "";
		if (jsonObject != null) {
			js = jsonObject.toString();
		}
		return js;
	}

	/**
	 * jsonOject中获取反转义后的jsonString 如果json为空，直接返回“” 控制空指针
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static String getJsonStr1(JSONObject jsonObject) {
		String js = "";
		if (jsonObject != null) {
			// org.json escapes "/" as "\/"; only such sequences are turned back, e.g. "a\/b"
			// becomes "a/b".
			js = jsonObject.toString().replaceAll("(?<!\\\\)((?:\\\\\\\\)*)\\\\/", "$1/");
		}
		return js;
	}

}
