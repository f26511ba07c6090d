/*
 * Scores rules from the sample rules.json against the first sample document through
 * AutoKVRuleServiceImpl.extractValue. The tests cover a perfect match, weaker matches and a miss.
 * The value-pattern cache passed in shows which rules actually ran. JUnit builds a new instance
 * per test, so that cache starts empty in each one.
 */
package de.talnovik.fellowkv2extractplugin.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ephesoft.dcma.batch.schema.Document;
import com.ephesoft.dcma.batch.service.BatchSchemaService;

import de.talnovik.fellowkv2extractplugin.model.HocrMatch;
import de.talnovik.fellowkv2extractplugin.model.ValuePatternMatch;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/**
 * Scores rules against the first sample document (pages PG0 and PG1).
 */
public class AutoKVRuleServiceImplTest {

	private static final String HOCR_DIRECTORY = "stubs/sample/local/BI1";

	private final AutoKVRuleServiceImpl ruleService = new AutoKVRuleServiceImpl();
	private final Document document = new BatchSchemaService("stubs/sample/local", "stubs/sample/batch-classes")
			.getBatch("BI1").getDocuments().getDocument().get(0);
	private final Map<String, List<ValuePatternMatch>> valuePatternMatches = new HashMap<String, List<ValuePatternMatch>>();

	/**
	 * Takes the rules stored under key 10001 and returns the one with the given ID. An unknown ID
	 * throws IllegalArgumentException naming it.
	 */
	private static JSONObject sampleRule(String id) throws Exception {
		JSONArray rules = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/sample/rules.json")),
				StandardCharsets.UTF_8)).getJSONObject("10001").getJSONArray("rules");
		for (int i = 0; i < rules.length(); i++) {
			if (rules.getJSONObject(i).getString("id").equals(id)) {
				return rules.getJSONObject(i);
			}
		}
		throw new IllegalArgumentException(id);
	}

	/**
	 * Shares this test's value-pattern cache across calls but gives each call a new HOCR cache.
	 * The cache is keyed by page name plus valuePattern, as the checks below use.
	 */
	private HocrMatch extract(JSONObject... rules) {
		return ruleService.extractValue(document, HOCR_DIRECTORY, "FIELD", null, new JSONArray(rules),
				valuePatternMatches, new HashMap<String, org.jdom.Document>());
	}

	@Test
	public void perfectMatchScores130AndEndsTheSearch() throws Exception {
		JSONObject later = sampleRule("31");

		HocrMatch match = extract(sampleRule("11"), later);

		assertEquals(130, match.getMatchScore());
		assertEquals("RE-2024-0815", match.getMatchedString());
		assertEquals("11", match.getRuleID());
		assertTrue(match.isPerfectMatch());
		// Rule 31 leaves no cache entry, which shows the perfect match stopped the search before
		// it.
		assertFalse("the later rule is not run", valuePatternMatches.containsKey("PG0" + later.getString("valuePattern")));
	}

	@Test
	public void weakerMatchesScoreLowerAndNoHitKeepsZero() throws Exception {
		// left and above words, but the rule's coordinates lie elsewhere and no right pattern
		HocrMatch words = extract(sampleRule("22"));
		assertEquals(105, words.getMatchScore());
		assertEquals("1.000,00", words.getMatchedString());

		// a left pattern alone
		assertEquals(20, extract(sampleRule("31")).getMatchScore());

		// Changes the left word, zeroes the Y coordinates, removes the below pattern and adds a
		// left pattern that does not match. The result is a score of 0 and an empty matched
		// string.
		JSONObject noHit = sampleRule("11").put("wordLeft", "Kundennummer:").put("coordsY0", 0).put("coordsY1", 0)
				.put("patternBelow", "").put("patternLeft", "^Kunden");
		HocrMatch none = extract(noHit);
		assertEquals(0, none.getMatchScore());
		assertEquals("", none.getMatchedString());
	}

	@Test
	public void ruleForAPagePastTheDocumentIsSkipped() throws Exception {
		// The document has only pages PG0 and PG1, so page 2 is skipped before any value pattern
		// is tried and nothing is cached.
		HocrMatch match = extract(sampleRule("11").put("page", 2));

		assertEquals(0, match.getMatchScore());
		assertTrue(valuePatternMatches.isEmpty());
	}
}
