package de.talnovik.fellowkv2extractplugin.helpers;

import com.ephesoft.dcma.batch.service.BatchSchemaService;
import com.ephesoft.dcma.da.service.BatchClassPluginConfigService;
import com.ephesoft.dcma.util.logger.EphesoftLogger;
import com.ephesoft.dcma.util.logger.ScriptLoggerFactory;

import de.talnovik.fellowkv2extractplugin.constants.EnumConstants;
import de.talnovik.fellowkv2extractplugin.constants.OverwriteMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Reads this plugin's batch-class configuration into a string map, and resolves paths against the
 * batch class.
 */
public class PropertiesHelpers {

    private static final EphesoftLogger LOGGER = ScriptLoggerFactory.getLogger(PropertiesHelpers.class);

    // Get the Plugin Properties, Update the Map
    // Returns true only if the plugin is enabled and its properties have been put on the Map
    public static boolean updatePluginProperties(Map<String, String> propsMap, String batchInstanceID,
    		BatchClassPluginConfigService batchClassPluginConfigService) {

        // Not set until the plugin is found to be enabled
        boolean isAllPropsSet = Boolean.FALSE;

        // Each call to getPropertyValue returns the default when the property is blank, and an
        // empty string when the lookup throws.
        String propValue;

        // Get the Plugin Status Property
        propValue = getPropertyValue(EnumConstants.PLUGIN_ENABLED.getStringValue(), batchInstanceID, batchClassPluginConfigService,
                EnumConstants.FALSE.getStringValue());

        // All the other properties are read only when the enabled value matches exactly. Otherwise
        // the map is left unchanged and false is returned.
        if (propValue.equals(EnumConstants.PLUGIN_ENABLED_TRUE_VALUE.getStringValue())) {
            // The plugin is enabled
            propsMap.put(EnumConstants.PLUGIN_ENABLED.getStringValue(), EnumConstants.TRUE.getStringValue());
            isAllPropsSet = Boolean.TRUE;

            // Get the DLF List
            propValue = getPropertyValue(EnumConstants.AUTO_KV_DLF_LIST.getStringValue(), batchInstanceID, batchClassPluginConfigService,
                    EnumConstants.FALSE.getStringValue());

            // The get property will return empty string if there's a problem getting the value, or the default ("FALSE") if it's not set
            propsMap.put(EnumConstants.AUTO_KV_DLF_LIST.getStringValue(), propValue);

            // Get the Overwrite Property
            propValue = getPropertyValue(EnumConstants.OVERWRITE_MODE.getStringValue(), batchInstanceID, batchClassPluginConfigService,
                    OverwriteMode.NONE.toString());

            // Put the Overwrite Mode on to the Map
            propsMap.put(EnumConstants.OVERWRITE_MODE.getStringValue(), propValue);

            // Translate the configured value to the Overwrite Mode
            if (propValue.equals(EnumConstants.OVERWRITE_MODE_ALL_VALUE.getStringValue())) {
                propsMap.put(EnumConstants.OVERWRITE_MODE.getStringValue(), OverwriteMode.ALL.toString());
            } else if (propValue.equals(EnumConstants.OVERWRITE_MODE_THRESHOLD_VALUE.getStringValue())) {
                propsMap.put(EnumConstants.OVERWRITE_MODE.getStringValue(), OverwriteMode.THRESHOLD.toString());
            }

            // Get the Overwrite Confidence Threshold Value
            propValue = getPropertyValue(EnumConstants.OVERWRITE_CONFIDENCE.getStringValue(), batchInstanceID,
                    batchClassPluginConfigService, EnumConstants.ZERO_STRING.getStringValue());

            // Put the Overwrite Confidence on to the Map
            propsMap.put(EnumConstants.OVERWRITE_CONFIDENCE.getStringValue(), propValue);

            // Get the Force Review Property Value, default to '0' if it's not set
            propValue = getPropertyValue(EnumConstants.FORCEREVIEW_THRESHOLD.getStringValue(), batchInstanceID,
                    batchClassPluginConfigService, EnumConstants.ZERO_STRING.getStringValue());

            // Put the Force Review Property on to the Map
            propsMap.put(EnumConstants.FORCEREVIEW_THRESHOLD.getStringValue(), propValue);

            // Get the List of Rules to filter DLF on
            propValue = getPropertyValue(EnumConstants.RULES_FILTER_DLF.getStringValue(), batchInstanceID, batchClassPluginConfigService,
                    EnumConstants.EMPTY_STRING.getStringValue());

            propsMap.put(EnumConstants.RULES_FILTER_DLF.getStringValue(), propValue);		
            
            
            // Get the Service URL
		    propValue = getPropertyValue(EnumConstants.SERVICE_URL.getStringValue(), batchInstanceID, batchClassPluginConfigService,
		            EnumConstants.EMPTY_STRING.getStringValue());
		
		    propsMap.put(EnumConstants.SERVICE_URL.getStringValue(), propValue);
		    
		    LOGGER.info("Rules" + propValue);
		    
		    // Get the Service Key
		    propValue = getPropertyValue(EnumConstants.SERVICE_KEY.getStringValue(), batchInstanceID, batchClassPluginConfigService,
		            EnumConstants.EMPTY_STRING.getStringValue());
		
		    // The key is placed on the map but is only logged as a mask, so its value never
		    // appears in the log.
		    propsMap.put(EnumConstants.SERVICE_KEY.getStringValue(), propValue);		    
		    // Never log the key itself
		    LOGGER.info("Rules" + (propValue.isEmpty() ? "" : "********"));

         }

        // Return the Plugin properties status, whether they're all set or not
        return isAllPropsSet;
    }

