/*
 * A list of document rule groups that serialises as a JSON object whose docs array holds each
 * group's JSON, in list order.
 */
package de.talnovik.fellowkv2extractplugin.dao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FellowKVDocs extends ArrayList<FellowKVDocRule> {

	private static final long serialVersionUID = 1L;

	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		JSONArray docs = new JSONArray();
		for ( FellowKVDocRule doc : this) {
			docs.put(doc.getJSONObject());
		}
		obj.put("docs", docs);
		return obj;
	}
	
}
