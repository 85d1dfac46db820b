/*
 * Carries the outcome of one task from its worker to a controller's refreshUI: a success flag plus
 * either a text or an object, depending on which constructor is used, and an optional
 * network-error marker. It is Serializable so CustomApplication's handler can read it back out of
 * a message Bundle.
 */
package com.solraren.library.frame.pojo;

import java.io.Serializable;

/**
 * Result of a task: a success flag, a text message and/or a result object.
 */
public class MSG implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean isSuccess;

	/**
	 * Text of the result; failures carry their reason here.
	 */
	private String msg;

	/**
	 * Result object, e.g. a parsed entity, a list, a stream or a request.
	 */
	private Object obj;

	/**
	 * Null unless set; only a network failure sets it to true.
	 */
	private Boolean isNetworkError;

	/**
	 * Result carrying a text message.
	 */
	public MSG(boolean isSuccess, String msg) {
		this.isSuccess = isSuccess;
		this.msg = msg;
	}

	/**
	 * Result carrying an object.
	 */
	public MSG(boolean isSuccess, Object obj) {
		// Overloads are chosen at compile time, and a String argument picks the text constructor,
		// so a String result lands in msg, not in obj.
		this.isSuccess = isSuccess;
		this.obj = obj;
	}

	public boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

	public Boolean getIsNetworkError() {
		return isNetworkError;
	}

	public void setIsNetworkError(Boolean isNetworkError) {
		this.isNetworkError = isNetworkError;
	}

	@Override
	public String toString() {
		return "MSG [isSuccess=" + isSuccess + ", msg=" + msg + ", obj=" + obj
				+ ", isNetworkError=" + isNetworkError + "]";
	}
}
