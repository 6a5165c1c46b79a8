/*
 * A PayCallback with one more method, onCancel, which implementers must also supply.
 */
package com.selrovan.pay.mobile.appchinasecservice;

/**
 * A host callback that also hears when the payment could not start.
 */
public interface CancelablePayCallback extends PayCallback {
	void onCancel();
}