    // Get a single Plugin Property, returning the default value if it's empty or an empty string on error
    private static String getPropertyValue(String pluginConfigName, String batchInstanceID,
            BatchClassPluginConfigService batchClassPluginConfigService, String defaultValue) {
        String propValue;

        try {
            // Get the property value
            propValue = batchClassPluginConfigService.getPluginPropertiesForBatch(batchInstanceID,
                    EnumConstants.PLUGIN_NAME.getStringValue()).get(pluginConfigName);

            // A value made only of whitespace counts as unset and gets the default.
            if (null == propValue || propValue.trim().isEmpty()) {
                propValue = defaultValue;
            }

        } catch (Exception ex) {
            // A failed lookup is logged and gives an empty string instead of the default, so
            // callers can tell the two cases apart.
            LOGGER.error(ex, "Error reading the plugin property " + pluginConfigName + " for batch " + batchInstanceID);
            propValue = EnumConstants.EMPTY_STRING.getStringValue();
        }

        return propValue;
    }

    // Get the Rules Database Path for the configured Database, resolving a relative path against the Batch Class
    public static String getRulesDBPath(String dbPathPropertyValue, String batchClassID, BatchSchemaService batchSchemaService) {

        Path rawPath = Paths.get(dbPathPropertyValue);
        
        // If the passed path is relative, build the full path
        if ( rawPath.isAbsolute() ) {
            // An absolute path is used as given.
            return rawPath.toString();
        } else {
            // A relative path's parent directory is resolved by the batch schema service for this
            // batch class, and the file name is then appended. A bare file name passes "" as its
            // directory.
            String absoluteDir = batchSchemaService.getAbsolutePath(batchClassID, (null == rawPath.getParent()) ? "" : rawPath.getParent().toString(), false);
            return Paths.get(absoluteDir + File.separator + rawPath.getFileName()).toString();
        }
    }
    
    // Get the list of enabled DLFs, either pipe separated or from a file at the given path
    public static List<String> getEnabledDLFList(String rawDLFList, String batchClassID, BatchSchemaService batchSchemaService) {
        
        List<String> dlfList = new ArrayList<String>();
        
        // A null or empty value is logged, and an empty list is returned.
        if (null == rawDLFList || rawDLFList.isEmpty()) {
        		LOGGER.error("Empty DLF List Value whilst executing " + EnumConstants.PLUGIN_NAME.getStringValue() + " Plugin: " + rawDLFList );
        }
        
        else if (rawDLFList.contains("|")) {
            // The DLF list was set pipe separated
            dlfList = new ArrayList<String>(Arrays.asList(rawDLFList.split("\\|")));
        } else {
            // The DLF list should be the path to a file with one DLF per line
            LOGGER.info("Pipe-Seprator not found for DLF list, searching DLF list file at path: ", rawDLFList);
            
            // Get the DLF List from the file at the path
            dlfList = getDlfFieldsFromFile(rawDLFList, batchClassID, batchSchemaService);
        }
        
        return dlfList;
    }

    // Read the DLF list from a file, one DLF per line; an empty list if the file is missing or unreadable
    private static List<String> getDlfFieldsFromFile(String rawDLFList, String batchClassID, BatchSchemaService batchSchemaService) {
        List<String> dlfList = new ArrayList<String>();

        Path rawPath = Paths.get(rawDLFList);
        
        // Use the path as is if absolute, else resolve it against the Batch Class
        Path fullPath = null;
        
        if ( rawPath.isAbsolute() ) {
             fullPath = rawPath;
        } else {
            String absoluteDir = batchSchemaService.getAbsolutePath(batchClassID, (null == rawPath.getParent()) ? "" : rawPath.getParent().toString(), false);
            fullPath = Paths.get(absoluteDir + File.separator + rawPath.getFileName());
        }

        // Does the DLF List file Exist?
        if (Files.exists(fullPath)) {
            try {
                // Each line of the file becomes one entry, including blank lines and any
                // surrounding whitespace.
                dlfList = Files.readAllLines(fullPath);
            } catch (IOException e) {
                // Couldn't read the DLF field list file
                LOGGER.error("Error reading DLF List file whilst executing " + EnumConstants.PLUGIN_NAME.getStringValue()
                        + " Plugin: " + rawDLFList + " The error was: " + e.getMessage());
                // Return the empty list
            }
        } else {
            // Couldn't find the DLF field list file
            LOGGER.error("DLF list not found whilst executing " + EnumConstants.PLUGIN_NAME.getStringValue() + " Plugin: " + rawDLFList);
            // Return the empty list
        }

        return dlfList;
    }
    
}
