/*
 * Runs the plug-in end to end, as the host would, on sample batch BI1 and checks the field values
 * it writes back. Before each test a rules service replacement is started on a free port, and the
 * plug-in is loaded with its service URL pointed at that port. Each test may then edit the shared
 * properties map or the batch's documents before calling run(). run() starts the "extraction"
 * workflow and reads the documents back from the same batchSchemaService, so those edits reach the
 * plug-in. The tests show that property changes made after loadPlugin still take effect on the
 * next run.
 */
package de.talnovik.fellowkv2extractplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ephesoft.dcma.batch.schema.Coordinates;
import com.ephesoft.dcma.batch.schema.DocField;
import com.ephesoft.dcma.batch.schema.Document;
import com.ephesoft.dcma.batch.schema.Field;
import com.ephesoft.dcma.batch.service.BatchSchemaService;
import com.ephesoft.dcma.da.id.BatchInstanceID;
import com.ephesoft.dcma.da.service.BatchClassPluginConfigService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.host.HostRunner;
import stubs.service.RulesServiceReplacement;

/**
 * Runs the plug-in as the host does, through its Spring context, on the sample batch, with the rules
 * service replacement on a free port.
 */
public class AutoKVExtractionTest {

	/**
	 * Relative to the working directory, so the tests must run from the project root.
	 */
	private static final String SAMPLE = "stubs/sample";

	/**
	 * Only the AI scale test uses this folder, for its edited copy of rules.json.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The AI scale test replaces this server with another one, and stopService stops whichever is
	 * current.
	 */
	private HttpServer service;
	private BatchSchemaService batchSchemaService;
	private Map<String, String> properties;
	private AutoKVExtraction plugin;

