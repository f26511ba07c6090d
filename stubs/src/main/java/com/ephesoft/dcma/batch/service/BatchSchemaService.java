// Stand-in for the document-capture host's batch service. It reads a batch once from
// <local folder>/<batch id>/<batch id>_batch.xml and keeps that object, as the host keeps a running batch.
package com.ephesoft.dcma.batch.service;

import com.ephesoft.dcma.batch.schema.Batch;
import com.ephesoft.dcma.batch.schema.Coordinates;
import com.ephesoft.dcma.batch.schema.DocField;
import com.ephesoft.dcma.batch.schema.Document;
import com.ephesoft.dcma.batch.schema.Field;
import com.ephesoft.dcma.batch.schema.Page;
import com.ephesoft.dcma.batch.schema.SourceFile;

import java.io.File;
import java.math.BigInteger;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class BatchSchemaService {

	private final String localFolderLocation;
	private final String baseFolderLocation;
	private final Map<String, Batch> batches = new HashMap<String, Batch>();

	/**
	 * @param localFolderLocation folder of the batch instances
	 * @param baseFolderLocation folder of the batch classes
	 */
	public BatchSchemaService(String localFolderLocation, String baseFolderLocation) {
		this.localFolderLocation = localFolderLocation;
		this.baseFolderLocation = baseFolderLocation;
	}

	public synchronized Batch getBatch(String batchInstanceIdentifier) {
		Batch batch = batches.get(batchInstanceIdentifier);
		if (batch == null) {
			File batchXml = new File(localFolderLocation + File.separator + batchInstanceIdentifier,
					batchInstanceIdentifier + "_batch.xml");
			try {
				batch = readBatch(new SAXBuilder().build(batchXml).getRootElement());
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read batch " + batchXml, e);
			}
			batches.put(batchInstanceIdentifier, batch);
		}
		return batch;
	}

	public String getLocalFolderLocation() {
		return localFolderLocation;
	}

	public String getAbsolutePath(String batchClassIdentifier, String directoryName, boolean createDir) {
		File directory = new File(baseFolderLocation + File.separator + batchClassIdentifier, directoryName);
		if (createDir) {
			directory.mkdirs();
		}
		return directory.getPath();
	}

	private static Batch readBatch(Element batchEl) {
		Batch batch = new Batch();
		batch.setBatchClassIdentifier(batchEl.getChildTextTrim("BatchClassIdentifier"));
		batch.setUNCFolderPath(batchEl.getChildTextTrim("UNCFolderPath"));
		for (Element documentEl : children(batchEl, "Documents", "Document")) {
			Document document = new Document();
			document.setIdentifier(documentEl.getChildTextTrim("Identifier"));
			document.setType(documentEl.getChildTextTrim("Type"));
			for (Element fieldEl : children(documentEl, "DocumentLevelFields", "DocumentLevelField")) {
				DocField docField = new DocField();
				docField.setName(fieldEl.getChildTextTrim("Name"));
				docField.setValue(text(fieldEl, "Value"));
				String confidence = text(fieldEl, "Confidence");
				docField.setConfidence(confidence.isEmpty() ? 0f : Float.parseFloat(confidence));
				docField.setPage(fieldEl.getChildTextTrim("Page"));
				Field.CoordinatesList coordinatesList = new Field.CoordinatesList();
				for (Element coordinatesEl : children(fieldEl, "CoordinatesList", "Coordinates")) {
					Coordinates coordinates = new Coordinates();
					coordinates.setX0(new BigInteger(coordinatesEl.getChildTextTrim("x0")));
					coordinates.setY0(new BigInteger(coordinatesEl.getChildTextTrim("y0")));
					coordinates.setX1(new BigInteger(coordinatesEl.getChildTextTrim("x1")));
					coordinates.setY1(new BigInteger(coordinatesEl.getChildTextTrim("y1")));
					coordinates.setValue(docField.getValue());
					coordinatesList.getCoordinates().add(coordinates);
				}
				docField.setCoordinatesList(coordinatesList);
				document.getDocumentLevelFields().getDocumentLevelField().add(docField);
			}
			for (Element pageEl : children(documentEl, "Pages", "Page")) {
				Page page = new Page();
				page.setIdentifier(pageEl.getChildTextTrim("Identifier"));
				page.setOldFileName(pageEl.getChildTextTrim("OldFileName"));
				page.setHocrFileName(pageEl.getChildTextTrim("HocrFileName"));
				page.setSourceFileID(pageEl.getChildTextTrim("SourceFileID"));
				document.getPages().getPage().add(page);
			}
			batch.getDocuments().getDocument().add(document);
		}
		for (Element sourceFileEl : children(batchEl, "SourceFiles", "SourceFile")) {
			SourceFile sourceFile = new SourceFile();
			sourceFile.setId(sourceFileEl.getChildTextTrim("Id"));
			sourceFile.setSourceFileName(sourceFileEl.getChildTextTrim("SourceFileName"));
			batch.getSourceFiles().getSourceFile().add(sourceFile);
		}
		return batch;
	}

	@SuppressWarnings("unchecked")
	private static List<Element> children(Element parent, String listName, String itemName) {
		Element list = parent.getChild(listName);
		return list == null ? Collections.<Element>emptyList() : list.getChildren(itemName);
	}

	// An empty or missing element gives an empty string
	private static String text(Element parent, String name) {
		String text = parent.getChildTextTrim(name);
		return text == null ? "" : text;
	}
}
