/*
 * Carries one carrier charge as three public fields that the caller sets, with no checks on them.
 */
package com.selrovan.pay.mobile.core.model;

/**
 * A carrier (Huajian) phone-bill charge: the pay parameter, the charge type (4 Unicom, 5 Telecom)
 * and the chosen fee's index.
 */
public class HuajianOrderRequest {
	public String payParam;
	public int chargeType;
	public int pluginIndex;
}
