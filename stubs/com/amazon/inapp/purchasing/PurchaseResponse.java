// Stand-in for the closed Amazon in-app purchasing (v1) jar: the answer to a purchase request.
package com.amazon.inapp.purchasing;

public class PurchaseResponse
{
	public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

	private final String requestId;
	private final PurchaseRequestStatus status;

	PurchaseResponse(String requestId, PurchaseRequestStatus status)
	{
		this.requestId = requestId;
		this.status = status;
	}

	public String getRequestId() { return requestId; }
	public PurchaseRequestStatus getPurchaseRequestStatus() { return status; }

	/** The stand-in never takes a payment, so there is never a receipt. */
	public Receipt getReceipt() { return null; }
}
