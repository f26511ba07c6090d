/*
 * Ephesoft plugin step that runs key-value extraction over the documents of one batch instance.
 * The pre- and post-process hooks each back up the batch, and the pre-process hook first rejects a
 * null ID. performAutoKVExtraction loads the plugin settings into propsMap and stops early if the
 * plugin is disabled or the batch has no documents. Otherwise it resolves the DLF lists,
 * thresholds, HOCR folder and service credentials, and hands everything to the injected
 * AutoKVDocumentService. The three services are injected through setters and must be set before
 * extraction runs.
 */
package de.talnovik.fellowkv2extractplugin;

import com.ephesoft.dcma.batch.schema.Batch;
import com.ephesoft.dcma.batch.schema.Document;
import com.ephesoft.dcma.batch.service.BatchSchemaService;
import com.ephesoft.dcma.core.annotation.PostProcess;
import com.ephesoft.dcma.core.annotation.PreProcess;
import com.ephesoft.dcma.core.component.ICommonConstants;
import com.ephesoft.dcma.da.id.BatchInstanceID;
import com.ephesoft.dcma.da.service.BatchClassPluginConfigService;
import com.ephesoft.dcma.util.BackUpFileService;
import com.ephesoft.dcma.util.logger.EphesoftLogger;
import com.ephesoft.dcma.util.logger.ScriptLoggerFactory;