	@Before
	public void startServiceAndLoadPlugin() throws Exception {
		// Port 0 lets the system pick a free port. loadPlugin reads that port back to build the
		// URL, so the service must start first.
		service = RulesServiceReplacement.start(0, SAMPLE + "/rules.json", "sample-key");
		loadPlugin();
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	/**
	 * Builds fresh services from the sample files on each call. The overwrite test reloads between
	 * runs and then sees the original field values again, so a run's changes do not carry into the
	 * next load.
	 */
	private void loadPlugin() throws Exception {
		batchSchemaService = new BatchSchemaService(SAMPLE + "/local", SAMPLE + "/batch-classes");
		BatchClassPluginConfigService config = new BatchClassPluginConfigService(
				SAMPLE + "/batch-classes/BC1/FELLOW_KV2_EXTRACT.properties");
		properties = config.getPluginPropertiesForBatch("BI1", "FELLOW_KV2_EXTRACT");
		// Replaces the URL from the properties file with this test's port and the replacement's
		// get_tfidf_rules endpoint.
		properties.put("fellowkv2ext.serviceurl", "http://localhost:" + service.getAddress().getPort()
				+ RulesServiceReplacement.BASE_PATH + "get_tfidf_rules");
		plugin = HostRunner.loadPlugin(batchSchemaService, config);
	}

	/**
	 * Returns the same objects on each call, which lets the tests edit documents before run() and
	 * see the plug-in's results afterwards.
	 */
	private List<Document> documents() {
		return batchSchemaService.getBatch("BI1").getDocuments().getDocument();
	}

	private List<Document> run() throws Exception {
		HostRunner.runWorkflow(plugin, new BatchInstanceID("BI1"), "extraction");
		return documents();
	}

	private static DocField field(Document document, String name) {
		for (DocField docField : document.getDocumentLevelFields().getDocumentLevelField()) {
			if (docField.getName().equals(name)) {
				return docField;
			}
		}
		return null;
	}

	/**
	 * Confidence is compared with a delta of zero, so it must match exactly. Only the first
	 * Coordinates entry is checked, and its four values are joined so that a failure shows all of
	 * them at once.
	 */
	private static void assertField(Field field, String value, float confidence, String page, String extractionName,
			int x0, int y0, int x1, int y1) {
		assertEquals(value, field.getValue());
		assertEquals(confidence, field.getConfidence(), 0f);
		assertEquals(page, field.getPage());
		assertEquals(extractionName, field.getExtractionName());
		Coordinates coordinates = field.getCoordinatesList().getCoordinates().get(0);
		assertEquals(x0 + "," + y0 + "," + x1 + "," + y1, coordinates.getX0() + "," + coordinates.getY0() + ","
				+ coordinates.getX1() + "," + coordinates.getY1());
	}

	/**
	 * The first document's rules give three outcomes. A perfect match scores 130 and needs no
	 * review, a weaker match keeps a lower-scoring rule as an alternate, and a match scoring only
	 * 20 is flagged for review with a second-page alternate.
	 */
	@Test
	public void rulesFillTheFieldsOfADocumentTheServiceHasRulesFor() throws Exception {
		Document document = run().get(0);

		DocField invoiceNumber = field(document, "INVOICE_NUMBER");
		assertField(invoiceNumber, "RE-2024-0815", 130f, "PG0", "Auto KV Rule ID:11", 450, 200, 700, 230);
		assertFalse(invoiceNumber.isForceReview());
		DocField totalAmount = field(document, "TOTAL_AMOUNT");
		assertField(totalAmount, "1.190,00", 110f, "PG0", "Auto KV Rule ID:21", 900, 720, 1050, 750);
		List<Field> alternates = totalAmount.getAlternateValues().getAlternateValue();
		assertEquals(1, alternates.size());
		assertField(alternates.get(0), "1.000,00", 105f, "PG0", "Auto KV Rule ID:22", 900, 600, 1050, 630);
		DocField orderNumber = field(document, "BESTELLNUMMER");
		assertField(orderNumber, "4500012345", 20f, "PG0", "Auto KV Rule ID:31", 450, 260, 680, 290);
		assertTrue(orderNumber.isForceReview());
		assertEquals("4500067890", orderNumber.getAlternateValues().getAlternateValue().get(0).getValue());
		assertEquals("PG1", orderNumber.getAlternateValues().getAlternateValue().get(0).getPage());
		// INVOICE_DATE already has a value in the sample and keeps it under the mode in the
		// properties file, although rule 41 would give 12.03.2024, as the overwrite test shows.
		assertEquals("01.03.2024", field(document, "INVOICE_DATE").getValue());
		assertEquals("1", field(document, "FILE_ID").getValue());
	}

	/**
	 * With no rules for this document, the values come from AI extraction. VENDOR_ID is checked as
	 * it stands, with no page or extraction name set, and BESTELLNUMMER stays empty.
	 */
	@Test
	public void aiFillsTheEmptyFieldsWhenTheServiceHasNoRules() throws Exception {
		Document document = run().get(1);

		assertField(field(document, "INVOICE_NUMBER"), "B-778", 92f, "PG2", "AI Extraction", 400, 220, 520, 240);
		assertField(field(document, "TOTAL_AMOUNT"), "357,00", 88f, "PG3", "AI Extraction", 600, 100, 720, 130);
		assertField(field(document, "VENDOR_ID"), "20002", 97f, null, null, 300, 150, 450, 180);
		assertEquals("", field(document, "BESTELLNUMMER").getValue());
		assertEquals("2", field(document, "FILE_ID").getValue());
	}

	@Test
	public void guardsLeaveTheBatchAsItWas() throws Exception {
		try {
			HostRunner.runWorkflow(plugin, null, "extraction");
			fail("a null batch instance ID is refused");
		} catch (IllegalArgumentException expected) {
			// preProcess refuses it before any backup
		}
		// A lowercase true does not enable the plug-in, because only the exact text True does (see
		// PropertiesHelpersTest). The run must therefore leave every field empty, including
		// FILE_ID.
		properties.put("fellowkv2ext.enabled", "true");
		for (Document document : run()) {
			assertEquals("", field(document, "INVOICE_NUMBER").getValue());
			assertEquals("", field(document, "FILE_ID").getValue());
		}
	}

	@Test
	public void aFailingDocumentDoesNotStopTheOthers() throws Exception {
		List<DocField> fields = documents().get(0).getDocumentLevelFields().getDocumentLevelField();
		// Without FILE_ID the first document fails. Its INVOICE_NUMBER stays untouched, with no
		// extraction name, while the second document is still filled.
		fields.remove(field(documents().get(0), "FILE_ID"));

		List<Document> documents = run();

		assertEquals("", field(documents.get(0), "INVOICE_NUMBER").getValue());
		assertNull(field(documents.get(0), "INVOICE_NUMBER").getExtractionName());
		assertEquals("B-778", field(documents.get(1), "INVOICE_NUMBER").getValue());
	}

	@Test
	public void aPageWithoutHocrContentOrWithoutHocrFileIsReadAsEmpty() throws Exception {
		// the batch XML has no HOCR content node
		documents().get(0).getPages().getPage().get(1).setHocrFileName("BI1_batch.xml");
		// The values expected below still come from the other pages, so an unreadable page must
		// not stop the search.
		documents().get(1).getPages().getPage().get(1).setHocrFileName("missing.xml");

		List<Document> documents = run();

		assertEquals("RE-2024-0815", field(documents.get(0), "INVOICE_NUMBER").getValue());
		assertEquals("B-778", field(documents.get(1), "INVOICE_NUMBER").getValue());
	}

	/**
	 * Each document loses one listed field. The remaining listed fields must still be filled.
	 */
	@Test
	public void listedFieldsMissingFromADocumentAreSkipped() throws Exception {
		List<DocField> fields = documents().get(0).getDocumentLevelFields().getDocumentLevelField();
		fields.remove(field(documents().get(0), "TOTAL_AMOUNT"));
		fields = documents().get(1).getDocumentLevelFields().getDocumentLevelField();
		fields.remove(field(documents().get(1), "INVOICE_NUMBER"));

		List<Document> documents = run();

		assertEquals("4500012345", field(documents.get(0), "BESTELLNUMMER").getValue());
		assertEquals("05.04.2024", field(documents.get(1), "INVOICE_DATE").getValue());
	}

	@Test
	public void aiScaleStaysAsItIsWithoutAFilterFieldToCalibrateOn() throws Exception {
		// the second vendor's AI fields, answered for the filter values "20002, "
		JSONObject rules = new JSONObject(new String(Files.readAllBytes(Paths.get(SAMPLE + "/rules.json")),
				StandardCharsets.UTF_8));
		// The service serves a fixed file, so the edited rules go into a temporary copy.
		File rulesFile = folder.newFile("rules.json");
		Files.write(rulesFile.toPath(), rules.put("20002, ", rules.get("20002")).toString().getBytes(StandardCharsets.UTF_8));
		// A new server gets a new port, so the plug-in is reloaded to pick up the new URL.
		service.stop(0);
		service = RulesServiceReplacement.start(0, rulesFile.getPath(), "sample-key");
		loadPlugin();
		// a filter field the document lacks, and a matching one without stored coordinates
		properties.put("fellowkv2ext.filter.dlf", "VENDOR_ID|ORDER_TYPE");
		// With the coordinates cleared, nothing is left to calibrate on. The AI box stays at the
		// service's 393,217,512,236 instead of the 400,220,520,240 produced when VENDOR_ID's
		// coordinates are present.
		field(documents().get(1), "VENDOR_ID").getCoordinatesList().getCoordinates().clear();

		assertField(field(run().get(1), "INVOICE_NUMBER"), "B-778", 92f, "PG2", "AI Extraction", 393, 217, 512, 236);
	}

	/**
	 * The first document's INVOICE_DATE is kept at threshold 95 but replaced at 95.5. Its stored
	 * confidence must therefore be at least 95 and below 95.5, and the threshold is read as a
	 * decimal. Each case reloads the plug-in to restore the original value.
	 */
	@Test
	public void overwriteModesDecideWhetherAFilledFieldIsReplaced() throws Exception {
		properties.put("fellowkv2ext.overwrite.mode", "Always Overwrite Populated DLFs");
		assertEquals("12.03.2024", field(run().get(0), "INVOICE_DATE").getValue());

		loadPlugin();
		properties.put("fellowkv2ext.overwrite.mode", "Overwrite Populated DLFs With Confidence Below Threshold");
		properties.put("fellowkv2ext.overwrite.confidence", "95");
		assertEquals("01.03.2024", field(run().get(0), "INVOICE_DATE").getValue());

		loadPlugin();
		properties.put("fellowkv2ext.overwrite.mode", "Overwrite Populated DLFs With Confidence Below Threshold");
		properties.put("fellowkv2ext.overwrite.confidence", "95.5");
		DocField invoiceDate = field(run().get(0), "INVOICE_DATE");
		assertEquals("12.03.2024", invoiceDate.getValue());
		assertEquals("Auto KV Rule ID:41", invoiceDate.getExtractionName());
	}
}
