package de.talnovik.fellowkv2extractplugin.service.impl;

import com.ephesoft.dcma.batch.schema.Document;
import com.ephesoft.dcma.batch.schema.Page;
import com.ephesoft.dcma.util.logger.EphesoftLogger;
import com.ephesoft.dcma.util.logger.ScriptLoggerFactory;

import de.talnovik.fellowkv2extractplugin.constants.EnumAdjacentWordLocation;
import de.talnovik.fellowkv2extractplugin.constants.EnumConstants;
import de.talnovik.fellowkv2extractplugin.dao.AutoKVRuleRow;
import de.talnovik.fellowkv2extractplugin.helpers.HocrHelper;
import de.talnovik.fellowkv2extractplugin.model.HocrMatch;
import de.talnovik.fellowkv2extractplugin.model.ValuePatternMatch;
import de.talnovik.fellowkv2extractplugin.service.AutoKVRuleService;
import de.talnovik.fellowkv2extractplugin.utils.RegexUtils;
import de.talnovik.fellowkv2extractplugin.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implementation of the Auto Key-Value Rules functionality
 * 
 *
 */
public class AutoKVRuleServiceImpl implements AutoKVRuleService {

	/**
	 * EphesoftLogger LOGGER <code>EphesoftLogger</code> LOGGER
	 */
	private static final EphesoftLogger LOGGER = ScriptLoggerFactory.getLogger(AutoKVRuleServiceImpl.class);
	/**
	 * Method extracting the most probable value from a document using Auto Key-Value Rule feature
	 * 
	 * @param document
	 *            <code>Document</code> document
	 * @param hocrFileDirectory
	 *            String hocrFileDirectory
	 * @param autoKVField
	 *            String autoKVField
	 * @param filterFieldValues
	 *            List<String> filterFieldValues
	 * @param autoKVRules
	 *            JSONArray autoKVRules
	 * @param valuePatternMatchPageMap
	 *            Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap
	 * @param hocrPageMap
	 *            Map<String, org.jdom.Document> hocrPageMap
	 * @return {@link HocrMatch} hocrMatch
	 */
	@Override
	public HocrMatch extractValue(Document document, String hocrFileDirectory, String autoKVField, List<String> filterFieldValues,
			JSONArray autoKVRules, Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap,
			Map<String, org.jdom.Document> hocrPageMap) {

		// Starts empty and is handed from rule to rule, so the result is the best match over all
		// rules, not just the last rule tried.
		HocrMatch highestMatch = new HocrMatch();
		// Rules are tried in array order, and a perfect match ends the search early, so an
		// earlier rule wins any tie at the top score. A rule that fails is logged and skipped.
		for (int i = 0; i < autoKVRules.length(); i++) {
			try {

				JSONObject obj = (JSONObject) autoKVRules.get(i);
				AutoKVRuleRow autoKVRuleRow = AutoKVRuleRow.getFromJSONObject(obj);
				String ruleId = autoKVRuleRow.getId();
				LOGGER.info("Testing Auto KV Rule ID: " + ruleId);
				// A rule names one page by index. If the document has no such page, or the page
				// has an empty identifier, only this rule is skipped.
				Page page = getValidPageForRule(document, autoKVRuleRow);
				if (null == page) {
					LOGGER.info("Auto KV Extraction skipping extraction processing for ruleId=", ruleId, ", docId=",
							document.getIdentifier(), "(", document.getType(), ") :: Reason=",
							EnumConstants.INCORRECT_PAGE_INFORMATION.getStringValue());
					continue;
				}
				org.jdom.Document hocrDoc = getHocrDoc(hocrPageMap, page, hocrFileDirectory);
				if (null == hocrDoc) {
					LOGGER.error("Auto KV Extraction skipping extraction processing for ruleId=", ruleId,
							", docId=", document.getIdentifier(), "(", document.getType(), ") :: Reason=",
							EnumConstants.FAULTY_HOCR_CONTENT_BLOCK_MISSING.getStringValue());
					continue;
				}
				
				highestMatch = executeRule(autoKVRuleRow, page.getIdentifier(), hocrDoc, highestMatch, 
						valuePatternMatchPageMap);
				// A perfect match cannot be beaten, so the remaining rules are not run.
				if (highestMatch.isPerfectMatch()) {
					LOGGER.info("Perfect Match Found for Rule ID: " + ruleId);
					return highestMatch;
				}
			} catch (Exception exp) {
				LOGGER.error(exp, "Error getting auto kv rules from webservice. " + exp.getMessage());
			}
		}
		return highestMatch;
	}
	
