// Stand-in for the document-capture host's batch schema type: a plain data holder, not the host's code.
package com.ephesoft.dcma.batch.schema;

import java.util.ArrayList;
import java.util.List;

public class Document {

	private String identifier;
	private String type;
	/**
	 * Built eagerly here, so never null. The host's JAXB-generated Document leaves it null until
	 * set.
	 */
	private final DocumentLevelFields documentLevelFields = new DocumentLevelFields();
	private final Pages pages = new Pages();

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public DocumentLevelFields getDocumentLevelFields() {
		return documentLevelFields;
	}

	public Pages getPages() {
		return pages;
	}

	public static class DocumentLevelFields {

		private final List<DocField> documentLevelField = new ArrayList<DocField>();

		public List<DocField> getDocumentLevelField() {
			return documentLevelField;
		}
	}

	public static class Pages {

		private final List<Page> page = new ArrayList<Page>();

		public List<Page> getPage() {
			return page;
		}
	}
}
