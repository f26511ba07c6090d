package de.talnovik.fellowkv2extractplugin.helpers;

import com.ephesoft.dcma.batch.schema.DocField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for looking up document-level DocFields by name. Every method accepts null input
 * and falls back to an empty map or the caller's default.
 */
public class BatchHelper {
	
	// Batch Document DocField Helper Class
	
	// Holds the following operations
	// . store DocField List in a Map
	// . get DocField Value, using the String to be returned on a missing DocField as a method parameter
	// . get DocField Value by FieldName, the DocField Map is the first parameter and the default value is the final method parameter

    
    // Store the Document Level DocFields in a Map to save on reverse lookups
    public static Map<String, DocField> storeDocFieldsInMap(List<DocField> documentLevelFieldList) {
        // A HashMap keeps one entry per key. If the list holds two fields with the same name, the
        // later one replaces the earlier.
        Map<String, DocField> fieldMap = new HashMap<String, DocField>();

        // A null list yields an empty map, so callers never need to check the result for null.
        if (null != documentLevelFieldList) {
            // Add the entries to the map
            for (DocField docField: documentLevelFieldList) {
                fieldMap.put(docField.getName(), docField);
            }
        }

        return fieldMap;
    }
    
    // Get the Value from the DocField, return the defaultValue param if the DocField is null
	public static String getDocFieldValue(DocField docField, String defaultValue) {
		
		// DocField is null, return the default value
		if (null == docField) {
			// The default only applies when the field itself is missing. A field that is present
			// with a null value still returns null.
			return defaultValue;
		}
		
		// Just return the value of the DocField
		return docField.getValue();
	}
	
    // Get the Field Value from the Document Level Field DocField Map, returning the default value if it's not found
	public static String getDocFieldValueByFieldName(Map<String, DocField> docFieldMap, String fieldName, String defaultValue) {
		// Start from the default so that a null map and a missing name both return it without a
		// separate branch.
		String docFieldValue = defaultValue;
		
		
        if (null != docFieldMap) {
            // Get the value of the Field from the Map
        	DocField docField = docFieldMap.get(fieldName);

           // A field stored under this name is returned even if its value is null or empty.
           if (null != docField) {
        	   docFieldValue = docField.getValue();
            }
        }
		
		return docFieldValue;	
	}
	
}