	/**
	 * Runs every rule separately and keeps, per distinct matched value (case-insensitive),
	 * the match with the highest score
	 */
	@Override
	public List<HocrMatch> extractTop3Values(Document document, String hocrFileDirectory, String autoKVField, List<String> filterFieldValues,
			JSONArray autoKVRules, Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap,
			Map<String, org.jdom.Document> hocrPageMap) {

		Map<String,HocrMatch> allMatches = new HashMap<String,HocrMatch>();
		for (int i = 0; i < autoKVRules.length(); i++) {
			try {

				// A fresh match for each rule lets every rule be scored on its own instead of
				// having to beat earlier rules.
				HocrMatch ruleMatch = new HocrMatch();

				JSONObject obj = (JSONObject) autoKVRules.get(i);
				AutoKVRuleRow autoKVRuleRow = AutoKVRuleRow.getFromJSONObject(obj);
				String ruleId = autoKVRuleRow.getId();
				LOGGER.info("Testing Auto KV Rule ID: " + ruleId);
				Page page = getValidPageForRule(document, autoKVRuleRow);
				if (null == page) {
					LOGGER.info("Auto KV Extraction skipping extraction processing for ruleId=", ruleId, ", docId=",
							document.getIdentifier(), "(", document.getType(), ") :: Reason=",
							EnumConstants.INCORRECT_PAGE_INFORMATION.getStringValue());
					continue;
				}
				org.jdom.Document hocrDoc = getHocrDoc(hocrPageMap, page, hocrFileDirectory);
				if (null == hocrDoc) {
					LOGGER.error("Auto KV Extraction skipping extraction processing for ruleId=", ruleId,
							", docId=", document.getIdentifier(), "(", document.getType(), ") :: Reason=",
							EnumConstants.FAULTY_HOCR_CONTENT_BLOCK_MISSING.getStringValue());
					continue;
				}

				ruleMatch = executeRule(autoKVRuleRow, page.getIdentifier(), hocrDoc, ruleMatch,
						valuePatternMatchPageMap);
				// Keys are upper-cased so that values differing only in letter case, such as "abc"
				// and "ABC", collapse into one entry.
				String key = ruleMatch.getMatchedString().toUpperCase();
				if(allMatches.containsKey(key)) {
					// Only a strictly higher score replaces a stored match, so on a tie the rule
					// that ran first keeps the entry.
					if(allMatches.get(key).getMatchScore() < ruleMatch.getMatchScore() ) {
						allMatches.put(key, ruleMatch);
					}
				}
				else {
					allMatches.put(key, ruleMatch);
				}
				
			} catch (Exception exp) {
				LOGGER.error(exp, "Error getting auto kv rules from webservice. " + exp.getMessage());
			}
		}
		// The values come back in hash-map order, not sorted by score, and every distinct value is
		// kept.
		return new ArrayList<HocrMatch>(allMatches.values());
	}
	
