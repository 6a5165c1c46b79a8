// Stand-in for the closed Papaya social SDK jar: how a payment's end is told.
package com.jalvedex.purchase;

public interface PPYPaymentDelegate
{
	void onPaymentFinished(PPYPayment payment);

	void onPaymentFailed(PPYPayment payment, int code, String reason);

	void onPaymentClosed(PPYPayment payment);
}
