/*
 * Relative API paths for getting and exporting extraction rules.
 */
package de.talnovik.fellowkv2extractplugin.constants;

public interface WebServiceConstants {

	String ENDPOINT_GET_RULES = "/api/fellowkv/extract/get_rules";
	String ENDPOINT_EXPORT_RULES = "/api/fellowkv/extract/export_rules";
}
