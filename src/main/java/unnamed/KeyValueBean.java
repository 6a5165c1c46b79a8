/*
 * Holds three strings. The reply-tag setters are aliases that store validateCodeUrl in key,
 * respCode in value and respDesc in label, so the plain getters read them back.
 */
package unnamed;

public class KeyValueBean {
	private String key;
	private String value;
	private String label;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public String getLabel(){
		return label;
	}
	
	public void setLabel(String v){
		this.label = v;
	}

	// The GetVerifyCode reply's tags.

	public void setValidateCodeUrl(String value) {
		this.key = value;
	}

	public void setRespCode(String value) {
		this.value = value;
	}

	public void setRespDesc(String value) {
		this.label = value;
	}
}
