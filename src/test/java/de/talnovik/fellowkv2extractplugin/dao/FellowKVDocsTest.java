/*
 * Checks the JSON that FellowKVDocs builds: one object per document rule set, holding its docType,
 * filter value, rules and weight changes. The test also reads a rule back through AutoKVRuleRow,
 * so the rule's JSON must work in both directions.
 */
package de.talnovik.fellowkv2extractplugin.dao;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class FellowKVDocsTest {

	@Test
	public void docsJsonHoldsEachRuleSetWithItsRulesAndWeightChanges() {
		FellowKVDocRule doc = new FellowKVDocRule("Invoice", "10001");
		// org.json accepts the unquoted keys and single quotes. The Java literal RE-\\\\d+ becomes
		// the JSON text RE-\\d+, which parses to the pattern RE-\d+ checked below.
		doc.addRule(AutoKVRuleRow.getFromJSONObject(new JSONObject("{id: '11', dlfName: 'INVOICE_NUMBER', page: 1,"
				+ " valuePattern: 'RE-\\\\d+', coordsX0: 1, coordsY0: 2, coordsX1: 3, coordsY1: 4, wordLeft: 'Nr.', ruleWeight: 7}")));
		// Calls for the same rule ID add up. Two increases give weight 2 and one decrease gives -1
		// in the JSON.
		doc.addRuleToIncreaseWeight("11");
		doc.addRuleToIncreaseWeight("11");
		doc.addRuleToDecreaseWeight("22");
		FellowKVDocs docs = new FellowKVDocs();
		docs.add(doc);

		JSONArray docsArray = docs.getJSONObject().getJSONArray("docs");
		assertEquals(1, docsArray.length());
		JSONObject docJson = docsArray.getJSONObject(0);
		assertEquals("Invoice", docJson.getString("docType"));
		assertEquals("10001", docJson.getString("filterID1"));
		AutoKVRuleRow rule = AutoKVRuleRow.getFromJSONObject(docJson.getJSONArray("rules").getJSONObject(0));
		assertEquals("11", rule.getId());
		// All the rule's values are joined into one string, so a single assertion shows every
		// mismatch.
		assertEquals("RE-\\d+|1|1,2,3,4|Nr.|7", rule.getValuePattern() + "|" + rule.getPage() + "|" + rule.getCoordsX0() + ","
				+ rule.getCoordsY0() + "," + rule.getCoordsX1() + "," + rule.getCoordsY1() + "|" + rule.getWordLeft() + "|"
				+ rule.getRuleWeight());
		JSONObject increase = docJson.getJSONArray("rule_increase").getJSONObject(0);
		assertEquals("11", increase.optString("ruleID"));
		assertEquals(2, increase.getInt("weight"));
		JSONObject decrease = docJson.getJSONArray("rule_decrease").getJSONObject(0);
		assertEquals("22", decrease.optString("ruleID"));
		assertEquals(-1, decrease.getInt("weight"));
	}
}
