package de.talnovik.fellowkv2extractplugin.service;

import com.ephesoft.dcma.batch.schema.Document;

import de.talnovik.fellowkv2extractplugin.model.HocrMatch;
import de.talnovik.fellowkv2extractplugin.model.ValuePatternMatch;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Contract for choosing extracted values for one document key. Each method takes both the Ephesoft
 * key and the term name used by the autokv system, since the two naming schemes are passed
 * separately and may differ.
 */
public interface AutoKVRuleService {

    /**
     * Extracts value for given key from given set of lines
     * @param document
     * @param key
     * @param autoKvTerm
     * @param priorizedAlgorithmicValues
     * @param alternativeValues
     * @param ruleExtractedValues
     * @param hocr                hocr documents
     * @return extracted value
     */
    HocrMatch extractValue(final Document document, final String key, final String autoKvTerm, final List<String> priorizedAlgorithmicValues, final JSONArray alternativeValues, final Map<String, List<ValuePatternMatch>> ruleExtractedValues, final Map<String, org.jdom.Document> hocr);


    /**
     * Extracts multiple values for single key
     * @param document
     * @param key              ephesoft document key
     * @param autoKvTerm       term name in autokv system
     * @param alternativeValues    algorithmic values
     * @param ruleExtractedValues extracted values with positions
     * @param hocr
     * @return extracted values
     */
    List<HocrMatch> extractTop3Values(final Document document, final String key, final String autoKvTerm,
                                      final List<String> alternativeValues, final JSONArray ruleExtractedValues,
                                      final Map<String, List<ValuePatternMatch>> positions, final Map<String, org.jdom.Document> hocr);


    /**
     * Extracts value patterns
     * @param document
     * @param key              ephesoft document key
     * @param autoKvTerm       term name in autokv system
     * @param ruleExtractedValues extracted values with positions
     * @param hocr
     * @return extracted values
     */
    List<HocrMatch> extractAllValues(final Document document, final String key, final String autoKvTerm,
                                      final JSONArray ruleExtractedValues,
                                      final Map<String, List<ValuePatternMatch>> positions, final Map<String, org.jdom.Document> hocr);
}