	/**
	 * Method extracting all values from a document using Auto Key-Value Rule feature
	 * 
	 * @param document
	 *            <code>Document</code> document
	 * @param hocrFileDirectory
	 *            String hocrFileDirectory
	 * @param autoKVField
	 *            String autoKVField
	 * @param autoKVRules
	 *            JSONArray autoKVRules
	 * @param valuePatternMatchPageMap
	 *            Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap
	 * @param hocrPageMap
	 *            Map<String, org.jdom.Document> hocrPageMap
	 * @return List<{@link HocrMatch}> 
	 */
	@Override
	public List<HocrMatch> extractAllValues(Document document, String hocrFileDirectory, String autoKVField, 
			JSONArray autoKVRules, Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap,
			Map<String, org.jdom.Document> hocrPageMap) {
		
		List<HocrMatch> allMatches = new ArrayList<HocrMatch>();
		for (int i = 0; i < autoKVRules.length(); i++) {
			try {

				HocrMatch ruleMatch = new HocrMatch();

				JSONObject obj = (JSONObject) autoKVRules.get(i);
				AutoKVRuleRow autoKVRuleRow = AutoKVRuleRow.getFromJSONObject(obj);
				String ruleId = autoKVRuleRow.getId();
				LOGGER.info("Testing Auto KV Rule ID: " + ruleId);
				
				// Unlike the other two methods, the rule's page index is ignored here and every
				// page of the document is searched.
				List<Page> pageList = document.getPages().getPage();
				for (Page page : pageList) {

					if (null == page) {
						LOGGER.info("Auto KV Extraction skipping extraction processing for ruleId=", ruleId, ", docId=",
								document.getIdentifier(), "(", document.getType(), ") :: Reason=",
								EnumConstants.INCORRECT_PAGE_INFORMATION.getStringValue());
						continue;
					}
					org.jdom.Document hocrDoc = getHocrDoc(hocrPageMap, page, hocrFileDirectory);
					if (null == hocrDoc) {
						LOGGER.error("Auto KV Extraction skipping extraction processing for ruleId=", ruleId,
								", docId=", document.getIdentifier(), "(", document.getType(), ") :: Reason=",
								EnumConstants.FAULTY_HOCR_CONTENT_BLOCK_MISSING.getStringValue());
						
						continue;
					}

					// The same empty match object is passed for every page of this rule, so its
					// score is the one copied into each returned match.
					allMatches.addAll(executeRuleAll(autoKVRuleRow, page.getIdentifier(), hocrDoc, ruleMatch,
							valuePatternMatchPageMap));
					
				}
				
			} catch (Exception exp) {
				LOGGER.error(exp, "Error getting auto kv rules from webservice. " + exp.getMessage());
			}
		}
		
		return allMatches;
	}
	
	/**
	 * Finds valid page for given documents and rule
	 * 
	 * @param document
	 *            <code>Document</code> document
	 * @param autoKVRuleRow
	 *            {@link AutoKVRuleRow} autoKVRuleRow
	 * @return the page at the rule's page index, or null if there is none
	 */
	private Page getValidPageForRule(Document document, AutoKVRuleRow autoKVRuleRow) {

		Page page = null;
		try {
			List<Page> pageList = document.getPages().getPage();
			// The page index is zero-based; an index equal to or past the page count leaves the
			// page null.
			if (pageList.size() > autoKVRuleRow.getPageInt()) {

				page = pageList.get(autoKVRuleRow.getPageInt());
				if (page.getIdentifier().isEmpty()) {
					page = null;
				}
			}

		} catch (Exception exp) {
			LOGGER.error(exp, "Error getting Page information for Page=", autoKVRuleRow.getPageInt());
		}

		return page;
	}
	
