// Stand-in for the document-capture host's plug-in configuration service: it answers the properties
// of one .properties file, the batch class's configuration of the plug-in.
package com.ephesoft.dcma.da.service;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BatchClassPluginConfigService {

	private final Map<String, String> pluginProperties = new HashMap<String, String>();

	public BatchClassPluginConfigService(String propertiesFilePath) throws IOException {
		Properties properties = new Properties();
		try (InputStream input = new FileInputStream(propertiesFilePath)) {
			properties.load(input);
		}
		for (String name : properties.stringPropertyNames()) {
			pluginProperties.put(name, properties.getProperty(name));
		}
	}

	public Map<String, String> getPluginPropertiesForBatch(String batchInstanceIdentifier, String pluginName) {
		return pluginProperties;
	}
}
