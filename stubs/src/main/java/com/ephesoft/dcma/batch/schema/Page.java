// Stand-in for the document-capture host's batch schema type: a plain data holder, not the host's code.
package com.ephesoft.dcma.batch.schema;

public class Page {

	private String identifier;
	private String oldFileName;
	private String hocrFileName;
	private String sourceFileID;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getOldFileName() {
		return oldFileName;
	}

	public void setOldFileName(String oldFileName) {
		this.oldFileName = oldFileName;
	}

	public String getHocrFileName() {
		return hocrFileName;
	}

	public void setHocrFileName(String hocrFileName) {
		this.hocrFileName = hocrFileName;
	}

	public String getSourceFileID() {
		return sourceFileID;
	}

	public void setSourceFileID(String sourceFileID) {
		this.sourceFileID = sourceFileID;
	}
}