	/**
	 * Method for getting hocr document using page object and hocrFileDirectory
	 * @param hocrPageMap
	 * @param page
	 * @param hocrFileDirectory
	 * @return org.jdom.Document
	 */
	private org.jdom.Document getHocrDoc(Map<String, org.jdom.Document> hocrPageMap, Page page, String hocrFileDirectory) {

		org.jdom.Document hocrDoc = null;
		String hocrFilePath = null;
		try {
			// The map works as a per-call cache shared by all rules. Each page's HOCR file is read
			// once, and the map passed in by the caller is filled as a side effect.
			if (!hocrPageMap.containsKey(page.getIdentifier())) {

				hocrFilePath = hocrFileDirectory + File.separator + page.getHocrFileName();
				hocrDoc = StringUtils.readXml(hocrFilePath);
				// The read result is stored even when it is null, so the page is not read again
				// and keeps yielding null.
				hocrPageMap.put(page.getIdentifier(), hocrDoc);
			}

			hocrDoc = hocrPageMap.get(page.getIdentifier());
		} catch (Exception exp) {

			LOGGER.error("Error getting HOCR file at ", hocrFilePath);
		}

		return hocrDoc;
	}

	/**
	 * Method executing rule for Auto Key-Value Rule feature
	 * 
	 * @param autoKVRuleRow
	 * 			{@link AutoKVRuleRow} autoKVRuleRow
	 * @param pageId
	 * 			String pageId
	 * @param hocrDoc
	 * 			org.jdom.Document hocrDoc
	 * @param highestMatch
	 *          {@link HocrMatch} highestMatch
	 * @param valuePatternMatchPageMap
	 *            Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap
	 * @return {@link HocrMatch} hocrMatch
	 */
	private HocrMatch executeRule(AutoKVRuleRow autoKVRuleRow, String pageId, org.jdom.Document hocrDoc,
			HocrMatch highestMatch, Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap) {
		
		try {
			// The text of the HOCR content block is the string the value regexes are run against. A
			// page without that block has no text, so the rule finds nothing on it.
			Element hocrContent = (Element) XPath.selectSingleNode(hocrDoc, EnumConstants.HOCR_CONTENT_XPATH.getStringValue());
			highestMatch = extractBestMatchForRule(null == hocrContent ? "" : hocrContent.getText(), autoKVRuleRow, pageId, hocrDoc, 
					highestMatch, valuePatternMatchPageMap);
		} catch (JDOMException jdomException) {
			LOGGER.error(
					"HOCR File appears to be faulty (missing HOCR Content Block) skipping processing for ruleId="
					, autoKVRuleRow.getId()
					, "on Page Id="
					, pageId
					, " :: Reason=", jdomException.getMessage());
		}
		
		return highestMatch;
	}
	
	private List<HocrMatch> executeRuleAll(AutoKVRuleRow autoKVRuleRow, String pageId, org.jdom.Document hocrDoc,
			HocrMatch highestMatch, Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap) {
		
		List<HocrMatch> allMatches = new ArrayList<HocrMatch>();
		
		try {
			Element hocrContent = (Element) XPath.selectSingleNode(hocrDoc, EnumConstants.HOCR_CONTENT_XPATH.getStringValue());
			allMatches = extractAllMatchesForRule(null == hocrContent ? "" : hocrContent.getText(), autoKVRuleRow, pageId, hocrDoc, 
					highestMatch, valuePatternMatchPageMap);
		} catch (JDOMException jdomException) {
			LOGGER.error(
					"HOCR File appears to be faulty (missing HOCR Content Block) skipping processing for ruleId="
					, autoKVRuleRow.getId()
					, "on Page Id="
					, pageId
					, " :: Reason=", jdomException.getMessage());
		}
		
		return allMatches;
		
	}
	
	/**
	 * Returns an empty string when the HOCR file did not load, has no content block or the XPath
	 * lookup throws, so callers cannot tell a failed lookup from a page with no text.
	 */
	public String getHocrStringContent(Map<String, org.jdom.Document> hocrPageMap, Page page, String hocrFileDirectory){
		
		String hocrContentText = "";
		org.jdom.Document hocrDoc = getHocrDoc(hocrPageMap, page, hocrFileDirectory);
		
		try {
			Element hocrContent = null == hocrDoc ? null : (Element) XPath.selectSingleNode(hocrDoc, EnumConstants.HOCR_CONTENT_XPATH.getStringValue());
			hocrContentText = null == hocrContent ? "" : hocrContent.getText();
		} catch (JDOMException jdomException) {
			LOGGER.error(
					"HOCR File appears to be faulty (missing HOCR Content Block) skipping processing"
					);
		}
		
		return hocrContentText;
	}
	
