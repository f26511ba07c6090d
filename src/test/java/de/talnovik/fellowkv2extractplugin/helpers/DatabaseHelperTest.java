/*
 * Runs DatabaseHelper against small SQLite files built per test, and PropertiesHelpers'
 * rules-database path against a fixed base folder. A database opens only when it has a rules
 * table. Rule rows come back as string arrays filtered by docType, field name and filter ID,
 * highest ruleWeight first.
 */
package de.talnovik.fellowkv2extractplugin.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ephesoft.dcma.batch.service.BatchSchemaService;

import de.talnovik.fellowkv2extractplugin.constants.DatabaseConstants;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DatabaseHelperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Runs each statement in a new SQLite file. Try-with-resources closes the connection before
	 * the file is handed to the code under test.
	 */
	private File database(String... statements) throws Exception {
		File file = folder.newFile();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
				Statement statement = connection.createStatement()) {
			for (String sql : statements) {
				statement.execute(sql);
			}
		}
		return file;
	}

	@Test
	public void rulesDatabaseOpensOnlyWithARulesTableAndAnswersParameterisedQueries() throws Exception {
		// SQLite accepts columns without types, so the column order here alone decides what each
		// row index means.
		File rules = database("CREATE TABLE rules (id, docType, dlfName, filterID, page, valuePattern, coordsY0, coordsY1,"
				+ " coordsX0, coordsX1, patternLeft, patternRight, patternAbove, patternBelow, ruleWeight)",
				"INSERT INTO rules VALUES ('1', 'Invoice', 'TOTAL_AMOUNT', '10001', 0, 'x', 1, 2, 3, 4, '', '', '', '', 2)",
				"INSERT INTO rules VALUES ('2', 'Invoice', 'TOTAL_AMOUNT', '10001', 0, 'y', 1, 2, 3, 4, '', '', '', '', 5)",
				"INSERT INTO rules VALUES ('3', 'Invoice', 'TOTAL_AMOUNT', '20002', 0, 'z', 1, 2, 3, 4, '', '', '', '', 9)");

		try (Connection connection = DatabaseHelper.connectToRulesDatabase(rules.getPath(), "BC1")) {
			assertNotNull(connection);
			List<String[]> rows = DatabaseHelper.getRecordSetAsArrayList(connection, DatabaseConstants.RULE_SELECTION_SQL,
					new String[] { "Invoice", "TOTAL_AMOUNT", "10001" });
			// Rule 3 belongs to filter 20002 and is left out. Rule 2, weight 5, comes before rule
			// 1, weight 2. Index 2 holds the valuePattern and index 11 the weight, both as
			// strings.
			assertEquals(2, rows.size());
			assertEquals("2", rows.get(0)[0]);
			assertEquals("y", rows.get(0)[2]);
			assertEquals("5", rows.get(0)[11]);
			assertEquals("1", rows.get(1)[0]);
		}
		// Both a file without a rules table and a missing file give null instead of an exception.
		assertNull(DatabaseHelper.connectToRulesDatabase(database("CREATE TABLE other (id)").getPath(), "BC1"));
		assertNull(DatabaseHelper.connectToRulesDatabase(new File(folder.getRoot(), "missing.db").getPath(), "BC1"));
	}

	@Test
	public void rulesDatabasePathKeepsAnAbsolutePathAndResolvesARelativeOne() {
		// The second argument acts as the batch class base folder for resolving relative paths.
		BatchSchemaService batchSchemaService = new BatchSchemaService("local", "base");
		String absolute = new File(folder.getRoot(), "rules.db").getAbsolutePath();

		assertEquals(absolute, PropertiesHelpers.getRulesDBPath(absolute, "BC1", batchSchemaService));
		// new File builds the expected path with the platform's separator: base/BC1 plus the
		// relative path.
		assertEquals(new File("base/BC1/auto_kv_extraction/auto_kv_rules.db").getPath(),
				PropertiesHelpers.getRulesDBPath("auto_kv_extraction/auto_kv_rules.db", "BC1", batchSchemaService));
	}
}
