/*
 * Fills the document-level fields of each document in a batch by sending the document's HOCR text
 * and source file to an external web service. If the service returns extraction rules, each
 * field's rules go to the injected rule service, which picks the best match and, for some fields,
 * alternate values. If the rule list is empty, a second call to the service's coordinates endpoint
 * returns AI values, which are scaled and written only into empty fields. Parsed HOCR pages are
 * cached per page identifier in a map that lives for one document and is shared with the rule
 * service. The rule service must be set through its setter before the rules path runs.
 */
package de.talnovik.fellowkv2extractplugin.service.impl;

import com.ephesoft.dcma.batch.schema.Batch;
import com.ephesoft.dcma.batch.schema.Coordinates;
import com.ephesoft.dcma.batch.schema.DocField;
import com.ephesoft.dcma.batch.schema.Document;
import com.ephesoft.dcma.batch.schema.Field;
import com.ephesoft.dcma.batch.schema.Page;
import com.ephesoft.dcma.batch.schema.SourceFile;
import com.ephesoft.dcma.util.logger.EphesoftLogger;
import com.ephesoft.dcma.util.logger.ScriptLoggerFactory;

import de.talnovik.fellowkv2extractplugin.constants.EnumConstants;
import de.talnovik.fellowkv2extractplugin.constants.OverwriteMode;
import de.talnovik.fellowkv2extractplugin.dao.WebServiceCredentials;
import de.talnovik.fellowkv2extractplugin.helpers.BatchHelper;
import de.talnovik.fellowkv2extractplugin.helpers.WebServiceHelper;
import de.talnovik.fellowkv2extractplugin.model.HocrMatch;
import de.talnovik.fellowkv2extractplugin.model.ValuePatternMatch;
import de.talnovik.fellowkv2extractplugin.service.AutoKVDocumentService;
import de.talnovik.fellowkv2extractplugin.service.AutoKVRuleService;
import de.talnovik.fellowkv2extractplugin.utils.FieldUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;
import org.json.JSONArray;
import org.json.JSONObject;

public class AutoKVDocumentServiceImpl implements AutoKVDocumentService {
		
	private static final EphesoftLogger LOGGER = ScriptLoggerFactory.getLogger(AutoKVDocumentServiceImpl.class);

	/**
	 * Fields for which the top three matches are also fetched, and each one with a positive score
	 * whose text differs from the best match, ignoring case, is stored as an alternate value.
	 */
	private static final Set<String> amountFieldsSet = new HashSet<String>() {{
		add("TAX_RATE");
		add("NET_AMOUNT");
		add("TAX_AMOUNT");
		add("TAX_RATE_2");
		add("NET_AMOUNT_2");
		add("TAX_AMOUNT_2");
		add("TAX_RATE_3");
		add("NET_AMOUNT_3");
		add("TAX_AMOUNT_3");
		add("TOTAL_AMOUNT");
	}};
	
	/**
	 * Fields for which every match from the rule service is stored as an alternate, with no score
	 * check, except those equal to the best match ignoring case.
	 */
	private static final Set<String> extractAlternateFieldsSet = new HashSet<String>() {{
		add("BESTELLNUMMER");
	}};
	
	/**
	 * Set through the setter and used only when the service returns rules.
	 */
	private AutoKVRuleService fellowAutoKVRuleService;

	/**
	 * This method loads the Rules based on the DLFs and execute them on OCR Content
	 */
	@Override
	public void performAutoKvExtraction(Batch batch, List<Document> documents, List<String> autoKVDLFs,
			List<String> filterDLFs, int forceReviewThreshold, String overwriteMode, float overwriteConfidenceThreshold, String hocrFileDirectory, WebServiceCredentials webServiceCredentials) {

		// Errors from the service calls and from filling values are caught inside processDocument,
		// so the next document still runs. A page file name that does not parse as a number, or a
		// document without pages, throws out of this loop.
		for (Document document: documents) {
			processDocument(batch, document, autoKVDLFs, filterDLFs, forceReviewThreshold, overwriteMode, overwriteConfidenceThreshold, hocrFileDirectory, webServiceCredentials);
		}
	}
	
