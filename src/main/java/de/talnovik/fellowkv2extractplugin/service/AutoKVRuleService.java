package de.talnovik.fellowkv2extractplugin.service;

import com.ephesoft.dcma.batch.schema.Document;

import de.talnovik.fellowkv2extractplugin.model.HocrMatch;
import de.talnovik.fellowkv2extractplugin.model.ValuePatternMatch;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Contract for choosing extracted values for one document field. Each method scores the given
 * rules against the HOCR pages of the document, read from the HOCR folder and cached per page.
 */
public interface AutoKVRuleService {

    /**
     * Extracts value for given field using the given rules
     * @param document
     * @param hocrFileDirectory     folder of the HOCR files
     * @param autoKVField           document level field name
     * @param filterFieldValues     values of the filter fields
     * @param autoKVRules           rules for the field
     * @param valuePatternMatchPageMap value pattern matches cached per page and pattern
     * @param hocrPageMap           hocr documents cached per page
     * @return extracted value
     */
    HocrMatch extractValue(final Document document, final String hocrFileDirectory, final String autoKVField, final List<String> filterFieldValues, final JSONArray autoKVRules, final Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap, final Map<String, org.jdom.Document> hocrPageMap);


    /**
     * Extracts multiple values for single field
     * @param document
     * @param hocrFileDirectory     folder of the HOCR files
     * @param autoKVField           document level field name
     * @param filterFieldValues     values of the filter fields
     * @param autoKVRules           rules for the field
     * @param valuePatternMatchPageMap value pattern matches cached per page and pattern
     * @param hocrPageMap           hocr documents cached per page
     * @return extracted values
     */
    List<HocrMatch> extractTop3Values(final Document document, final String hocrFileDirectory, final String autoKVField,
                                      final List<String> filterFieldValues, final JSONArray autoKVRules,
                                      final Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap, final Map<String, org.jdom.Document> hocrPageMap);


    /**
     * Extracts value patterns
     * @param document
     * @param hocrFileDirectory     folder of the HOCR files
     * @param autoKVField           document level field name
     * @param autoKVRules           rules for the field
     * @param valuePatternMatchPageMap value pattern matches cached per page and pattern
     * @param hocrPageMap           hocr documents cached per page
     * @return extracted values
     */
    List<HocrMatch> extractAllValues(final Document document, final String hocrFileDirectory, final String autoKVField,
                                      final JSONArray autoKVRules,
                                      final Map<String, List<ValuePatternMatch>> valuePatternMatchPageMap, final Map<String, org.jdom.Document> hocrPageMap);
}
