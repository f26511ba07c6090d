/*
 * Tests how PropertiesHelpers reads plug-in settings from a properties file. Settings are copied
 * into the map only when enabled is exactly True, and the overwrite labels are turned into the
 * codes ALL and THRESHOLD. The DLF list is either pipe-separated names or the name of a file to
 * read them from.
 */
package de.talnovik.fellowkv2extractplugin.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ephesoft.dcma.batch.service.BatchSchemaService;
import com.ephesoft.dcma.da.service.BatchClassPluginConfigService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertiesHelpersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final BatchSchemaService batchSchemaService = new BatchSchemaService("stubs/sample/local",
			"stubs/sample/batch-classes");

	private boolean update(Map<String, String> propsMap, String properties) throws Exception {
		File file = folder.newFile();
		// Written as ISO-8859-1, the encoding java.util.Properties uses for files.
		Files.write(file.toPath(), properties.getBytes(StandardCharsets.ISO_8859_1));
		return PropertiesHelpers.updatePluginProperties(propsMap, "BI1", new BatchClassPluginConfigService(file.getPath()));
	}

	@Test
	public void onlyExactlyTrueEnablesAndTheOverwriteLabelsAreTranslated() throws Exception {
		Map<String, String> propsMap = new HashMap<String, String>();
		// Lowercase true returns false and copies nothing, so the map stays empty.
		assertFalse(update(propsMap, "fellowkv2ext.enabled=true\nfellowkv2ext.dlf.list=A|B"));
		assertTrue(propsMap.isEmpty());

		assertTrue(update(propsMap, "fellowkv2ext.enabled=True\nfellowkv2ext.overwrite.mode=Always Overwrite Populated DLFs"));
		assertEquals("ALL", propsMap.get("fellowkv2ext.overwrite.mode"));
		// The same map is reused, and the new label replaces ALL with THRESHOLD.
		update(propsMap, "fellowkv2ext.enabled=True\n"
				+ "fellowkv2ext.overwrite.mode=Overwrite Populated DLFs With Confidence Below Threshold");
		assertEquals("THRESHOLD", propsMap.get("fellowkv2ext.overwrite.mode"));
	}

	@Test
	public void dlfListIsSplitAtPipesOrReadFromTheFileAtThatPath() {
		assertEquals(Arrays.asList("INVOICE_NUMBER", "TOTAL_AMOUNT"),
				PropertiesHelpers.getEnabledDLFList("INVOICE_NUMBER|TOTAL_AMOUNT", "BC1", batchSchemaService));
		// A value without a pipe is read as a file among the sample files for BC1. A missing file
		// gives an empty list, not an exception.
		assertEquals(Collections.singletonList("VENDOR_ID"),
				PropertiesHelpers.getEnabledDLFList("filter_dlfs.txt", "BC1", batchSchemaService));
		assertTrue(PropertiesHelpers.getEnabledDLFList("missing_dlfs.txt", "BC1", batchSchemaService).isEmpty());
	}
}