	/**
	 * For given hocr content and given Auto Key Value Rule finds most probable value
	 * 
	 * @param hocrContent
	 * 			String hocrContent
	 * @param autoKVRuleRow
	 * 			{@link AutoKVRuleRow} autoKVRuleRow
	 * @param pageId
	 * 			String pageId
	 * @param hocrDoc
	 * 			org.jdom.Document hocrDoc
	 * @param highestMatch
	 *          {@link HocrMatch} highestMatch
	 * @param valuePatternMatchPageMap
	 *            Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap
	 * @return {@link HocrMatch} hocrMatch
	 */
	private HocrMatch extractBestMatchForRule(String hocrContent, AutoKVRuleRow autoKVRuleRow, String pageId,
			org.jdom.Document hocrDoc, HocrMatch highestMatch, 
			Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap) {
		
		// formulating Regex expression to look for value pattern match 
		String rawValuePattern = autoKVRuleRow.getValuePattern();
		// Matches are cached under page id plus raw pattern. Rules that share a value pattern on
		// the same page reuse one scan and the same ValuePatternMatch objects, including their
		// tested state and neighbour words.
		String pageValuePatternKey = pageId + rawValuePattern;
		if(!valuePatternMatchPageMap.containsKey(pageValuePatternKey)){
			
			// The rule's pattern is wrapped in the line start and end expressions, so it is meant
			// to match a whole line of the content text.
			String valuePatternToFind = EnumConstants.LINE_START_REGEX.getStringValue()
					+ rawValuePattern + EnumConstants.LINE_END_REGEX.getStringValue();
			Pattern pattern = Pattern.compile(valuePatternToFind);
			Matcher matcher = pattern.matcher(hocrContent);
	
			List <ValuePatternMatch> valuePatternMatchList = new ArrayList<ValuePatternMatch>();
			
			while (matcher.find()) {
				
				// The start offset is kept because getHocrMatch uses it to find which occurrence
				// of the text on the page this match is.
				valuePatternMatchList.add(new ValuePatternMatch(matcher.group(), matcher.start()));				
			}
			
			valuePatternMatchPageMap.put(pageValuePatternKey, valuePatternMatchList);
		}
		
		List <ValuePatternMatch> valuePatternMatchList = valuePatternMatchPageMap.get(pageValuePatternKey);
		HocrMatch hocrMatch;
		int matchCount = 0;
		for(ValuePatternMatch valuePatternMatch: valuePatternMatchList) {
			matchCount++;
			String matchedText = valuePatternMatch.getMatchText();
			// Whitespace-only matches have no words to locate, so they are skipped.
			if(matchedText.trim().length() == 0) {
				continue;
			}
			
			// Once a match has been located and its neighbours read for an earlier rule, that work
			// is reused. Only the scoring below depends on the rule.
			if(valuePatternMatch.isMatchTested()) {
				hocrMatch = valuePatternMatch.getHocrMatch();
			}
			else {
			
				hocrMatch = getHocrMatch(valuePatternMatch, hocrDoc, hocrContent, matchedText, pageId, autoKVRuleRow.getId());
				if(null == hocrMatch) {
					// A null means the span lookup failed. The match stays untested and will be
					// tried again by the next rule that shares the cache entry.
					continue;
				}
				valuePatternMatch.setHocrMatch(hocrMatch);
				// This must come after setHocrMatch, because the neighbour lookup reads the stored
				// match's coordinates.
				verifyValuePatternMatch(valuePatternMatch, hocrDoc);
			}
			
			highestMatch = getHighestMatch(hocrMatch, highestMatch, autoKVRuleRow, valuePatternMatch);
			// Stops scanning this rule's values at the first perfect match.
			if(highestMatch.isPerfectMatch()) {
				break;
			}
		}
		
		LOGGER.info("Tested " + matchCount + " value matches for Rule ID: " + autoKVRuleRow.getId());
		return highestMatch;
	}
	
