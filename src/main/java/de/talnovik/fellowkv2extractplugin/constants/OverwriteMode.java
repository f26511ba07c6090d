/*
 * Three overwrite modes: NONE, ALL and THRESHOLD.
 */
package de.talnovik.fellowkv2extractplugin.constants;

public enum OverwriteMode {
	NONE,
	ALL,
	THRESHOLD
}