	private void processDocument(Batch batch, Document document, List<String> autoKVDLFs, List<String> filterDLFs, int forceReviewThreshold, String overwriteMode, float overwriteConfidenceThreshold, String hocrFileDirectory, WebServiceCredentials webServiceCredentials) {
		
		
		Map<String, DocField> dlfMap = BatchHelper.storeDocFieldsInMap(document.getDocumentLevelFields().getDocumentLevelField());
		Map<String, org.jdom.Document> hocrPageMap = new HashMap<String, org.jdom.Document>();
		Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap = new HashMap<String, List<ValuePatternMatch>>();
		
		List<String> filterFieldValues = new ArrayList<String>();
		// One entry per filter field name, in the same order. A null or empty name, or a field the
		// document lacks, gives an empty string, so the list is always as long as filterDLFs.
		for (String filterDLFName: filterDLFs) {
			String filterFieldValue = (null == filterDLFName || filterDLFName.isEmpty()) ? StringUtils.EMPTY
					: BatchHelper.getDocFieldValueByFieldName(dlfMap, filterDLFName, StringUtils.EMPTY);
			filterFieldValues.add(filterFieldValue);	
		}
	
		// Only fields that may be overwritten are named to the service. populateValuesWithRules
		// checks each field again on its own.
		List<String> autoKVFieldsToExtract = new ArrayList<String>();
		for(String autoKVField: autoKVDLFs ) {
			DocField docField = dlfMap.get(autoKVField);
			if (isOverwriteRequired(docField, overwriteMode, overwriteConfidenceThreshold)) {
				autoKVFieldsToExtract.add(autoKVField);
			}
		}
		
		// startPage and endPage come from the page file names and are sent to the service.
		// startPageIdNumber comes from the page identifiers and is used only to map AI pages back.
		int startPage = -1;
		int endPage = -1;
		int startPageIdNumber = -1;
		for (Page page: document.getPages().getPage()) {
			String pageIdNumStr = page.getIdentifier().replaceAll("PG","");
			// The page number is taken from the last eight characters of the file name, with
			// ".tif" removed. For example, "batch_0003.tif" gives "0003", which is 3.
			String pageNumStr = StringUtils.right(page.getOldFileName(), 8).replaceAll(".tif","");
			int pageNum = Integer.parseInt(pageNumStr);
			// The -1 start value makes the first page set the minimum. Later pages lower it only
			// when their number is smaller or equal.
			if(pageNum <= startPage || startPage == -1)
				startPage = pageNum;
			if(pageNum > endPage)
				endPage = pageNum;
			
			// startPageIdNumber is tracked on a separate axis: the page identifier with "PG"
			// stripped, so "PG2" gives 2. It is not shifted later and is the base used to place AI
			// pages back onto batch pages.
			pageNum = Integer.parseInt(pageIdNumStr);
			if(pageNum <= startPageIdNumber || startPageIdNumber == -1)
				startPageIdNumber = pageNum;
		}
		// Both ends are shifted up by one before being sent. Pages 0003 to 0005 are sent as start
		// 4 and end 6.
		startPage ++;
		endPage ++;
		
		// The path is resolved from the first page's source file and is null when no source file
		// id matches. The upload then fails inside the try below and the error is logged.
		String sourceFilePath = getSourceFilePath(batch,document);
		
	    try {
			String documentContent = "";
			
			LOGGER.info("Going to read HOCR Content: "+hocrFileDirectory);
			// Page texts are joined with a blank line, but only after some text has been
			// collected. Empty leading pages add nothing, while an empty page later on still adds
			// a separator: "A", "", "B" gives "A\n\n\n\nB".
			for (int i = 0; i < document.getPages().getPage().size(); i++) {
				LOGGER.info("Going to read HOCR Content for page "+i);
				Page page = document.getPages().getPage().get(i);
				// This also fills hocrPageMap, which the rule service reuses later so the pages
				// are not parsed again.
				String content = getHocrStringContent(hocrPageMap, page, hocrFileDirectory);
				if(documentContent.length() > 0)
					documentContent += "\n\n";
				documentContent += content;
			}
			LOGGER.info("HOCR Content "+documentContent);
			LOGGER.info("Going to get extraction rules");
			JSONObject autoKVRulesObject = getTFIDFAutoKvRules(document.getType(),sourceFilePath,startPage,endPage, documentContent, autoKVFieldsToExtract, filterFieldValues, webServiceCredentials);
			// A missing FILE_ID field is reported through the catch below, and no other field of
			// this document is filled. The doc_id from the rules response is written first and is
			// also passed to the AI call.
			DocField fileField = dlfMap.get("FILE_ID");
			if(fileField == null)
				throw new Exception("FILE_ID is missing in batch class");
			fileField.setValue(autoKVRulesObject.optString("doc_id"));
			JSONArray autoKVRules = autoKVRulesObject.optJSONArray("rules");
			// A non-empty rule list selects rule-based extraction. An empty one falls back to the
			// AI endpoint.
			if(autoKVRules.length() != 0) {
				populateValuesWithRules(document, autoKVDLFs, forceReviewThreshold, overwriteMode,
						overwriteConfidenceThreshold, hocrFileDirectory, autoKVRules, filterFieldValues, dlfMap,
						hocrPageMap, valuePatternMatchPageMap);
			} else {
				LOGGER.info("Going to get AI fields");

				JSONObject aiFields = getAIFieldsWithCoords(sourceFilePath, startPage, endPage, webServiceCredentials, documentContent, filterFieldValues, autoKVRulesObject.optString("doc_id"));
				
				// startPageIdNumber, not the file-name page, is passed here as the base for the AI
				// page offsets.
				populateAIExtractedValues(autoKVDLFs, filterDLFs, overwriteMode, overwriteConfidenceThreshold, dlfMap, aiFields, startPageIdNumber);

			}
		} catch (Exception e) {
			// Any failure in this document ends up here and is logged. Values already written
			// before the failure, such as FILE_ID, stay in place.
			LOGGER.error(e, "An exception was encountered in the Auto KV Extraction Plugin while getting extraction rules, the error was: " +
					e.getMessage());
			e.printStackTrace();
		}
	}

