package de.talnovik.fellowkv2extractplugin.service;

import com.ephesoft.dcma.batch.schema.Batch;
import com.ephesoft.dcma.batch.schema.Document;

import de.talnovik.fellowkv2extractplugin.dao.WebServiceCredentials;

import java.util.List;

/**
 * Contract for running automatic key-value extraction over documents of a batch. Implementations
 * receive the service and dictionary URLs and credentials per call, so none are fixed by this
 * interface.
 */
public interface AutoKVDocumentService {
    /**
     * Performs automatic keyvalue-extraction for the given documents.
     * @param batch
     * @param document
     * @param termsWithMultipleValues
     * @param closedTerms
     * @param topN
     * @param autoKvDictionaryUrl
     * @param minConfidence
     * @param autoKvServiceUrl
     * @param autoKvCredentials
     */
    void performAutoKvExtraction(Batch batch, List<Document> document, List<String> termsWithMultipleValues, List<String> closedTerms, int topN, String autoKvDictionaryUrl, float minConfidence, String autoKvServiceUrl, WebServiceCredentials autoKvCredentials);
}
