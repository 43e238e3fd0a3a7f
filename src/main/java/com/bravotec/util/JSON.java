/*
 * Converts between org.json values and plain Java objects by reflection over public fields.
 * Reading starts from a JSON string or parsed value and dispatches on the target class: enums by
 * name, simple types as they are, arrays and List classes element by element, and any other class
 * by building a new instance and filling its fields, recursing for nested objects. Writing walks
 * the public non-static fields back into JSONObject and JSONArray trees. Optional handlers, keyed
 * by dotted field paths, take over the conversion of chosen fields.
 */
package com.bravotec.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSON {
	/**
	 * Callback that builds a field's value itself. It receives the enclosing JSONObject, the class
	 * being built, and the raw JSON value under the field's name, and its result is assigned to
	 * the field directly.
	 */
	public interface JSONFieldHandler {
		Object makeObjectForField(JSONObject json, Class<?> resultClass, Object o);
	}

	/**
	 * Log tag; Class.toString makes it "class com.bravotec.util.JSON".
	 */
	private static final String TAG = JSON.class.toString();

	// types are handled through simple conversion
	public static boolean isSimpleType(Class type) {
		// Boxed and primitive forms are both listed so that the matching branches below can
		// convert JSON numbers and booleans for either kind of field.
		return type == int.class || type == float.class
				|| type == double.class || type == long.class
				|| type == boolean.class || type == Integer.class
				|| type == Float.class || type == Double.class
				|| type == Long.class || type == Boolean.class
				|| type == String.class;
	}

	// types are handled through simple conversion
	public static boolean isSimpleType(Object o) {
		return o.getClass().isPrimitive() || o instanceof Integer
				|| o instanceof Long || o instanceof Float
				|| o instanceof Double || o instanceof Boolean
				|| o instanceof String;
	}

	/**
	 * Builds a List of the given concrete class from a JSON array. Enum elements that are not
	 * strings, and complex elements that are not JSONObjects, are skipped, so the list can end up
	 * shorter than the array. Any exception, such as a mismatched element type, discards the whole
	 * list and returns null.
	 */
	public static Object jSONArrayToList(JSONArray o, Class<?> resultClass,
			HashMap<String, JSONFieldHandler> handlers) {
		try {
			// resultClass must be instantiable with a no-argument constructor, so an interface
			// such as List itself throws here and yields null.
			List result = (List) resultClass.newInstance();
			Class<?> f_t = resultClass.getComponentType();
			for (int i = 0, len = o.length(); i < len; i++) {
				if (f_t == null) {
					// a List class names no element type: the parsed JSON value is kept as it is
					result.add(o.get(i));
				} else if (f_t.isEnum()) {
					// an enum value
					Object tmpO = o.get(i);
					if (tmpO instanceof String) {
						result.add(stringToEnum(tmpO.toString(), f_t));
					}
				} else if (isSimpleType(f_t)) {
					// a primitive single object
					if (f_t == int.class || f_t == Integer.class) {
						result.add(o.getInt(i));
					} else if (f_t == float.class || f_t == Float.class) {
						// A JSON 1.5 is read as double 1.5 and narrowed to 1.5f; there is no float
						// getter.
						result.add((float) o.getDouble(i));
					} else if (f_t == double.class || f_t == Double.class) {
						result.add(o.getDouble(i));
					} else if (f_t == long.class || f_t == Long.class) {
						result.add(o.getLong(i));
					} else if (f_t == boolean.class || f_t == Boolean.class) {
						result.add(o.getBoolean(i));
					} else if (f_t == String.class) {
						result.add(o.getString(i));
					}
				} else {
					// a complex object
					Object tmpO = o.get(i);
					if (tmpO instanceof JSONObject)
						result.add(jSONObjectToObject((JSONObject) tmpO, f_t,
								handlers));
				}
			}
			return result;
		} catch (Exception e) {
			Log.w(TAG, "Error loading JSON: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Builds a Java array whose length equals the JSON array's. Slots whose JSON value does not
	 * fit the branch keep the array's default (null, 0 or false). resultClass must be an array
	 * class; otherwise getComponentType is null and the exception path returns null.
	 */
	public static Object jSONArrayToPrimitiveArray(JSONArray o,
			Class<?> resultClass, HashMap<String, JSONFieldHandler> handlers) {
		try {
			Object result = Array.newInstance(resultClass.getComponentType(),
					o.length());
			Class<?> f_t = resultClass.getComponentType();
			for (int i = 0, len = Array.getLength(result); i < len; i++) {
				if (f_t.isEnum()) {
					// an enum value
					Object tmpO = o.get(i);
					if (tmpO instanceof String) {
						Array.set(result, i, stringToEnum(tmpO.toString(), f_t));
					}
				} else if (isSimpleType(f_t)) {
					// a primitive single object
					if (f_t == int.class || f_t == Integer.class) {
						Array.set(result, i, o.getInt(i));
					} else if (f_t == float.class || f_t == Float.class) {
						Array.set(result, i, (float) o.getDouble(i));
					} else if (f_t == double.class || f_t == Double.class) {
						Array.set(result, i, o.getDouble(i));
					} else if (f_t == long.class || f_t == Long.class) {
						Array.set(result, i, o.getLong(i));
					} else if (f_t == boolean.class || f_t == Boolean.class) {
						Array.set(result, i, o.getBoolean(i));
					} else if (f_t == String.class) {
						Array.set(result, i, o.getString(i));
					}
				} else {
					// a complex object
					Object tmpO = o.get(i);
					if (tmpO instanceof JSONObject)
						Array.set(result, i,
								jSONObjectToObject((JSONObject) tmpO, f_t,
										handlers));
				}
			}
			return result;
		} catch (Exception e) {
			Log.w(TAG, "Error loading JSON: " + e.getMessage());
			return null;
		}
	}

	public static Object jSONObjectToObject(Object o, Class<?> resultClass) {
		return jSONObjectToObject(o, resultClass, null);
	}

	/**
	 * Dispatches on the target class. Simple types return the parsed value unconverted, so a JSON
	 * 3 stays an Integer even when Double is requested. A value whose JSON kind does not match the
	 * target falls through to null.
	 */
	public static Object jSONObjectToObject(Object o, Class<?> resultClass,
			HashMap<String, JSONFieldHandler> handlers) {
		if (resultClass.isEnum()) {
			// string of enum
			return stringToEnum(o.toString(), resultClass);
		} else if (isSimpleType(resultClass)) {
			// base object
			return o;
		} else if (resultClass.isArray()) {
			// array type
			if (o instanceof JSONArray)
				return jSONArrayToPrimitiveArray((JSONArray) o, resultClass,
						handlers);
		} else if (List.class.isAssignableFrom(resultClass)) {
			// if generic list, load it
			if (o instanceof JSONArray)
				return jSONArrayToList((JSONArray) o, resultClass, handlers);
		} else {
			// complex object
			if (o instanceof JSONObject)
				return jSONObjectToObject((JSONObject) o, resultClass, handlers,
						"");
		}

		return null;
	}

	/**
	 * Fills a fresh instance field by field, reading each public field under its own name. prefix
	 * is the dotted path to this object; the public entry points pass "".
	 */
	public static Object jSONObjectToObject(JSONObject o, Class<?> resultClass,
			HashMap<String, JSONFieldHandler> handlers, String prefix) {
		try {
			Object x = resultClass.newInstance();

			Field[] fields = resultClass.getFields();
			int n = fields.length;

			for (int i = 0; i < n; i++) {
				Field f = fields[i];
				Class f_t = f.getType();
				String fname;
				// Builds the handler key. A root field "address" gets "address", and a field
				// "city" inside it gets "address.city", because nested calls pass fname as their
				// prefix.
				if (prefix.isEmpty())
					fname = f.getName();
				else
					fname = prefix + "." + f.getName();

				try {
					// JSONObject.get throws for a missing key, and the catch below skips the
					// field, so absent keys leave the constructor's value in place.
					Object tmpO = o.get(f.getName());

					// A handler registered for the path takes precedence over every type-based
					// branch, including for enum and simple fields.
					if ((handlers != null) && handlers.containsKey(fname)) {
						f.set(x, handlers.get(fname).makeObjectForField(o,
								resultClass, tmpO));
					} else if (f_t.isEnum()) {
						// string of enum
						f.set(x, stringToEnum(tmpO.toString(), f_t));
					} else if (isSimpleType(f_t)) {
						// base object
						if (f_t.isArray()) {
							if (tmpO instanceof JSONArray)
								f.set(x, jSONArrayToPrimitiveArray(
										(JSONArray) tmpO, f_t, handlers));
						} else if (f_t == int.class || f_t == Integer.class) {
							f.set(x, o.getInt(f.getName()));
						} else if (f_t == float.class || f_t == Float.class) {
							f.set(x, (float) o.getDouble(f.getName()));
						} else if (f_t == double.class || f_t == Double.class) {
							f.set(x, o.getDouble(f.getName()));
						} else if (f_t == long.class || f_t == Long.class) {
							f.set(x, o.getLong(f.getName()));
						} else if (f_t == boolean.class
								|| f_t == Boolean.class) {
							f.set(x, o.getBoolean(f.getName()));
						} else if (f_t == String.class) {
							f.set(x, o.getString(f.getName()));
						}
					} else if (f_t.isArray()) {
						if (tmpO instanceof JSONArray)
							f.set(x, jSONArrayToPrimitiveArray((JSONArray) tmpO,
									f_t, handlers));
					} else if (List.class.isAssignableFrom(f_t)) {
						// if generic list, load it
						if (tmpO instanceof JSONArray)
							f.set(x, jSONArrayToList((JSONArray) tmpO, f_t,
									handlers));
					} else {
						// complex object
						if (isSimpleType(tmpO)) {
							// A simple JSON value for a non-simple field is assigned as is; if the
							// types clash, Field.set throws and the field is silently skipped.
							f.set(x, tmpO);
						} else {
							if (tmpO instanceof JSONObject)
								f.set(x, jSONObjectToObject((JSONObject) tmpO,
										f_t, handlers, fname));
						}
					}
				} catch (Exception e) {
					// doesn't contain field, continue
				}
			}
			return x;
		} catch (Exception e) {
			Log.w(TAG, "Error loading JSON: " + e.getMessage());
			return null;
		}
	}

	public static Object jSONtoArray(String str, Class<?> rClass) {
		try {
			return jSONArrayToPrimitiveArray(new JSONArray(str), rClass, null);
		} catch (Exception e) {
			Log.w(TAG, "Error loading JSON: " + e.getMessage());
			return null;
		}
	}

	public static Object jSONtoObject(String str, Class<?> rClass) {
		try {
			return jSONObjectToObject(new JSONObject(str), rClass);
		} catch (Exception e) {
			Log.w(TAG, "Error loading JSON: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Unlike the two-argument overload, this also accepts a top-level JSON array: when parsing as
	 * an object fails, the string is parsed again as an array and dispatched on rClass.
	 */
	public static Object jSONtoObject(String str, Class<?> rClass,
			HashMap<String, JSONFieldHandler> handlers) {
		try {
			return jSONObjectToObject(new JSONObject(str), rClass, handlers);
		} catch (Exception e) {
			// not an object, try as an array
		}
		try {
			return jSONObjectToObject(new JSONArray(str), rClass, handlers);
		} catch (Exception e) {
			Log.w(TAG, "Error loading JSON: " + e.getMessage());
			return null;
		}
	}

	public static JSONArray listToJSONArray(List<?> o) {
		JSONArray result = new JSONArray();
		for (Object li : o) {
			if (li == null) {
				result.put(JSONObject.NULL);
			} else if (li.getClass().isEnum()) {
				result.put(li.toString());
			} else if (isSimpleType(li)) {
				result.put(li);
			} else {
				result.put(objectToJSONObject(li));
			}
		}
		return result;
	}

	public static String objectToJSON(Object o) {
		return objectToJSONObject(o).toString();
	}

	/**
	 * Serializes each public non-static field under its name. Null checks come before getClass
	 * calls, and nulls become JSONObject.NULL so the key is still written. A field that fails is
	 * logged and left out, while the remaining fields are still written.
	 */
	public static JSONObject objectToJSONObject(Object o) {

		JSONObject result = new JSONObject();

		try {
			Field[] fields = o.getClass().getFields();
			for (Field f : fields) {
				// skip static fields
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				try {
					Object f_o = f.get(o);
					if (f_o == null) {
						result.put(f.getName(), JSONObject.NULL);
					} else if (f_o.getClass().isEnum()) {
						result.put(f.getName(), f_o.toString());
					} else if (isSimpleType(f_o)) {
						if (f_o.getClass().isArray()) {
							result.put(f.getName(),
									primitiveArrayToJSONArray(f_o));
						} else {
							result.put(f.getName(), f_o);
						}
					} else if (f_o.getClass().isArray()) {
						result.put(f.getName(), primitiveArrayToJSONArray(f_o));
					} else if (f_o instanceof List<?>) {
						result.put(f.getName(), listToJSONArray((List<?>) f_o));
					} else {
						// recurse
						result.put(f.getName(), objectToJSONObject(f_o));
					}
				} catch (Exception e) {
					Log.d(TAG, "Error while converting object to JSON for field " + f + " : " + e.getMessage());
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Error while converting object to JSON: " + e.getMessage());
		}
		return result;
	}

	public static JSONArray primitiveArrayToJSONArray(Object o) {
		JSONArray result = new JSONArray();
		for (int i = 0, len2 = Array.getLength(o); i < len2; i++) {
			Object f_o = Array.get(o, i);
			if (f_o == null) {
				result.put(JSONObject.NULL);
			} else if (f_o.getClass().isEnum()) {
				result.put(f_o.toString());
			} else if (isSimpleType(f_o)) {
				result.put(f_o);
			} else {
				// transform object
				result.put(objectToJSONObject(f_o));
			}
		}
		return result;
	}

	/**
	 * Matches by toString rather than name, so enums overriding toString are read back the way
	 * they were written above. Returns null when nothing matches.
	 */
	private static Object stringToEnum(String s, Class enum_type) {
		Object enums[] = enum_type.getEnumConstants();
		for (Object e : enums) {
			if (e.toString().equals(s))
				return e;
		}
		return null;
	}

}