import de.talnovik.fellowkv2extractplugin.constants.EnumConstants;
import de.talnovik.fellowkv2extractplugin.dao.WebServiceCredentials;
import de.talnovik.fellowkv2extractplugin.helpers.PropertiesHelpers;
import de.talnovik.fellowkv2extractplugin.service.AutoKVDocumentService;
import de.talnovik.fellowkv2extractplugin.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoKVExtractionImpl implements AutoKVExtraction, ICommonConstants {

	private static final EphesoftLogger LOGGER = ScriptLoggerFactory
			.getLogger(AutoKVExtractionImpl.class);
	/**
	 * Must be set before performAutoKVExtraction runs; a null service raises an exception that the
	 * method's catch block only logs.
	 */
	private BatchClassPluginConfigService batchClassPluginConfigService;
	private BatchSchemaService batchSchemaService;
	private AutoKVDocumentService fellowAutoKVDocumentService;
	/**
	 * Shared across calls on this instance: each run passes it to updatePluginProperties and then
	 * reads every setting from it by EnumConstants key.
	 */
	private final Map<String, String> propsMap = new HashMap<>();

	/**
	 * Preprocess.
	 * 
	 * @param batchInstanceID
	 *            the batch instance id
	 * @param pluginWorkflow
	 *            the plugin workflow
	 */
	@PreProcess
	public void preProcess(final BatchInstanceID batchInstanceID,
			final String pluginWorkflow) {
		// Checked before the backup, because getID would otherwise fail on a null ID.
		if (null == batchInstanceID) {
			throw new IllegalArgumentException("Batch Instance ID is null");
		}
		BackUpFileService.backUpBatch(batchInstanceID.getID());
	}

	/**
	 * Postprocess.
	 * 
	 * @param batchInstanceID
	 *            the batch instance ID
	 * @param pluginWorkflow
	 *            the plugin workflow
	 */
	@PostProcess
	public void postProcess(final BatchInstanceID batchInstanceID,
			final String pluginWorkflow) {
		BackUpFileService.backUpBatch(batchInstanceID.getID());
	}

	/**
	 * Perform AutoKV extraction on the documents of the batch.
	 * 
	 * @param batchInstanceID
	 *            BatchInstanceID
	 * @param pluginWorkflow
	 *            String
	 */
	@Override
	public void performAutoKVExtraction(final BatchInstanceID batchInstanceID,
			final String pluginWorkflow) {
		// Any exception, including failures of the injected services, is caught below and only
		// logged, so the caller sees a normal return.
		try {
			long startTime = System.currentTimeMillis();
			LOGGER.info("FellowKV2 Extraction Plugin. Version: "
					+ EnumConstants.CURRENT_VERSION.getStringValue());

			LOGGER.info("Getting Plugin Properties for FellowKV2 Extraction Plugin :: ", pluginWorkflow);

			final String batchID = batchInstanceID.getID();
			// Returns whether the plugin is enabled for this batch; propsMap is passed here and
			// read afterwards for every setting.
			final boolean pluginEnabled = PropertiesHelpers.updatePluginProperties(propsMap, batchID, batchClassPluginConfigService);

			// A disabled plugin returns before the batch is loaded, so nothing in the batch is
			// touched.
			if (!pluginEnabled) {
				LOGGER.info(EnumConstants.PLUGIN_NAME.getStringValue()
						+ " is not enabled");
				return;
			}

			LOGGER.info("Getting Batch Instance Batch for ID: " + batchID);

			final Batch batch = batchSchemaService.getBatch(batchID);

			final List<Document> documents = batch.getDocuments().getDocument();
			// A null or empty document list ends the run early with only a log entry.
			if (null == documents || documents.size() == 0) {
				LOGGER.info("No documents found in Batch Instance: " + batchID
						+ " whilst executing "
						+ EnumConstants.PLUGIN_NAME.getStringValue()
						+ " Plugin");
				return;
			}
			final String batchClassID = batch.getBatchClassIdentifier();

			// The DLF lists come from pipe-separated properties, or from files whose relative paths
			// are resolved against the batch class folder.
			final List<String> autoKVDLFs = PropertiesHelpers.getEnabledDLFList(propsMap.get(EnumConstants.AUTO_KV_DLF_LIST.getStringValue()), batchClassID, batchSchemaService);
			final List<String> filterDLFs = PropertiesHelpers.getEnabledDLFList(propsMap.get(EnumConstants.RULES_FILTER_DLF.getStringValue()), batchClassID, batchSchemaService);
			
			// Numeric settings are parsed from text through StringUtils, so blank or malformed
			// values behave however getTextAsInt and getTextAsFloat treat them.
			final int forceReviewThreshold = StringUtils.getTextAsInt(propsMap.get(EnumConstants.FORCEREVIEW_THRESHOLD.getStringValue()));
			// The overwrite mode stays the raw property text; it is not converted to OverwriteMode
			// here.
			final String overwriteMode = propsMap.get(EnumConstants.OVERWRITE_MODE.getStringValue()); 
			final float overwriteConfidenceThreshold = StringUtils.getTextAsFloat(propsMap.get(EnumConstants.OVERWRITE_CONFIDENCE.getStringValue()));
			// Joins the local batch folder and the string form of batchInstanceID with the
			// platform separator.
			final String hocrFileDirectory = batchSchemaService.getLocalFolderLocation() + File.separator + batchInstanceID;
			final String serviceURL = propsMap.get(EnumConstants.SERVICE_URL.getStringValue());
			final String apiKey = propsMap.get(EnumConstants.SERVICE_KEY.getStringValue());
			LOGGER.info("Service URL: " + serviceURL);
			// The URL and API key are bundled so the document service receives them as one value.
			final WebServiceCredentials webServiceCredentials = new WebServiceCredentials(serviceURL, apiKey);
			
			// Call AutoKV Document Service
			fellowAutoKVDocumentService.performAutoKvExtraction(batch, documents, autoKVDLFs, filterDLFs, forceReviewThreshold, overwriteMode, overwriteConfidenceThreshold, hocrFileDirectory, webServiceCredentials);

			// Elapsed time is counted from method entry, so it includes property loading and batch
			// retrieval as well as the extraction call.
			LOGGER.info("Auto KV Extraction Plugin executed in ",
					System.currentTimeMillis() - startTime, "ms");
		} catch (final Exception e) {
			LOGGER.error(
					e,
					"An exception was encountered in the Auto KV Extraction Plugin, the error was: "
							+ e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @return BatchClassPluginConfigService
	 */
	public BatchClassPluginConfigService getBatchClassPluginService() {
		return batchClassPluginConfigService;
	}

	public void setBatchClassPluginConfigService(
			final BatchClassPluginConfigService batchClassPluginConfigService) {
		this.batchClassPluginConfigService = batchClassPluginConfigService;
	}

	/**
	 * 
	 * @return BatchSchemaService
	 */
	public BatchSchemaService getBatchSchemaService() {
		return batchSchemaService;
	}

	public void setBatchSchemaService(
			final BatchSchemaService batchSchemaService) {
		this.batchSchemaService = batchSchemaService;
	}

	public AutoKVDocumentService getFellowAutoKVDocumentService() {
		return fellowAutoKVDocumentService;
	}

	public void setFellowAutoKVDocumentService(
			final AutoKVDocumentService fellowAutoKVDocumentService) {
		this.fellowAutoKVDocumentService = fellowAutoKVDocumentService;
	}

}
