/*
 * Immutable holder of one grid cell's type, label and icon; the adapter shows only the label.
 */
package com.selrovan.pay.mobile.appchinasecservice.activity.bean;

/**
 * One charge type in the charge grid.
 */
public class ChargeItem {
	public final String type;
	public final String label;
	public final String icon;

	public ChargeItem(String type, String label, String icon) {
		this.type = type;
		this.label = label;
		this.icon = icon;
	}
}
