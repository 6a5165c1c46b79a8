/*
 * Holds two strings. When used as a response summary, the first is the response code and the
 * second is its message.
 */
package unnamed;

public class PairHolder {
	private String firstValue;
	private String secondValue;

	public String getFirstValue() {
		return firstValue;
	}

	public void setSecondValue(String str) {
		this.secondValue = str;
	}

	public String getSecondValue() {
		return secondValue;
	}

	public void setFirstValue(String str) {
		this.firstValue = str;
	}

	/**
	 * Alias of getFirstValue; getResponseMessage likewise returns the second value.
	 */
	public String getResponseCode() {
		return firstValue;
	}

	public String getResponseMessage() {
		return secondValue;
	}
}
