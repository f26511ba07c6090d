/*
 * Collects the rules for one document type and up to three filter IDs, along with per-rule
 * counters of weight increases and decreases. getJSONObject emits docType, the filter IDs, the
 * rules array and the two counter arrays as rule_increase and rule_decrease.
 */
package de.talnovik.fellowkv2extractplugin.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FellowKVDocRule {
 	public String docType;
	public String filterID1;
	public String filterID2;
	public String filterID3;
	private List<AutoKVRuleRow> rules;
	/**
	 * Maps a rule ID to how many times it was marked for an increase.
	 */
	HashMap<String, Integer> rulesToIncreaseWeight = new HashMap<String, Integer>();
	/**
	 * Decrease counts run negative: two marks on the same rule store -2.
	 */
	HashMap<String, Integer> rulesToDecreaseWeight = new HashMap<String, Integer>();
	
    public FellowKVDocRule() {
		// Defaults to the INVOICE doc type with no filter IDs.
		this.docType = "INVOICE";
		this.rules = new ArrayList<AutoKVRuleRow>();
	}
    
    public FellowKVDocRule( String docType) {
		this.docType = docType;
		this.rules = new ArrayList<AutoKVRuleRow>();
	}
    
    public FellowKVDocRule( String docType, String filterID) {
		this.docType = docType;
		this.filterID1 = filterID;
		this.rules = new ArrayList<AutoKVRuleRow>();
	}
	
	public void addRuleToIncreaseWeight(String ruleId) {
		if ( !rulesToIncreaseWeight.containsKey(ruleId) ) {
			rulesToIncreaseWeight.put(ruleId, 0);
		}
		// A first mark of rule 7 seeds 0 and then stores 1; a second mark makes it 2.
		rulesToIncreaseWeight.put(ruleId, rulesToIncreaseWeight.get(ruleId) + 1);
	}
	
	public void addRuleToDecreaseWeight(String ruleId) {
		if ( !rulesToDecreaseWeight.containsKey(ruleId) ) {
			rulesToDecreaseWeight.put(ruleId, 0);
		}
		rulesToDecreaseWeight.put(ruleId, rulesToDecreaseWeight.get(ruleId) - 1);
	}
	
	public void addRule(AutoKVRuleRow rule) {
		this.rules.add(rule);
    }	
	
	public JSONObject getJSONObject() {
		JSONObject obj = new JSONObject();
		obj.put("docType", this.docType);
		obj.put("filterID1", this.filterID1);
		obj.put("filterID2", this.filterID2);
		obj.put("filterID3", this.filterID3);
		JSONArray rulesArray = new JSONArray();
		for ( AutoKVRuleRow autoKVRuleRow : rules) {
			rulesArray.put(autoKVRuleRow.getJSONObject());
		}
		obj.put("rules", rulesArray);

		// With no marks recorded, both counter arrays come out empty.
		JSONArray iwArray = getWeightJSONArray(this.rulesToIncreaseWeight);
		JSONArray dwArray = getWeightJSONArray(this.rulesToDecreaseWeight);

		obj.put("rule_increase", iwArray);
		obj.put("rule_decrease", dwArray);
		
		return obj;
	}

	/**
	 * Builds each entry as a JSON object holding the rule ID as a string and its weight.
	 */
	private JSONArray getWeightJSONArray(HashMap<String, Integer> weightMap ) {
		JSONArray weightArray = new JSONArray();
		// HashMap iteration order is unspecified, so the array order may differ from the order in
		// which rules were marked.
		Iterator<Map.Entry<String, Integer>> it = weightMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Integer> pair = it.next();
			weightArray.put( new JSONObject().put("ruleID", pair.getKey()).put("weight", pair.getValue()) );
		}
		return weightArray;
	}

}