	private List<HocrMatch> extractAllMatchesForRule(String hocrContent, AutoKVRuleRow autoKVRuleRow, String pageId,
			org.jdom.Document hocrDoc, HocrMatch highestMatch, 
			Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap) {
		
		List<HocrMatch> allMatches = new ArrayList<HocrMatch>();

		// formulating Regex expression to look for value pattern match 
		String rawValuePattern = autoKVRuleRow.getValuePattern();
		String pageValuePatternKey = pageId + rawValuePattern;
		if(!valuePatternMatchPageMap.containsKey(pageValuePatternKey)){
			
			String valuePatternToFind = EnumConstants.LINE_START_REGEX.getStringValue()
					+ rawValuePattern + EnumConstants.LINE_END_REGEX.getStringValue();
			Pattern pattern = Pattern.compile(valuePatternToFind);
			Matcher matcher = pattern.matcher(hocrContent);
	
			List <ValuePatternMatch> valuePatternMatchList = new ArrayList<ValuePatternMatch>();
			
			while (matcher.find()) {
				
				valuePatternMatchList.add(new ValuePatternMatch(matcher.group(), matcher.start()));				
			}
			
			valuePatternMatchPageMap.put(pageValuePatternKey, valuePatternMatchList);
		}
		
		List <ValuePatternMatch> valuePatternMatchList = valuePatternMatchPageMap.get(pageValuePatternKey);
		HocrMatch hocrMatch;
		int matchCount = 0;
		for(ValuePatternMatch valuePatternMatch: valuePatternMatchList) {
			matchCount++;
			String matchedText = valuePatternMatch.getMatchText();
			if(matchedText.trim().length() == 0) {
				continue;
			}
			
			if(valuePatternMatch.isMatchTested()) {
				hocrMatch = valuePatternMatch.getHocrMatch();
			}
			else {
			
				hocrMatch = getHocrMatch(valuePatternMatch, hocrDoc, hocrContent, matchedText, pageId, autoKVRuleRow.getId());
				if(null == hocrMatch) {
					continue;
				}
				valuePatternMatch.setHocrMatch(hocrMatch);
				verifyValuePatternMatch(valuePatternMatch, hocrDoc);
			}
			
			// The cached HocrMatch is shared by the rules with the same pattern on the same page, so
			// each rule's result gets its own copy to carry its rule id and score.
			hocrMatch = new HocrMatch(hocrMatch);
			hocrMatch.setRuleID(autoKVRuleRow.getId());
			// The score is copied from the match passed in rather than computed for each value, so
			// every match from one call carries the same score.
			hocrMatch.setMatchScore(highestMatch.getMatchScore());
			
			allMatches.add(hocrMatch);

		}
		
		LOGGER.info("Tested " + matchCount + " value matches for Rule ID: " + autoKVRuleRow.getId());
		return allMatches;
	}
	
