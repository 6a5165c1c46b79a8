/*
 * Holds a merchant order reply and, through a second set of accessors, a card-info reply, with
 * both stored in the same six string fields. Writing through one set changes what the other set
 * returns, so one instance carries only one kind of reply at a time.
 */
package unnamed;

public class OrderResponse {
	/** 商家订单 */
	private String orderId;
	private String amount;
	private String currencyCode;
	private String merchantId;
	private String extra;
	private String remark;
	
	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
	
	public String getMerchantId() {
		return merchantId;
	}

	public void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	// The GetPanInfo reply's tags, kept in the fields above in this order.

	public void setPanType(String value) {
		// setPanType and getPanType both use orderId. Likewise panBankId uses amount, panBank uses
		// currencyCode, isAvailable uses merchantId, respCode uses extra and respDesc uses remark.
		this.orderId = value;
	}

	public void setPanBankId(String value) {
		this.amount = value;
	}

	public void setPanBank(String value) {
		this.currencyCode = value;
	}

	public void setIsAvailable(String value) {
		this.merchantId = value;
	}

	public void setRespCode(String value) {
		this.extra = value;
	}

	public void setRespDesc(String value) {
		this.remark = value;
	}

	/**
	 * For example, after setPanType("1"), getOrderId() also returns "1", and a later setOrderId
	 * replaces the pan type.
	 */
	public String getPanType() {
		return orderId;
	}

	public String getPanBankId() {
		return amount;
	}

	public String getPanBank() {
		return currencyCode;
	}

	public String getIsAvailable() {
		return merchantId;
	}

	public String getRespCode() {
		return extra;
	}

	public String getRespDesc() {
		return remark;
	}
}
