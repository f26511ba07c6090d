/*
 * SQL and JDBC settings for a SQLite rules database: a URL template filled with the database file
 * path, a check that the rules table exists, and the rule query.
 */
package de.talnovik.fellowkv2extractplugin.constants;

public interface DatabaseConstants {

	final static String RULES_DATA_URL_TEMPLATE = "jdbc:sqlite:%1$s";
	final static String RULES_DATA_DRIVER = "org.sqlite.JDBC";
	final static int DB_LOGIN_TIMEOUT = 2;
	final static String RULES_DATA_TABLE_EXISTS_SQL = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='rules';";
	/**
	 * Binds docType, dlfName and filterID and returns the highest-weight rules first.
	 */
	final static String RULE_SELECTION_SQL = "SELECT id, page, valuePattern, coordsY0, coordsY1, coordsX0, coordsX1, patternLeft, patternRight, patternAbove, patternBelow, ruleweight FROM rules WHERE docType = ? AND dlfName = ? AND filterID = ? ORDER BY ruleWeight DESC;";
	
}