	private void populateValuesWithRules(Document document, List<String> autoKVDLFs, int forceReviewThreshold,
			String overwriteMode, float overwriteConfidenceThreshold, String hocrFileDirectory, JSONArray autoKVRules,
			List<String> filterFieldValues, Map<String, DocField> dlfMap,
			Map<String, org.jdom.Document> hocrPageMap,
			Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap) {
		// All configured fields are walked, not just the list sent to the service. A field is
		// skipped when the overwrite check now refuses it.
		for(String autoKVField: autoKVDLFs ) {
			LOGGER.info("Working on the field: "+autoKVField);
			DocField docField = dlfMap.get(autoKVField);
			if (isOverwriteRequired(docField, overwriteMode, overwriteConfidenceThreshold)) {
				// Each field receives only its own rules, and the best match is computed from them
				// against the cached HOCR pages.
				JSONArray fieldRules = filterFieldRules(autoKVRules, autoKVField);
				HocrMatch highestMatch = fellowAutoKVRuleService.extractValue(document, hocrFileDirectory, autoKVField,
						filterFieldValues, fieldRules, valuePatternMatchPageMap, hocrPageMap);
				// A score of zero or less means no rule matched, and the field is left unchanged.
				if (highestMatch.getMatchScore() > 0) {
					LOGGER.error("Match with score: "+highestMatch.getMatchScore()+" used from Rule ID: "+highestMatch.getRuleID());
					updateDocFieldWithHOCRMatchContent(docField,highestMatch, forceReviewThreshold);
					LOGGER.error(autoKVField+" before extracttop3"+amountFieldsSet.contains(autoKVField));
					// Alternates are not de-duplicated among themselves, and they are appended to
					// any alternates the field already holds.
					if(amountFieldsSet.contains(autoKVField)) { 
						List<HocrMatch> highestMatches = fellowAutoKVRuleService.extractTop3Values(document, hocrFileDirectory, autoKVField, filterFieldValues, fieldRules, valuePatternMatchPageMap, hocrPageMap);
						for(HocrMatch nextMatch: highestMatches) {
							LOGGER.error(nextMatch.getMatchedString() + " score "+nextMatch.getMatchScore());
							if(nextMatch.getMatchScore() > 0) {
								LOGGER.info("next match:" + nextMatch.getMatchedString() +":highest match:"+highestMatch.getMatchedString());
								if(!nextMatch.getMatchedString().equalsIgnoreCase(highestMatch.getMatchedString())) {
									updateAlternateValues(docField,nextMatch); // add alternate values
								}
							}
						}
					} else if(extractAlternateFieldsSet.contains(autoKVField)) {
						List<HocrMatch> allMatches = fellowAutoKVRuleService.extractAllValues(document, hocrFileDirectory, autoKVField, fieldRules, valuePatternMatchPageMap, hocrPageMap);
						for(HocrMatch nextMatch: allMatches) {
							if(!nextMatch.getMatchedString().equalsIgnoreCase(highestMatch.getMatchedString())) {
								updateAlternateValues(docField,nextMatch); // add alternate values
							}
						}
					}
					 
				}
			} else {
				LOGGER.info("Overwrite not needed for: "+autoKVField);
			}
		}
	}
	
