/*
 * Marker kinds; all but unknown pick a balloon icon.
 */
package com.rentelix.android.citybike.wien.domain;

public enum IconType {
	blue, green, red, yellow, lock_yellow, unknown
}
