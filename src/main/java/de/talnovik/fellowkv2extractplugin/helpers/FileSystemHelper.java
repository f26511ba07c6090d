package de.talnovik.fellowkv2extractplugin.helpers;

import com.ephesoft.dcma.util.logger.EphesoftLogger;
import com.ephesoft.dcma.util.logger.ScriptLoggerFactory;

import java.io.File;

/**
 * Package-private filesystem utility.
 */
class FileSystemHelper {

	private static final EphesoftLogger LOGGER = ScriptLoggerFactory.getLogger(FileSystemHelper.class);

	// Get the canonical path of a directory, creating it if it doesn't exist; returns null on failure
	public static String getDirectory(String path) {

		try {
			// Check that the directory exists
			File outputDirectory = new File(path);

			// mkdirs also creates any missing parent directories. Its result is only logged, so a
			// directory that could not be created still has its canonical path returned.
			if ( !outputDirectory.exists() ) {
				// It doesn't exist, so create it
				boolean createdFlag = outputDirectory.mkdirs();
				LOGGER.info("Created New Directory" + createdFlag );
			}

		    // Directory should exist and/ or was just created
		    return outputDirectory.getCanonicalPath();

		} catch (Exception ex) {
			LOGGER.error("*************  Unable to get file, the error was: " + ex.getMessage());
		}
		
		// null is returned only when building the File or resolving the canonical path throws.
		return null;
	}
}
