package unnamed;

/**
 * Holds one bound card (a panItem) of the bound-card list reply as plain strings. Every field is
 * null until set.
 */
public class PanInfoData {
	private String pan;
	private String message;
	private String phone;
	private String bankName;
	private String bankCode;
	private String expiry;
	private String type;

	/**
	 * @param pan the pan to set
	 */
	public void setPan(String pan) {
		this.pan = pan;
	}

	/**
	 * @return the message
	 */
	public String getIsDefault() {
		return message;
	}

	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * @return the bankName
	 */
	public String getBankName() {
		return bankName;
	}

	/**
	 * @param bankName the bankName to set
	 */
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	/**
	 * @return the bankCode
	 */
	public String getPanType() {
		return bankCode;
	}

	/**
	 * @param bankCode the bankCode to set
	 */
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	/**
	 * @return the expiry
	 */
	public String getBindId() {
		return expiry;
	}

	/**
	 * @param expiry the expiry to set
	 */
	public void setExpiry(String expiry) {
		this.expiry = expiry;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	// A panItem's tags: bindId is what QPay sends as <pan>.

	public void setBindId(String value) {
		this.expiry = value;
	}

	public void setPanType(String value) {
		this.bankCode = value;
	}

	public void setPanBankId(String value) {
		this.type = value;
	}

	public void setPanBank(String value) {
		this.bankName = value;
	}

	public void setMobileNumber(String value) {
		this.phone = value;
	}

	public void setIsDefault(String value) {
		this.message = value;
	}

	public String getPan() {
		return pan;
	}

	public String getPhone() {
		return phone;
	}
}
