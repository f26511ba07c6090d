/*
 * Holds the plugin's property keys, mode texts, HOCR names and XPaths, regex fragments and
 * alignment scores as constants. Each constant carries either a string or an int value, depending
 * on which constructor built it.
 */
package de.talnovik.fellowkv2extractplugin.constants;

public enum EnumConstants {


	PLUGIN_NAME("FELLOW_KV2_EXTRACT"),

	CURRENT_VERSION("1.0.11"),
	
	/**
	 * Property keys: these values are the names used to look settings up in the plugin properties
	 * map.
	 */
	PLUGIN_ENABLED("fellowkv2ext.enabled"),
	AUTO_KV_DLF_LIST("fellowkv2ext.dlf.list"),
	OVERWRITE_MODE("fellowkv2ext.overwrite.mode"),
	OVERWRITE_CONFIDENCE("fellowkv2ext.overwrite.confidence"),
	FORCEREVIEW_THRESHOLD("fellowkv2ext.forcereview.threshold"),
	RULES_FILTER_DLF("fellowkv2ext.filter.dlf"),
	
	// DB
	RULES_DB_PATH("fellowkv2ext.rulesdb.path"),
	SERVICE_URL("fellowkv2ext.serviceurl"),
	SERVICE_KEY("fellowkv2ext.apikey"),
	
	// AutoKV Mode Constants
	OVERWRITE_MODE_ALL_VALUE("Always Overwrite Populated DLFs"),
	OVERWRITE_MODE_THRESHOLD_VALUE("Overwrite Populated DLFs With Confidence Below Threshold"),
	
	PLUGIN_ENABLED_TRUE_VALUE("True"),
	
	// Default Constants
	DEFAULT_RULES_DB_PATH("auto_kv_extraction/auto_kv_rules.db"),
	
	// HOCR Coordinates
	VALUE("Value"),
	Y1("y1"),
	X1("x1"),
	Y0("y0"),
	X0("x0"),
	COORDINATES("Coordinates"),
	SPAN("Span"),
	
	// HOCR File / DOM XPaths
	HOCR_CONTENT_XPATH("/HocrPages/HocrPage/HocrContent"),
	HOCR_SPANS_XPATH("/HocrPages/HocrPage/Spans"),
	HOCR_SPANS_SPAN_XPATH("/HocrPages/HocrPage/Spans/Span"),
	
	// Exception Error Messages
	INCORRECT_PAGE_INFORMATION("Page information not correct for the auto kv rule"),
	FAULTY_HOCR_CONTENT_BLOCK_MISSING("Error reading HOCR file"),
	
	// Regex's
	LINE_START_REGEX("(?<=\\s|^)"),
	LINE_END_REGEX("(?=\\s|$)"),
	/**
	 * Matches text made only of digits and the characters . , : and ', such as 1.234,56.
	 */
	NUMERIC_AND_AMOUNT_SEPARATORS_REGEX("^[\\d\\.\\,\\:\\']*$"),
	/**
	 * Matches a run of currency codes or symbols, each optionally in parentheses, such as (EUR) or
	 * $.
	 */
	CURRENCY_REGEX("^(\\(?(USD|EUR|GBP|PKR|€|\\$|£)\\)?)*$"),
	
	// Alignment Scores
	MATCH_SCORE_20(20),
	MATCH_SCORE_50(50),
	MATCH_SCORE_75(75),
	MATCH_SCORE_85(85),
	MATCH_SCORE_90(90),
	MATCH_SCORE_100(100),
	
	AUTO_KV_EXTRACTION_RULE_NAME("Auto KV Rule ID"),
	AI_EXTRACTION_LABEL("AI Extraction"),
	
	TRUE("TRUE"),
	FALSE("FALSE"),

	EMPTY_STRING(""),
	WHITE_SPACE(" "),
	ZERO_STRING("0");

	private final String stringValue;
	private final int intValue;

	/**
	 * String constants report 0 from getIntValue.
	 */
	private EnumConstants(final String value) {
		stringValue = value;
		intValue = 0;
	}

	private EnumConstants(final int value) {
		intValue = value;
		stringValue = "";
	}

	public String getStringValue() {
		return stringValue;
	}

	public int getIntValue() {
		return intValue;
	}
}
