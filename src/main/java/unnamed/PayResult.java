/*
 * Stores one order's fields as strings with no checks, so null or empty values are kept as given.
 * The merchant id, order id, order time and sign each pair a setter with a getter that returns the
 * stored value, while the response code and description are written through setters only.
 */
package unnamed;

/**
 * The merchant's order as handed to the plug-in (merchant_indent).
 */
public class PayResult {
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String sign;
	private String respCode;
	private String respDesc;

	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getMerchantOrderId() {
		return merchantOrderId;
	}

	public void setMerchantOrderId(String merchantOrderId) {
		this.merchantOrderId = merchantOrderId;
	}

	public String getMerchantOrderTime() {
		return merchantOrderTime;
	}

	public void setMerchantOrderTime(String merchantOrderTime) {
		this.merchantOrderTime = merchantOrderTime;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}

	public void setRespDesc(String respDesc) {
		this.respDesc = respDesc;
	}
}