	private void populateAIExtractedValues(List<String> autoKVDLFs, List<String> filterDLFs, String overwriteMode,
			float overwriteConfidenceThreshold, Map<String, DocField> dlfMap, JSONObject aiFieldsWithCoords, int startPage) {
		
		// These factors apply to every AI coordinate unless a matching filter field below replaces
		// them.
		double xScale = 1.477;
		double yScale = 1.475;
		
		// A filter field recalibrates the scale only when its current value equals the AI value,
		// ignoring spaces and case. The ratio is its first stored coordinate over the AI
		// coordinate. For example, a batch x0 of 300 against an AI x0 of 200 gives xScale 1.5.
		// When several filter fields match, the last one in the list wins. A filter field missing
		// from the document, without a value or without coordinates on either side, or with an AI
		// x0 or y0 of 0, leaves the scale as it is.
		for(String filterDLFName: filterDLFs) {
			DocField docField = dlfMap.get(filterDLFName);
			JSONObject aiField = aiFieldsWithCoords.optJSONObject(filterDLFName);
			// Spaces are removed from both values before the case-insensitive comparison, so "DE
			// 123" matches "de123".
			if(null != docField && StringUtils.isNotEmpty(docField.getValue()) && aiField != null && aiField.optString("value").replaceAll(" ", "").equalsIgnoreCase(docField.getValue().replaceAll(" ", ""))) {
				JSONObject coords = aiField.optJSONObject("coords");
				Field.CoordinatesList coordsList = docField.getCoordinatesList();
				if(null == coords || coords.optDouble("x0", 0) == 0 || coords.optDouble("y0", 0) == 0
						|| null == coordsList || coordsList.getCoordinates().isEmpty()) {
					continue;
				}
				List<Coordinates> listOfCoords = coordsList.getCoordinates();
				Coordinates coordsObj = listOfCoords.get(0);
				// Only the first stored coordinate of the batch field is used, and its x0 and y0
				// alone set both factors.
				xScale = coordsObj.getX0().doubleValue() / Double.parseDouble(coords.optString("x0"));
				yScale = coordsObj.getY0().doubleValue() / Double.parseDouble(coords.optString("y0"));
				LOGGER.info(xScale+" xScale, yScale " + yScale);
			}
			
		}
		
		for(String autoKVField: autoKVDLFs ) {
			LOGGER.info("Working on the field: "+autoKVField);
			DocField docField = dlfMap.get(autoKVField);
			if (isOverwriteRequired(docField, overwriteMode, overwriteConfidenceThreshold)) {
				// AI values fill only fields of the document that are still empty, even when the
				// overwrite mode would allow replacing a filled value.
				if(null != docField && docField.getValue().length() == 0) {
					JSONObject aiField = aiFieldsWithCoords.optJSONObject(autoKVField);
					if(aiField != null) {
						docField.setValue(aiField.optString("value"));
						LOGGER.info("Working on the AI Field "+autoKVField+" "+aiField.toString());
						if(aiField.optJSONObject("coords") != null)
							docField.setCoordinatesList(FieldUtils.getCoordinatesListFromJSON(aiField, xScale, yScale));
						// A page value that is not an integer throws NumberFormatException.
						// processDocument catches it, and fields later in the list stay unfilled.
						if(aiField.optString("page").length() > 0) {
							// The AI page is an offset from the document's first page. With
							// startPageIdNumber 2 and AI page 1, the field page becomes "PG3".
							docField.setPage("PG"+(startPage + Integer.parseInt(aiField.optString("page"))));
						}
						// Confidence is rounded to the nearest whole number. For example, "87.6"
						// becomes 88.0.
						if(aiField.has("confidence")) {
							docField.setConfidence(Math.round(Double.parseDouble(aiField.optString("confidence"))) / 1.0f);
						}
						// The extraction name marks the value as coming from the AI endpoint
						// rather than from a rule.
						docField.setExtractionName(EnumConstants.AI_EXTRACTION_LABEL.getStringValue());
					}
				}
			} else {
				LOGGER.info("Overwrite not needed for: "+autoKVField);
			}
		}
	}
	
