/*
 * Holds one extraction rule as text: its page, the value's bounding coordinates, a value pattern,
 * patterns and words for neighbouring positions, and a weight. A rule is built either from a
 * positional string array or from a JSON object, and getJSONObject writes it back under the same
 * keys that getFromJSONObject reads. The Int getters parse the stored text through StringUtils on
 * each call, so callers that need numbers pay for parsing each time while the string form stays
 * unchanged.
 */
package de.talnovik.fellowkv2extractplugin.dao;

import de.talnovik.fellowkv2extractplugin.utils.StringUtils;

import org.json.JSONObject;

public class AutoKVRuleRow {
	private String id;
	private String page;
	private String valuePattern;
	private String coordsY0;
	private String coordsY1;
	private String coordsX0;
	private String coordsX1;
	private String patternLeft;
	private String patternRight;
	private String patternAbove;
	private String patternBelow;
	private String wordLeft;
	private String wordAbove;
	private String ruleWeight;
	

	/**
	 * Left empty so getFromJSONObject can assign the fields directly.
	 */
	public AutoKVRuleRow() {
		
	}
	
	/**
	 * Needs at least 14 elements, otherwise ArrayIndexOutOfBoundsException is thrown. Indices 0 to
	 * 11 follow the column order of RULE_SELECTION_SQL, index 12 is wordAbove and index 13 is
	 * wordLeft.
	 */
	public AutoKVRuleRow(String[] autoKVRuleRowArray) {
        // extract rule result relevant columns
		this.id = autoKVRuleRowArray[0];
		this.page = autoKVRuleRowArray[1];
		this.valuePattern = autoKVRuleRowArray[2];
		this.coordsY0 = autoKVRuleRowArray[3];
		this.coordsY1 = autoKVRuleRowArray[4];
		this.coordsX0 = autoKVRuleRowArray[5];
		this.coordsX1 = autoKVRuleRowArray[6];
		this.patternLeft = autoKVRuleRowArray[7];
		this.patternRight = autoKVRuleRowArray[8];
		this.patternAbove = autoKVRuleRowArray[9];
		this.patternBelow = autoKVRuleRowArray[10];
		this.ruleWeight = autoKVRuleRowArray[11];
		this.wordAbove = autoKVRuleRowArray[12];
		this.wordLeft = autoKVRuleRowArray[13];
	}

	public String getId() {
		return id;
	}

	public String getPage() {
		return page;
	}

	/**
	 * Page and coordinates are kept as text and parsed again on every call.
	 */
	public int getPageInt() {
		return StringUtils.getTextAsInt(page);
	}
	
	public String getValuePattern() {
		return valuePattern;
	}

	public String getCoordsY0() {
		return coordsY0;
	}

	public int getCoordsY0Int() {
		return StringUtils.getTextAsInt(coordsY0);
	}
	
	
	public String getCoordsY1() {
		return coordsY1;
	}

	public int getCoordsY1Int() {
		return StringUtils.getTextAsInt(coordsY1);
	}
	
	public String getCoordsX0() {
		return coordsX0;
	}

	public int getCoordsX0Int() {
		return StringUtils.getTextAsInt(coordsX0);
	}
	
	public String getCoordsX1() {
		return coordsX1;
	}

	public int getCoordsX1Int() {
		return StringUtils.getTextAsInt(coordsX1);
	}
		
	public String getPatternLeft() {
		return patternLeft;
	}

	public String getPatternRight() {
		return patternRight;
	}

	public String getPatternAbove() {
		return patternAbove;
	}

	public String getPatternBelow() {
		return patternBelow;
	}

	public String getWordLeft() {
		return wordLeft;
	}
	
	public String getWordAbove() {
		return wordAbove;
	}
	
	public String getRuleWeight() {
		return ruleWeight;
	}
	
	public int getRuleWeightInt() {
		return StringUtils.getTextAsInt(ruleWeight);
	}
	

	/**
	 * The rule id is written under the key "id", the key getFromJSONObject reads.
	 */
	public JSONObject getJSONObject() {
		// Each value is written as its stored string, and id is included.
		JSONObject obj = new JSONObject();
		obj.put("id", this.id);
		obj.put("page", this.page);
		obj.put("valuePattern", this.valuePattern);
		obj.put("coordsY0", this.coordsY0);
		obj.put("coordsY1", this.coordsY1);
		obj.put("coordsX0", this.coordsX0);
		obj.put("coordsX1", this.coordsX1);
		obj.put("patternLeft", this.patternLeft);
		obj.put("patternRight", this.patternRight);
		obj.put("patternAbove", this.patternAbove);
		obj.put("patternBelow", this.patternBelow);
		obj.put("wordLeft", this.wordLeft);
		obj.put("wordAbove", this.wordAbove);
		obj.put("ruleWeight", this.ruleWeight);
		return obj;
	}

	/**
	 * page, the four coordinates and ruleWeight are required and read with getInt, so a missing or
	 * non-numeric entry raises JSONException. The pattern, word and valuePattern keys fall back to
	 * an empty string when absent.
	 */
	public static AutoKVRuleRow getFromJSONObject(JSONObject obj) {
		AutoKVRuleRow rule = new AutoKVRuleRow();
		rule.id = obj.getString("id");
		// Numbers are turned back into text, so a JSON page value of 3 becomes the string 3, which
		// getPageInt parses again.
		rule.page = Integer.toString(obj.getInt("page"));
		rule.valuePattern = obj.optString("valuePattern", "");
		rule.coordsY0 = Integer.toString(obj.getInt("coordsY0"));
		rule.coordsY1 = Integer.toString(obj.getInt("coordsY1"));
		rule.coordsX0 = Integer.toString(obj.getInt("coordsX0"));
		rule.coordsX1 = Integer.toString(obj.getInt("coordsX1"));
		rule.patternLeft = obj.optString("patternLeft", "");
		rule.patternRight = obj.optString("patternRight", "");
		rule.patternAbove = obj.optString("patternAbove", "");
		rule.patternBelow = obj.optString("patternBelow", "");
		rule.wordLeft = obj.optString("wordLeft", "");
		rule.wordAbove = obj.optString("wordAbove", "");
		rule.ruleWeight = Integer.toString( obj.getInt("ruleWeight"));
		return rule;
	}
}
