/*
 * Mutable holder that pairs an arbitrary payload object with a text label and an integer code,
 * each set and read on its own.
 */
package app.model;

public class ValueHolder {

	private Object payload;
	private String label;
	private int code;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Object getPayload() {
		return payload;
	}

	public String getLabel() {
		return label;
	}

}
