/*
 * A mutable channel record with public fields; discount starts at 100 and stays there unless
 * something assigns it.
 */
package com.selrovan.pay.mobile.protocol.model;

/**
 * A payment channel offered for an order: its id (the pay type), its name and its discount in
 * percent.
 */
public class ChargeTypeChecker {
	public int id;
	public String name;
	public int discount = 100;

	public int getId() {
		return id;
	}

	public int getDiscount() {
		return discount;
	}
}
