/*
 * Pairs a numeric charge type, which ChargeTypeClickListener switches on, with the label shown for
 * it.
 */
package com.selrovan.pay.mobile.appchinasecservice;

final class ChargeOption {
	private ChargePage host;
	int type;
	String label;

	public ChargeOption(ChargePage parent, int type, String label) {
		this.host = parent;

		this.type = type;
		this.label = label;
	}
}
