/*
 * Holds the GetMobileMac reply as strings in fields named for an order. setMobileNumber fills
 * merchantOrderNo, setMobileMac fills amount, setRespCode fills currency and setRespDesc fills
 * tradeTime. getMobileMac, getResponseCode and getResponseMessage read those last three back, as
 * getAmount, getCurrency and getTradeTime also do. Every value is null until set.
 */
package unnamed;

public class PayOrderInfo {
    private String merchantOrderNo;
    private String amount;
    private String currency;
    private String tradeTime;

    public void setMerchantOrderNo(String merchantOrderNo) {
        this.merchantOrderNo = merchantOrderNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTradeTime() {
        return tradeTime;
    }

    public void setTradeTime(String tradeTime) {
        this.tradeTime = tradeTime;
    }

	// The GetMobileMac reply's tags, kept in the fields above in this order.

	public void setMobileNumber(String value) {
		// merchantOrderNo has no getter, so the mobile number is stored but never read back from
		// this class.
		this.merchantOrderNo = value;
	}

	public void setMobileMac(String value) {
		this.amount = value;
	}

	public void setRespCode(String value) {
		this.currency = value;
	}

	public void setRespDesc(String value) {
		this.tradeTime = value;
	}

	public String getMobileMac() {
		return amount;
	}

	public String getResponseCode() {
		return currency;
	}

	public String getResponseMessage() {
		return tradeTime;
	}
}
