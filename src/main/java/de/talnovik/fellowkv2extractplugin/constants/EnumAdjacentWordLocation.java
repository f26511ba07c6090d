/*
 * Four positions of a neighbouring word relative to a value.
 */
package de.talnovik.fellowkv2extractplugin.constants;

public enum EnumAdjacentWordLocation {
	ABOVE, BELOW, LEFT, RIGHT
}
