// Stand-in for the document-capture host's batch schema type: a plain data holder, not the host's code.
package com.ephesoft.dcma.batch.schema;

import java.util.ArrayList;
import java.util.List;

public class Batch {

	private String batchClassIdentifier;
	private String uNCFolderPath;
	/**
	 * Never null here, since it is built with the batch. The host's JAXB-generated Batch leaves it
	 * null until set.
	 */
	private final Documents documents = new Documents();
	private final SourceFiles sourceFiles = new SourceFiles();

	public String getBatchClassIdentifier() {
		return batchClassIdentifier;
	}

	public void setBatchClassIdentifier(String batchClassIdentifier) {
		this.batchClassIdentifier = batchClassIdentifier;
	}

	public String getUNCFolderPath() {
		return uNCFolderPath;
	}

	public void setUNCFolderPath(String uNCFolderPath) {
		this.uNCFolderPath = uNCFolderPath;
	}

	public Documents getDocuments() {
		return documents;
	}

	public SourceFiles getSourceFiles() {
		return sourceFiles;
	}

	public static class Documents {

		private final List<Document> document = new ArrayList<Document>();

		public List<Document> getDocument() {
			return document;
		}
	}

	public static class SourceFiles {

		private final List<SourceFile> sourceFile = new ArrayList<SourceFile>();

		public List<SourceFile> getSourceFile() {
			return sourceFile;
		}
	}
}
