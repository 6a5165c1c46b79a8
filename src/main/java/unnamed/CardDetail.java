package unnamed;

/**
 * Holds the PluginInit reply as unchecked strings, in fields named for card and holder data (the
 * setters at the end map each reply tag to one field). Getters return null until a value is set.
 * accountName, cardValidDate, idCardType, sessionKey and reference (configVersion, configFileHash,
 * merchantOrderTimeout, msgExt and misc) have no getters, so they are never read back.
 */
public class CardDetail {
	private String accountName;
	private String cardNumber; 
	private String mobileNumber;
	private String cardValidDate;
	private String cardCvv;
	private String holderName;
	private String idCardNumber;
	private String idCardType;
	private String bankCode;
	private String bankName;
	private String requestTime;
	private String transactionId;
	private String sessionKey;
	private String reference;
	private String signature;
	private String errorMessage;
	/**
	 * @return the transactionId
	 */
	public String getTransactionId() {
		return transactionId;
	}
	/**
	 * @param transactionId the transactionId to set
	 */
	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}
	
	/**
	 * @return the cardNumber
	 */
	public String getSessionId() {
		return cardNumber;
	}
	/**
	 * @param cardNumber the cardNumber to set
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}
	
	/**
	 * @return the holderName
	 */
	public String getHolderName() {
		return holderName;
	}
	/**
	 * @param holderName the holderName to set
	 */
	public void setHolderName(String holderName) {
		this.holderName = holderName;
	}
	
	/**
	 * @return the idCardNumber
	 */
	public String getIdCardNumber() {
		return idCardNumber;
	}
	/**
	 * @param idCardNumber the idCardNumber to set
	 */
	public void setIdCardNumber(String idCardNumber) {
		this.idCardNumber = idCardNumber;
	}
	
	/**
	 * @return the bankCode
	 */
	public String getBankCode() {
		return bankCode;
	}
	/**
	 * @param idCardType the idCardType to set
	 */
	public void setIdCardType(String idCardType) {
		this.idCardType = idCardType;
	}
	
	/**
	 * @return the bankName
	 */
	public String getBankName() {
		return bankName;
	}
	/**
	 * @param bankCode the bankCode to set
	 */
	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}
	
	/**
	 * @return the requestTime
	 */
	public String getRequestTime() {
		return requestTime;
	}
	/**
	 * @param bankName the bankName to set
	 */
	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
	
	/**
	 * @return the cardCvv
	 */
	public String getCardCvv() {
		return cardCvv;
	}
	/**
	 * @param requestTime the requestTime to set
	 */
	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
	
	/**
	 * @return the mobileNumber
	 */
	public String getConfigFile() {
		return mobileNumber;
	}
	/**
	 * @param sessionKey the sessionKey to set
	 */
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	
	/**
	 * @return the signature
	 */
	public String getRespCode() {
		return signature;
	}
	/**
	 * @param reference the reference to set
	 */
	public void setReference(String reference) {
		this.reference = reference;
	}
	
	/**
	 * @return the errorMessage
	 */
	public String getRespDesc() {
		return errorMessage;
	}
	/**
	 * @param accountName the accountName to set
	 */
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	/**
	 * @param cardCvv the cardCvv to set
	 */
	public void setCardCvv(String cardCvv) {
		this.cardCvv = cardCvv;
	}
	/**
	 * @param mobileNumber the mobileNumber to set
	 */
	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}
	/**
	 * @param cardValidDate the cardValidDate to set
	 */
	public void setCardValidDate(String cardValidDate) {
		this.cardValidDate = cardValidDate;
	}
	
	/**
	 * @param signature the signature to set
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}
	/**
	 * @param errorMessage the errorMessage to set
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	// The PluginInit reply's tags, kept in the fields above in this order.

	public void setConfigVersion(String value) {
		this.accountName = value;
	}

	public void setSessionId(String value) {
		this.cardNumber = value;
	}

	public void setConfigFile(String value) {
		this.mobileNumber = value;
	}

	public void setConfigFileHash(String value) {
		this.cardValidDate = value;
	}

	public void setMerchantId(String value) {
		this.cardCvv = value;
	}

	public void setMerchantOrderId(String value) {
		this.holderName = value;
	}

	public void setMerchantOrderTime(String value) {
		this.idCardNumber = value;
	}

	public void setMerchantOrderTimeout(String value) {
		this.idCardType = value;
	}

	public void setMerchantOrderAmt(String value) {
		this.bankCode = value;
	}

	public void setMerchantName(String value) {
		this.bankName = value;
	}

	public void setMerchantOrderDesc(String value) {
		this.requestTime = value;
	}

	public void setTransTimeout(String value) {
		this.transactionId = value;
	}

	public void setMsgExt(String value) {
		this.sessionKey = value;
	}

	public void setMisc(String value) {
		this.reference = value;
	}

	public void setRespCode(String value) {
		this.signature = value;
	}

	public void setRespDesc(String value) {
		this.errorMessage = value;
	}

	public String getMerchantName() {
		return bankName;
	}

	public String getMerchantOrderId() {
		return holderName;
	}

	public String getMerchantOrderTime() {
		return idCardNumber;
	}

	public String getMerchantOrderAmt() {
		return bankCode;
	}

	public String getMerchantOrderDesc() {
		return requestTime;
	}
}
