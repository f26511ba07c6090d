/*
 * Contract for running key-value extraction over one batch instance's documents.
 */
package de.talnovik.fellowkv2extractplugin;

import com.ephesoft.dcma.da.id.BatchInstanceID;

public interface AutoKVExtraction {

	void performAutoKVExtraction(BatchInstanceID batchInstanceID,
			String pluginWorkflow);
}