	/**
	 * This method returns the Filter DL Field value
	 * 
	 * @param dlfMap
	 *            document level fields by name
	 * @param filterDLFName
	 * @return Filter Field Value
	 */
	private String getFilterDLFValue(Map<String, DocField> dlfMap, String filterDLFName) {
		// The lookup is skipped for a null or empty name. Otherwise the helper falls back to the
		// empty-string constant when the field is missing.
		String filterFieldValue = EnumConstants.EMPTY_STRING.getStringValue();
		if (null != filterDLFName && !filterDLFName.isEmpty()) {
			filterFieldValue = BatchHelper.getDocFieldValueByFieldName(dlfMap, filterDLFName, EnumConstants.EMPTY_STRING.getStringValue());
		}
		return filterFieldValue;
	}

	/**
	 * This method returns the Source File path 
	 * @param batch
	 * @param document
	 * @return
	 */
	private String getSourceFilePath(Batch batch, Document document) {
		// Only the first page's source file is used, so a document spanning several source files
		// is uploaded as its first file. A document without pages throws IndexOutOfBoundsException
		// here.
		String sourceFileID = document.getPages().getPage().get(0).getSourceFileID();
		return getSourceFilePath(batch, sourceFileID);
	}
	
	/**
	 * This method returns the Source File path 
	 * @param batch
	 * @param fileID
	 * @return
	 */
	private String getSourceFilePath(Batch batch, String fileID) {
		// The file is expected under "_backup" in the batch folder. For example, folder "/b/BI1"
		// and file "a.pdf" give "/b/BI1/_backup/a.pdf" with a "/" separator.
		String sourceFileDirectory = batch.getUNCFolderPath() + File.separator + "_backup";
		List<SourceFile> sourceFiles = batch.getSourceFiles().getSourceFile();
		for (SourceFile sourceFile: sourceFiles) {
			String id = sourceFile.getId();
			if (id.equals(fileID)) {
				return sourceFileDirectory + File.separator +sourceFile.getSourceFileName();
			}
		}
		// Null means no source file of the batch has the given id.
		return null;
	}
	
