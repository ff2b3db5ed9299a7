/*
 * Bean pairing a numeric result code with the message text that accompanies it, both filled only
 * through setters.
 */
package me.thisone.app.model.networks;

/**
 * Status of a server answer; 200 is success.
 */
public class ResultInfo {
	private int resultCode;
	private String resultMsg;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
