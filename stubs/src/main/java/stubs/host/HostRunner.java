// Stand-in for the document-capture host's part, not the host's code: it registers the host's two
// services, loads the plug-in's Spring context and runs the plug-in's workflow step on one batch.
package stubs.host;

import com.ephesoft.dcma.batch.schema.Coordinates;
import com.ephesoft.dcma.batch.schema.DocField;
import com.ephesoft.dcma.batch.schema.Document;
import com.ephesoft.dcma.batch.schema.Field;
import com.ephesoft.dcma.batch.service.BatchSchemaService;
import com.ephesoft.dcma.core.annotation.PostProcess;
import com.ephesoft.dcma.core.annotation.PreProcess;
import com.ephesoft.dcma.da.id.BatchInstanceID;
import com.ephesoft.dcma.da.service.BatchClassPluginConfigService;

import de.talnovik.fellowkv2extractplugin.AutoKVExtraction;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class HostRunner {

	public static final String PLUGIN_CONTEXT = "META-INF/applicationContext-fellowkv2extract.xml";

	/**
	 * Usage: HostRunner [sample folder] [batch instance ID] [plug-in properties file]
	 */
	public static void main(String[] args) throws Exception {
		String sample = args.length > 0 ? args[0] : "stubs/sample";
		String batchInstanceID = args.length > 1 ? args[1] : "BI1";
		String properties = args.length > 2 ? args[2] : sample + "/batch-classes/BC1/FELLOW_KV2_EXTRACT.properties";
		BatchSchemaService batchSchemaService = new BatchSchemaService(sample + "/local", sample + "/batch-classes");
		AutoKVExtraction plugin = loadPlugin(batchSchemaService, new BatchClassPluginConfigService(properties));
		runWorkflow(plugin, new BatchInstanceID(batchInstanceID), "extraction");
		for (Document document : batchSchemaService.getBatch(batchInstanceID).getDocuments().getDocument()) {
			System.out.println();
			System.out.println("Document " + document.getIdentifier() + " (" + document.getType() + ")");
			for (DocField docField : document.getDocumentLevelFields().getDocumentLevelField()) {
				System.out.println("  " + docField.getName() + " = " + describe(docField) + " | force review "
						+ docField.isForceReview());
				if (docField.getAlternateValues() != null) {
					for (Field alternate : docField.getAlternateValues().getAlternateValue()) {
						System.out.println("      alternate: " + describe(alternate));
					}
				}
			}
		}
	}

	/**
	 * Registers the host's services as beans and loads the plug-in's context as a child of them.
	 */
	public static AutoKVExtraction loadPlugin(BatchSchemaService batchSchemaService,
			BatchClassPluginConfigService batchClassPluginConfigService) {
		GenericApplicationContext host = new GenericApplicationContext();
		host.getBeanFactory().registerSingleton("batchSchemaService", batchSchemaService);
		host.getBeanFactory().registerSingleton("batchClassPluginConfigService", batchClassPluginConfigService);
		host.refresh();
		ClassPathXmlApplicationContext pluginContext = new ClassPathXmlApplicationContext(new String[] { PLUGIN_CONTEXT }, host);
		return pluginContext.getBean(AutoKVExtraction.class);
	}

	/**
	 * The host's workflow step: the @PreProcess method, the extraction, then the @PostProcess method.
	 */
	public static void runWorkflow(AutoKVExtraction plugin, BatchInstanceID batchInstanceID, String pluginWorkflow)
			throws Exception {
		invokeAnnotated(plugin, PreProcess.class, batchInstanceID, pluginWorkflow);
		plugin.performAutoKVExtraction(batchInstanceID, pluginWorkflow);
		invokeAnnotated(plugin, PostProcess.class, batchInstanceID, pluginWorkflow);
	}

	private static void invokeAnnotated(Object plugin, Class<? extends Annotation> annotation, Object... args)
			throws Exception {
		for (Method method : plugin.getClass().getMethods()) {
			if (method.isAnnotationPresent(annotation)) {
				try {
					method.invoke(plugin, args);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
				}
			}
		}
	}

	private static String describe(Field field) {
		StringBuilder text = new StringBuilder(field.getValue() + " | confidence " + field.getConfidence() + " | page "
				+ field.getPage() + " | " + field.getExtractionName());
		if (field.getCoordinatesList() != null) {
			for (Coordinates coordinates : field.getCoordinatesList().getCoordinates()) {
				text.append(" | (").append(coordinates.getX0()).append(',').append(coordinates.getY0()).append(")-(")
						.append(coordinates.getX1()).append(',').append(coordinates.getY1()).append(')');
			}
		}
		return text.toString();
	}
}