	/**
	 * Method for getting adjacent words for HOCR Match instance and setting it 
	 * in ValuePatternMatch instance  provided along with the right flag for 
	 * match tested
	 * @param valuePatternMatch
	 * @param hocrDoc
	 */
	private void verifyValuePatternMatch(ValuePatternMatch valuePatternMatch, 
			org.jdom.Document hocrDoc) {
		
		HocrMatch hocrMatch = valuePatternMatch.getHocrMatch();
		// Only the left and above neighbours skip numeric words. Rules compare their word fields
		// only against these two.
		String wordAbove = HocrHelper.getNonNumericAdjacentWord(hocrDoc, hocrMatch, EnumAdjacentWordLocation.ABOVE);
		String wordLeft =  HocrHelper.getNonNumericAdjacentWord(hocrDoc, hocrMatch, EnumAdjacentWordLocation.LEFT);
		String wordRight = HocrHelper.getAdjacentWord(hocrDoc, hocrMatch, EnumAdjacentWordLocation.RIGHT);
		String wordBelow = HocrHelper.getAdjacentWord(hocrDoc, hocrMatch, EnumAdjacentWordLocation.BELOW);
		
		valuePatternMatch.setWordAbove(wordAbove);
		valuePatternMatch.setWordLeft(wordLeft);
		valuePatternMatch.setWordRight(wordRight);
		valuePatternMatch.setWordBelow(wordBelow);
		
		// Marks the match so that later rules sharing this cache entry skip locating it and
		// reading its neighbours.
		valuePatternMatch.setMatchTested(true);
		
	}
	
	/**
	 * Method for getting hocrMatch from using givn parameters - valuePatternMatch,
	 * hocrDoc, hocrContent, matchedText, pageId and ruleId
	 * @param valuePatternMatch
	 * @param hocrDoc
	 * @param hocrContent
	 * @param matchedText
	 * @param pageId
	 * @param ruleId
	 * @return {@link HocrMatch}
	 */
	private HocrMatch getHocrMatch(ValuePatternMatch valuePatternMatch,
			org.jdom.Document hocrDoc, String hocrContent, String matchedText,
			String pageId, String ruleId) {
		
		HocrMatch hocrMatch = null;
		
		// finding no of spaces before match
		String textBeforeMatch = hocrContent.substring(0, valuePatternMatch.getMatchStart());		
		int spacesBeforeMatch = textBeforeMatch.length() - 
				textBeforeMatch.replace(EnumConstants.WHITE_SPACE.getStringValue(), 
						EnumConstants.EMPTY_STRING.getStringValue()).length(); 
		
		
		try {

			Element hocrSpans = (Element) XPath.selectSingleNode(hocrDoc, EnumConstants.HOCR_SPANS_XPATH.getStringValue());						
			
			List<Element> coordsList = HocrHelper.getCoordsForPhrase(matchedText, hocrSpans, false, spacesBeforeMatch);
			hocrMatch = new HocrMatch(coordsList, pageId, matchedText);
		} catch (JDOMException jdomException) {
			LOGGER.error(
					"HOCR File appears to be faulty (missing HOCR SPANS Element) skipping processing for ruleId="
					, ruleId
					, "on PageId="
					, pageId
					, " :: Reason=", jdomException.getMessage());
		}
		
		return hocrMatch;
		
	}
	
