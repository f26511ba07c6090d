/*
 * Mutable holder that pairs the rules service URL with its API key; the extraction plugin passes
 * it to the document service.
 */
package de.talnovik.fellowkv2extractplugin.dao;

public class WebServiceCredentials {
	
	private String serviceURL;
	private String serviceKey;
	
	/**
	 * Neither value is checked, so nulls are stored as given.
	 */
	public WebServiceCredentials(String serviceURL, String serviceKey) {
		this.serviceURL = serviceURL;
		this.serviceKey = serviceKey;
	}
	
	public String getServiceURL() {
		return serviceURL;
	}
	public void setServiceURL(String serviceURL) {
		this.serviceURL = serviceURL;
	}
	public String getServiceKey() {
		return serviceKey;
	}
	public void setServiceKey(String serviceKey) {
		this.serviceKey = serviceKey;
	}
}