	/**
	 * An empty value always allows overwriting. Mode ALL allows it in every case. Mode THRESHOLD
	 * allows it only when the stored confidence is strictly below the threshold: with threshold
	 * 80, a confidence of 75 qualifies but 80 does not. Any other mode keeps non-empty values.
	 */
	private boolean isOverwriteRequired(DocField docField, String overwriteMode, float overwriteConfidenceThreshold) {
		boolean isOverwriteRequired = Boolean.FALSE;
		
		String dlfValue = BatchHelper.getDocFieldValue(docField, EnumConstants.EMPTY_STRING.getStringValue());
		
		LOGGER.debug("overwriteMode=", overwriteMode, ", dlfValue=", dlfValue);
		if (overwriteMode.equals(OverwriteMode.ALL.toString()) || dlfValue.isEmpty()) {
			isOverwriteRequired = Boolean.TRUE;
		} else if (overwriteMode.equals(OverwriteMode.THRESHOLD.toString())) {
			float dlfConfidence = docField.getConfidence();
			LOGGER.info("overwriteConfidenceThreshold=", overwriteConfidenceThreshold, ", dlfConfidence=", dlfConfidence);
			if (dlfConfidence < overwriteConfidenceThreshold) {
				isOverwriteRequired = Boolean.TRUE;
			}
		}
		
		return isOverwriteRequired;
	}
	
	/**
	 * The value, coordinates, page and confidence are replaced together, so they always describe
	 * the same match. The extraction name records the rule id.
	 */
	private void updateDocFieldWithHOCRMatchContent(DocField docField, HocrMatch hocrMatch, int forceReviewThreshold) {

		if (null == docField) {
			return;
		}
		docField.setValue(hocrMatch.getMatchedString());
		docField.setCoordinatesList(hocrMatch.getCoordinatesList());
		docField.setPage(hocrMatch.getPage());

		docField.setConfidence(hocrMatch.getMatchScore());
		docField.setExtractionName(EnumConstants.AUTO_KV_EXTRACTION_RULE_NAME.getStringValue() +
				":"  + hocrMatch.getRuleID());
		// The force-review flag is only ever set here, never cleared. For example, a score of 60
		// with a threshold of 70 sets it.
		if(hocrMatch.getMatchScore() < forceReviewThreshold)
			docField.setForceReview(true);

	}

	/**
	 * Each call appends one alternate and creates the alternates container on first use.
	 */
	private void updateAlternateValues(DocField docField, HocrMatch hocrMatch) {

		if (null == docField) {
			return;
		}
		Field alternateField = new Field();
		alternateField.setValue(hocrMatch.getMatchedString());
		alternateField.setCoordinatesList(hocrMatch.getCoordinatesList());
		alternateField.setPage(hocrMatch.getPage());

		alternateField.setConfidence(hocrMatch.getMatchScore());
		alternateField.setExtractionName(EnumConstants.AUTO_KV_EXTRACTION_RULE_NAME.getStringValue() +
				":"  + hocrMatch.getRuleID());
		DocField.AlternateValues alternateValues = docField.getAlternateValues();
		if(alternateValues == null)
			alternateValues = new DocField.AlternateValues();
		alternateValues.getAlternateValue().add(alternateField);
		docField.setAlternateValues(alternateValues);

	}

	/**
	 * The AI alternate carries only the value and the AI label, with no coordinates, page or
	 * confidence.
	 */
	private void updateAIAlternateValue(DocField docField, String value) {

		Field alternateField = new Field();
		alternateField.setValue(value);
		alternateField.setExtractionName(EnumConstants.AI_EXTRACTION_LABEL.getStringValue());
		DocField.AlternateValues alternateValues = docField.getAlternateValues();
		if(alternateValues == null)
			alternateValues = new DocField.AlternateValues();
		alternateValues.getAlternateValue().add(alternateField);
		docField.setAlternateValues(alternateValues);

	}
	
	/**
	 * @return the fellowAutoKVRuleService
	 */
	public AutoKVRuleService getFellowAutoKVRuleService() {
		return fellowAutoKVRuleService;
	}

	/**
	 * @param fellowAutoKVRuleService the fellowAutoKVRuleService to set
	 */
	public void setFellowAutoKVRuleService(AutoKVRuleService fellowAutoKVRuleService) {
		this.fellowAutoKVRuleService = fellowAutoKVRuleService;
	}
	
