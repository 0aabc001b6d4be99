/*
 * Converts between FREObject and Java values, and turns parsed JSON into plain Maps and Lists.
 * Each reader catches any Exception, so a null FREObject or a value of another type returns the
 * default instead of throwing.
 */
package nativeTestFirebaseRealtimeDB;

import com.adobe.fre.FREObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * FREObject to and from Java values. A value of another type is printed and read as null, 0 or
 * false.
 */
public class Conversions {
	/**
	 * A null argument throws NullPointerException inside the try, which is caught, so it also
	 * returns null after printing the trace.
	 */
	public static String AS3toJavaString(FREObject value) {
		try {
			return value.getAsString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A string FREObject such as "12" returns 0 here, since getAsInt does not parse text.
	 */
	public static int AS3toJavaInteger(FREObject value) {
		try {
			return value.getAsInt();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static double AS3toJavaDouble(FREObject value) {
		try {
			return value.getAsDouble();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static boolean AS3toJavaBoolean(FREObject value) {
		try {
			return value.getAsBool();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Each writer wraps the value with FREObject.newObject and passes any exception from it to the
	 * caller, unlike the readers.
	 */
	public static FREObject JavatoAS3String(String value) {
		return FREObject.newObject(value);
	}

	public static FREObject JavatoAS3Integer(int value) {
		return FREObject.newObject(value);
	}

	public static FREObject JavatoAS3Double(double value) {
		return FREObject.newObject(value);
	}

	public static FREObject JavatoAS3Boolean(boolean value) {
		return FREObject.newObject(value);
	}

	/**
	 * Nested objects become Maps and nested arrays Lists, all the way down; JSON null becomes null.
	 */
	public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
		// A HashMap does not keep the JSON key order, so callers must not rely on iteration order.
		Map<String, Object> map = new HashMap<>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromJson(json.get(key)));
		}
		return map;
	}

	public static List<Object> jsonToList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<>();
		// Indexes run from 0 up, so the list keeps the array's order.
		for (int i = 0; i < array.length(); i++) {
			list.add(fromJson(array.get(i)));
		}
		return list;
	}

	private static Object fromJson(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return jsonToMap((JSONObject) value);
		} else if (value instanceof JSONArray) {
			return jsonToList((JSONArray) value);
		}
		// JSONObject.NULL is a sentinel compared by identity; strings, numbers and booleans pass
		// through unchanged. Example: {"a":[1,{"b":null}]} becomes a -> [1, {b=null}].
		return value == JSONObject.NULL ? null : value;
	}
}
