/*
 * Holds three filters (result, pre and source) and converts them to and from JSON. outJSON writes
 * the result filter's JSON under "state" and identifies each of the three filters by its hashCode.
 * inJSON decodes the state array into a map keyed by integers and looks the three filters up by
 * those numbers.
 */
package com.bravotec.paplib.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;

public class FilterState {

	/**
	 * Shared instance with all three fields null; toString prints "null" for each of them.
	 */
	public static FilterState NULL_INSTANCE = new FilterState();
	
	public Filter result;
	public Filter pre;
	public Filter source;
	
	public FilterState() {
		// null instance, exported above
	}
	
	public FilterState(Filter result, Filter pre, Filter source) {
		this.result = result;
		this.pre = pre;
		this.source = source;
	}

	@Override
	public String toString() {
		return "result: " + (result == null ? "null" : result.outShort())
				+ " pre: " + (pre == null ? "null" : pre.outShort())
				+ " source: " + (source == null ? "null" : source.outShort());
	}
	
	public String outJSON() {
		return "{\"state\":" + result.outJSON() + ", \"result\":" + result.hashCode() + 
				", \"pre\":" + pre.hashCode() + ", \"source\":" + source.hashCode() + "}";
	}
	
	public static FilterState inJSON(String json) {
		return inJSON(new JsonParser().parse(json));
	}

	public static FilterState inJSON(JsonElement data) {
		HashMap<Integer, Filter> filters = new HashMap<Integer, Filter>();

		if (!data.isJsonObject()) {
			throw new IllegalArgumentException();
		}

		JsonObject object = data.getAsJsonObject();

		try {
			// need to decode the array first before the int lookups below
			Filter.decodeJSONArray(object.get("state").getAsJsonArray(), filters);

			// A number that is missing from the decoded map gives null, which the check below
			// rejects.
			Filter result = filters.get(object.get("result").getAsInt());
			Filter pre = filters.get(object.get("pre").getAsInt());
			Filter source = filters.get(object.get("source").getAsInt());

			if ((result == null) || (pre == null) || (source == null)) {
				throw new IllegalArgumentException();
			}

			return new FilterState(result, pre, source);
		} catch (Exception e) {
			throw new IllegalArgumentException();
		}
	}

}
