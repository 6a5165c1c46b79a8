/*
 * Mutable bean of string fields, each with a plain getter and setter, grouping request-side values
 * (config version, merchant and order ids, terminal and plugin details) with reply-side ones
 * (status, message, data, signature, response code and time, extra, remark). The five getters at
 * the end have no fields of their own: each returns a field that also has its own getter, so
 * setting that field changes both results. A fresh instance holds null in every field, and nothing
 * in the class checks or converts values.
 */
package unnamed;

public class PluginInfoHolder {

	/**
	 * These nine names match the attributes and elements of the PluginInit request XML that
	 * PluginInitTask builds.
	 */
	private String configVersion;
	private String merchantId;
	private String merchantOrderId;
	private String merchantOrderTime;
	private String terminalModel;
	private String terminalOs;
	private String terminalPhysicalNo;
	private String pluginSerialNo;
	private String pluginVersion;

	/**
	 * The remaining eight fields are for reply values and are only ever set through their setters.
	 */
	private String status;
	private String message;
	private String data;
	private String signature;
	private String responseCode;
	private String responseTime;
	private String extra;
	private String remark;

	public PluginInfoHolder() {
	}

	public String getConfigVersion() {
		return configVersion;
	}

	public void setConfigVersion(String configVersion) {
		this.configVersion = configVersion;
	}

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

	public String getTerminalModel() {
		return terminalModel;
	}

	public void setTerminalModel(String terminalModel) {
		this.terminalModel = terminalModel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseTime() {
		return responseTime;
	}

	public void setResponseTime(String responseTime) {
		this.responseTime = responseTime;
	}

	public String getPluginVersion() {
		return pluginVersion;
	}

	public void setPluginVersion(String pluginVersion) {
		this.pluginVersion = pluginVersion;
	}

	public String getTerminalOs() {
		return terminalOs;
	}

	public void setTerminalOs(String terminalOs) {
		this.terminalOs = terminalOs;
	}

	public String getTerminalPhysicalNo() {
		return terminalPhysicalNo;
	}

	public void setTerminalPhysicalNo(String terminalPhysicalNo) {
		this.terminalPhysicalNo = terminalPhysicalNo;
	}

	public String getPluginSerialNo() {
		return pluginSerialNo;
	}

	public void setPluginSerialNo(String pluginSerialNo) {
		this.pluginSerialNo = pluginSerialNo;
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

	// What the result screen shows of the QPay reply (see ResponseXmlHandler).

	public String getOrderNo() {
		// Returns whatever setTerminalOs stored, since there is no separate order-number field.
		return terminalOs;
	}

	/**
	 * Same value as getResponseTime, read from the responseTime field.
	 */
	public String getTime() {
		return responseTime;
	}

	/**
	 * Reads the value stored by setTerminalPhysicalNo, so both getters always agree.
	 */
	public String getAmount() {
		return terminalPhysicalNo;
	}

	/**
	 * Reads responseCode, the same value getResponseCode returns.
	 */
	public String getCupsNumber() {
		return responseCode;
	}

	/**
	 * Reads pluginSerialNo, so calling setPluginSerialNo also changes what this returns.
	 */
	public String getFailReason() {
		return pluginSerialNo;
	}
}
