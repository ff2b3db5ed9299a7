package me.thisone.app.model.networks;

/**
 * Every server answer: the result code and message, and the typed result the subclass names.
 */
public class BaseResponse<T> {
	private ResultInfo resultInfo;
	private T result;

	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	public void setResultInfo(ResultInfo resultInfo) {
		this.resultInfo = resultInfo;
	}

	public T getResult() {
		return result;
	}

	public void setResult(T result) {
		this.result = result;
	}
}