	/**
	 * Method returns highest match for given hocr match using rule information
	 * @param hocrMatch
	 * @param highestMatch
	 * @param autoKVRuleRow
	 * @param valuePatternMatch
	 * @return {@link HocrMatch}
	 */
	private HocrMatch getHighestMatch(HocrMatch hocrMatch, HocrMatch highestMatch, AutoKVRuleRow autoKVRuleRow, 
			ValuePatternMatch valuePatternMatch) {
		
		String ruleID = autoKVRuleRow.getId();
		
		// Each flag below feeds the score ladder that follows; only the first branch that holds
		// sets the score.
		boolean phraseIntersectsAutoKVPhrase = HocrHelper.coordinatesIntersect(hocrMatch, autoKVRuleRow);
		// A pattern flag is true either when the non-empty rule pattern matches the neighbour
		// word, or when the pattern equals the word exactly. So an empty pattern counts as matched
		// when the neighbour word is also empty.
		boolean patternMatchLeft = ((autoKVRuleRow.getPatternLeft().length() > 0) && 
				RegexUtils.regexMatches(valuePatternMatch.getWordLeft(), autoKVRuleRow.getPatternLeft())) || 
				autoKVRuleRow.getPatternLeft().equals(valuePatternMatch.getWordLeft());
		boolean patternMatchRight = ((autoKVRuleRow.getPatternRight().length() > 0) && 
				RegexUtils.regexMatches(valuePatternMatch.getWordRight(), autoKVRuleRow.getPatternRight())) || 
				autoKVRuleRow.getPatternRight().equals(valuePatternMatch.getWordRight());
		boolean patternMatchAbove = ((autoKVRuleRow.getPatternAbove().length() > 0) && 
				RegexUtils.regexMatches(valuePatternMatch.getWordAbove(), autoKVRuleRow.getPatternAbove())) || 
				autoKVRuleRow.getPatternAbove().equals(valuePatternMatch.getWordAbove());
		boolean patternMatchBelow = ((autoKVRuleRow.getPatternBelow().length() > 0) && 
				RegexUtils.regexMatches(valuePatternMatch.getWordBelow(), autoKVRuleRow.getPatternBelow())) || 
				autoKVRuleRow.getPatternBelow().equals(valuePatternMatch.getWordBelow());
		
		// Word flags need a non-empty rule word, and they compare without regard to letter case.
		boolean wordMatchLeft = ((autoKVRuleRow.getWordLeft().length() > 0) && 
				valuePatternMatch.getWordLeft().equalsIgnoreCase(autoKVRuleRow.getWordLeft()));
		boolean wordMatchAbove = ((autoKVRuleRow.getWordAbove().length() > 0) && 
				valuePatternMatch.getWordAbove().equalsIgnoreCase(autoKVRuleRow.getWordAbove()));
		
		// If the intersect, pattern and words all match, then we know this is 
		// perfect match
		if (phraseIntersectsAutoKVPhrase && patternMatchRight && patternMatchBelow 
				&& wordMatchLeft && wordMatchAbove) {
									
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_100.getIntValue() + 30);
			// Only this branch sets the perfect-match flag, and that flag stops both the value
			// loop and the rule loop.
			highestMatch.setPerfectMatch(true);
			
		}
		else if (patternMatchRight && patternMatchBelow 
				&& wordMatchLeft && wordMatchAbove) {
									
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_100.getIntValue() + 20);
		}
		else if (phraseIntersectsAutoKVPhrase
					&& wordMatchLeft && wordMatchAbove) {
			
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_100.getIntValue() + 10);
		}
		else if (wordMatchLeft && wordMatchAbove) {
			
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_100.getIntValue() + 5);
		}
		
		else if (phraseIntersectsAutoKVPhrase && patternMatchLeft && patternMatchRight && patternMatchAbove 
				&& patternMatchBelow) {
						
			// Score @ 100%
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_100.getIntValue());
			
		}
		else if (phraseIntersectsAutoKVPhrase && patternMatchLeft && patternMatchAbove) {
			// Score @ 90%
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_90.getIntValue());
			
		}

		else if (phraseIntersectsAutoKVPhrase && patternMatchLeft) {
			// Score @ 85 %
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_85.getIntValue());
			
		}
		else if (phraseIntersectsAutoKVPhrase && patternMatchAbove) {
			// Score @ 85 %
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_85.getIntValue());
			
		}
		else if (patternMatchLeft && patternMatchRight && patternMatchAbove 
				&& patternMatchBelow) {			
			// Score @ 75 %
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_75.getIntValue());
			
		}
		else if (patternMatchLeft && patternMatchAbove) {
	
			// Score @ 50 %
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_50.getIntValue());
			
		}
		
		else if (patternMatchLeft || patternMatchAbove) {
		
			// Score @ 20 %
			highestMatch = HocrHelper.updateHighestMatch(hocrMatch, highestMatch, ruleID, 
					EnumConstants.MATCH_SCORE_20.getIntValue());
		}
		
		return highestMatch;
				
	}

}
