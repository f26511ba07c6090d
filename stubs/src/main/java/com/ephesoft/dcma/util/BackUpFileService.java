// Stand-in for the document-capture host's batch backup: it only logs the call.
package com.ephesoft.dcma.util;

import com.ephesoft.dcma.util.logger.EphesoftLogger;
import com.ephesoft.dcma.util.logger.ScriptLoggerFactory;

public class BackUpFileService {

	private static final EphesoftLogger LOGGER = ScriptLoggerFactory.getLogger(BackUpFileService.class);

	public static void backUpBatch(String batchInstanceIdentifier) {
		LOGGER.info("Backing up batch ", batchInstanceIdentifier);
	}
}