	/**
	 * This function uploads the source file for rules extraction
	 * 
	 * @param docType
	 * @param sourceFile
	 * @return
	 * @throws Exception 
	 */
	private JSONObject getTFIDFAutoKvRules(String docType, String sourceFile, int startPage, int endPage,
			String hocrContent, List<String> autoKVFields, List<String> filterFieldValues, WebServiceCredentials webServiceCredentials) throws Exception {
		LOGGER.info("Going to pull rules for  ", autoKVFields,"with filter value ",StringUtils.join(filterFieldValues));

		// Lists are sent as their bracket-stripped string form. For example, ["INV1", "ACME"]
		// becomes "INV1, ACME", and the field list is sent the same way.
		File file = new File(sourceFile);
	      HashMap<String, String> params = new HashMap<String,String>();
	      params.put("filter_values",StringUtils.join(filterFieldValues).replace("[", "").replace("]", ""));
	      params.put("gfields",StringUtils.join(autoKVFields).replace("[", "").replace("]", ""));
	      params.put("hocr_content",hocrContent);
	      params.put("ignore_tfidf","1");
	      params.put("start_page",""+startPage);
	      params.put("end_page",""+endPage);
	      // A failed upload or an answer that is not JSON is logged and thrown on to
	      // processDocument.
	      try {
	    	  	String url = webServiceCredentials.getServiceURL();
				String response = WebServiceHelper.sendFile(url,webServiceCredentials.getServiceKey(),file,params);
				LOGGER.info(response);
				LOGGER.info("File ", sourceFile, "uploaded successfully.");
				// A failed upload or an answer that is not JSON is logged and thrown on to the
				// caller.
				return new JSONObject(response);
				
	      } catch (Exception e) {
	    	  	LOGGER.error("An exception was encountered gettting rules for source files, "+sourceFile+": "+e.getMessage());
				e.printStackTrace();
				throw e;
	      }
	}

	private JSONObject getAIFields(String sourceFile, int startPage, int endPage,
			WebServiceCredentials webServiceCredentials, String hocrContent, List<String> filterFieldValues)
			throws Exception { 
		// This call uses the "get_ai_fields" endpoint and a fixed confidence of 0.4. Unlike the
		// other two calls, it returns null on any failure instead of throwing.
		LOGGER.info("Going to get AI Fields with filter value ",StringUtils.join(filterFieldValues));

		File file = new File(sourceFile);
	      HashMap<String, String> params = new HashMap<String,String>();
	      params.put("filter_values",StringUtils.join(filterFieldValues).replace("[", "").replace("]", ""));
	      params.put("confidence","0.4");
	      params.put("hocr_content",hocrContent);
	      params.put("start_page",""+startPage);
	      params.put("end_page",""+endPage);
	      try {
	    	  	String url = webServiceCredentials.getServiceURL();
				String response = WebServiceHelper.sendFile(url.replaceAll("get_tfidf_rules", "get_ai_fields"),webServiceCredentials.getServiceKey(),file,params);
				LOGGER.info(response);
				LOGGER.info("File ", sourceFile, "uploaded successfully.");
				return new JSONObject(response);
				
	      } catch (Exception e) {
	    	  	LOGGER.error("An exception was encountered gettting rules for source files, "+sourceFile+": "+e.getMessage());
				e.printStackTrace();
	      }
	      return null;
	}
	
	private JSONObject getAIFieldsWithCoords(String sourceFile, int startPage, int endPage,
			WebServiceCredentials webServiceCredentials, String hocrContent, List<String> filterFieldValues, String docId)
			throws Exception { 
		LOGGER.info("Going to get AI Fields (Coords) with filter value ",StringUtils.join(filterFieldValues));

		File file = new File(sourceFile);
	      HashMap<String, String> params = new HashMap<String,String>();
	      // This is the same request as the AI fields call, plus the doc_id returned by the rules
	      // call.
	      params.put("filter_values",StringUtils.join(filterFieldValues).replace("[", "").replace("]", ""));
	      params.put("confidence","0.4");
	      params.put("hocr_content",hocrContent);
	      params.put("start_page",""+startPage);
	      params.put("end_page",""+endPage);
	      params.put("doc_id",docId);
	      try {
	    	  	String url = webServiceCredentials.getServiceURL();
				// The endpoint is derived by replacing "get_tfidf_rules" in the configured URL. If
				// the URL lacks that text, the rules URL itself is called.
				String response = WebServiceHelper.sendFile(url.replaceAll("get_tfidf_rules", "get_ai_fields_with_coordinates"),webServiceCredentials.getServiceKey(),file,params);
				LOGGER.info(response);
				LOGGER.info("File ", sourceFile, "uploaded successfully.");
				LOGGER.error("Response for  AI Fields ",": ",response);
				return new JSONObject(response);
				
	      } catch (Exception e) {
	    	  	LOGGER.error("An exception was encountered gettting rules for source files, "+sourceFile+": "+e.getMessage());
				e.printStackTrace();
				throw e;
	      }
	}
	
