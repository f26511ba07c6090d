// Stand-in for the document-capture host's batch instance identifier; not the host's code.
package com.ephesoft.dcma.da.id;

public class BatchInstanceID {

	private final String id;

	public BatchInstanceID(String id) {
		this.id = id;
	}

	public String getID() {
		return id;
	}

	@Override
	public String toString() {
		return id;
	}
}
