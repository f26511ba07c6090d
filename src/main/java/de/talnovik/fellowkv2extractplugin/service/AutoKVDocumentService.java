package de.talnovik.fellowkv2extractplugin.service;

import com.ephesoft.dcma.batch.schema.Batch;
import com.ephesoft.dcma.batch.schema.Document;

import de.talnovik.fellowkv2extractplugin.dao.WebServiceCredentials;

import java.util.List;

/**
 * Contract for running automatic key-value extraction over documents of a batch. Implementations
 * receive the fields, thresholds, HOCR folder and service credentials per call, so none are fixed
 * by this interface.
 */
public interface AutoKVDocumentService {
    /**
     * Performs automatic keyvalue-extraction for the given documents.
     * @param batch
     * @param documents
     * @param autoKVDLFs
     * @param filterDLFs
     * @param forceReviewThreshold
     * @param overwriteMode
     * @param overwriteConfidenceThreshold
     * @param hocrFileDirectory
     * @param webServiceCredentials
     */
    void performAutoKvExtraction(Batch batch, List<Document> documents, List<String> autoKVDLFs, List<String> filterDLFs, int forceReviewThreshold, String overwriteMode, float overwriteConfidenceThreshold, String hocrFileDirectory, WebServiceCredentials webServiceCredentials);
}
