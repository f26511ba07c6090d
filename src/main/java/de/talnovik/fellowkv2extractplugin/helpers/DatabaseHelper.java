package de.talnovik.fellowkv2extractplugin.helpers;

import com.ephesoft.dcma.util.logger.EphesoftLogger;
import com.ephesoft.dcma.util.logger.ScriptLoggerFactory;

import de.talnovik.fellowkv2extractplugin.constants.DatabaseConstants;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * SQLite access for the Auto KV rules database. Failures are logged and turned into null or empty
 * results rather than thrown.
 */
public class DatabaseHelper {

	private static final EphesoftLogger LOGGER = ScriptLoggerFactory.getLogger(DatabaseHelper.class);

	// Database Connection Helper
	// Returns a connection to the Rules Database, or null if the database or its rules table doesn't exist
	public static synchronized Connection connectToRulesDatabase(String rulesDatabasePath, String batchClassID) {
		Connection connection = null;

		try {
			// Builds a JDBC SQLite URL from the path. For example, the path rules.db gives
			// jdbc:sqlite:rules.db.
			String rulesURL = String.format(DatabaseConstants.RULES_DATA_URL_TEMPLATE, rulesDatabasePath);

			// Check if Rules Database exists, return null if not as it's not an error state

			// No validation done to check that the File is, in fact, a database

			if (Files.exists(Paths.get(rulesDatabasePath))) {

				// Connect to the Rules Database
				connection = dbConnect(rulesURL);

				// Check that the Rules Table exists in the Database, close the connection and return null if not

				ArrayList<String[]> tableCheckResult = getRecordSetAsArrayList(connection,
						DatabaseConstants.RULES_DATA_TABLE_EXISTS_SQL, null);

				// The count query returns exactly one row with one column, so element [0][0] is
				// the table count as text. "1" means the rules table is present. A query that
				// failed returns no row, and the table counts as missing.
				if (!tableCheckResult.isEmpty() && tableCheckResult.get(0)[0].equals("1")) {					
					return connection;
				}  else {
					LOGGER.info("Auto KV Rules database rules table does not exist, skipping Auto KV Extraction for Batch Class ID: " + batchClassID);
					
					// Close off the database connection
				    try { 
				        // dbConnect returns null when it fails, so the null guard is needed before
				        // closing.
				        if (null != connection) {
				            connection.close(); 
				        }
				        
				    } catch (SQLException e) {
				        LOGGER.warn(e, "Couldn't close sqlite connection");
				    }
					
					return null;
				}
		
			} else {
				LOGGER.info("Auto KV Rules database does not exist, skipping Auto KV extraction for Batch Class ID: " + batchClassID);
				
				return null;
			}

		} catch (Exception exception) {
			// If we're here something's gone horribly wrong
			LOGGER.error("Error encountered whilst getting the Auto KV Database : " + exception.getMessage());
		}

		// This point is only reached through the catch block, before any connection is opened,
		// so null is returned.
		return connection;
	}

	// Connect to the Rules Database, return a valid connection or null if it fails
	private static Connection dbConnect(String connectionString) {
		Connection connection = null;

		try {
			LOGGER.info("************ CONNECTING TO " + connectionString);
			// Loads the SQLite driver class so that DriverManager can resolve the jdbc:sqlite URL.
			Class.forName(DatabaseConstants.RULES_DATA_DRIVER).newInstance();
			// Sets a 2-second login timeout. This is a DriverManager-wide setting, so it affects
			// every later getConnection call in the JVM.
			DriverManager.setLoginTimeout(DatabaseConstants.DB_LOGIN_TIMEOUT);
			connection = DriverManager.getConnection(connectionString);
			LOGGER.info("************ Connected to: " + connectionString);
			return connection;
		} catch (Exception exception) {
			// The connection attempt failed
			LOGGER.error(
					"************ Failed whilst attempting to connect to: " + connectionString + " with error: " + exception.getMessage());
			exception.printStackTrace();
		}
		return null;
	}

	// Little helper method to get a Result Set returned in a more friendly ArrayList format
	public static ArrayList<String[]> getRecordSetAsArrayList(Connection dbConnection, String sqlStatement,
			String[] queryParams) {

		ResultSet resultSet = null;

		// Check that we have a valid dbConnection
		if (null == dbConnection) {
			// A null connection gives an empty list rather than null. This lets callers index or
			// iterate over the result without a null check.
			LOGGER.error("*************  Unable to connect to the Database, returning empty array");
			return new ArrayList<String[]>();
		}
		
		// Create the Arraylist that will be returned
		ArrayList<String[]> resultSetArrayList = new ArrayList<String[]>();

		// The statement is opened with try-with-resources, so it is closed even when the query
		// fails. The ResultSet is closed separately in the finally block.
		try (PreparedStatement statement = dbConnection.prepareStatement(sqlStatement, ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY)) {

			// Set the parameters in the Prepared Statement if required
			if (null != queryParams) {
				for (int i=0; i < queryParams.length; i++) {
					// Prepared statement parameters are 1-based, so queryParams[0] binds to the
					// first ?.
					statement.setString((i+1), queryParams[i]);
				}
			}

			// Execute the Query
		    resultSet = statement.executeQuery();

		    // Process and return the Result Set
		    ResultSetMetaData meta = resultSet.getMetaData();

		    // Add records to the ArrayList, looping through the cols and rows
		    int colCount = meta.getColumnCount();

		    // Each row becomes a String[] with one entry per column. A query error leaves only the
		    // rows gathered so far in the list.
		    while (resultSet.next()) {
		        String[] rowData = new String[colCount];

		        for (int col = 1; col <= colCount; col++) {
		        	// JDBC column indexes start at 1, *NOT* zero!
		            rowData[col - 1] = resultSet.getString(col);
		        }
		        
		        resultSetArrayList.add(rowData);
		    }
		} catch (SQLException sqlException) {
			// Couldn't query
			LOGGER.error("*************  Unable to query Database, the error was: " + sqlException.getMessage());
		} finally {
		    // Close the ResultSet if it not null
			if (null != resultSet) {
			    try {
			    	resultSet.close();
			    } catch (Exception ex) {  
			    	// Couldn't Close, we don't care
			    }
			}
		}
		
		return resultSetArrayList;
	}
}
