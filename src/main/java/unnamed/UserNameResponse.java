/*
 * Holds the user-name check reply. Callers read back code and status, while message and extra have
 * only setters.
 */
package unnamed;

public class UserNameResponse {
	/** 业务状态 */
	private String code;//code=0未注册，code=1已注册
	/** 错误原因 */
	private String message;
	/**
	 * UserNameCheckTask treats 0000 here as a completed check.
	 */
	private String status;
	private String extra;
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
	
}