	// keeps only the rules whose dlfName matches the given field
	private JSONArray filterFieldRules(JSONArray autoKVRules, String fieldName) {
		// Rule order is kept. A rule without dlfName matches only an empty field name, and an
		// element that is not a JSON object throws ClassCastException.
		JSONArray filteredRules = new JSONArray();
		for(int i=0;i < autoKVRules.length();i++) {
			JSONObject obj = (JSONObject) autoKVRules.get(i);
			String ruleFieldName = obj.optString("dlfName", "");
			if(ruleFieldName.equals(fieldName))
				filteredRules.put(obj);
		}
		return filteredRules;
	}

	/**
	 * Function to read HOCR File as a file and store it in a map for lookup during extraction.
	 * The map is used to prevent re-processing of the file again and again when multiple auto kv
	 * fields are processed. If a page is processed in case of autokv extraction for one field then the 
	 * result is stored for later use in case same page is processed again.
	 * 
	 * @param hocrPageMap
	 * @param page
	 * @param hocrFileDirectory 
	 * @return
	 */
	private org.jdom.Document getHocrDoc(Map<String, org.jdom.Document> hocrPageMap, Page page, String hocrFileDirectory) {
		
		org.jdom.Document hocrDoc = null;
		String hocrFilePath = null;
		try {
			// An entry is cached only after the read returns. A read that throws leaves no entry,
			// so the next call retries, while a null result is cached and never reloaded.
			if(!hocrPageMap.containsKey(page.getIdentifier()) ) {
				hocrFilePath = hocrFileDirectory + File.separator + page.getHocrFileName();
				//to get the HOCR content, load the XML
				hocrDoc = de.talnovik.fellowkv2extractplugin.utils.StringUtils.readXml(hocrFilePath);
				hocrPageMap.put(page.getIdentifier(), hocrDoc);
			}
			hocrDoc = hocrPageMap.get(page.getIdentifier());
		} catch (Exception exp) {
			// On failure, null is returned and callers treat the page as having no text.
			LOGGER.error("Error getting HOCR file at ", hocrFilePath); 
		}
		return hocrDoc;
	}
	
	
	/**
	 * Fetch the HOCR content we have for the document.
	 * 
	 * @param hocrPageMap
	 * @param page
	 * @param hocrFileDirectory 
	 * @return
	 */
	public String getHocrStringContent(Map<String, org.jdom.Document> hocrPageMap, Page page, String hocrFileDirectory) {
		
		//get HOCR file location, and read it as xml
		org.jdom.Document hocrDoc = getHocrDoc(hocrPageMap, page, hocrFileDirectory);
		
		try {
			// The content node is located with the XPath held in the constants enum.
			Element hocrContent = null == hocrDoc ? null : (Element) XPath.selectSingleNode(hocrDoc,
					EnumConstants.HOCR_CONTENT_XPATH.getStringValue());
			// The text of the HOCR content node is returned. When the HOCR file did not load, has
			// no content node or the XPath fails to evaluate, an empty string is returned instead.
			return null == hocrContent ? "" : hocrContent.getText();
		} catch(JDOMException jdomException) {
			LOGGER.error("HOCR File appears to be faulty (missing HOCR Content Block) skipping processing");
			return "";
		}
	}

}
