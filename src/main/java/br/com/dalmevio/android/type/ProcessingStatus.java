/*
 * Outcome codes 500 to 503 for a processing run, each tied to the string resource that describes
 * it to the user.
 */
package br.com.dalmevio.android.type;

import br.com.unipassbra.android.R;

public enum ProcessingStatus {

	/**
	 * Declaration order differs from code order (ERROR is 502, NO_INTERNET_CONNECTION is 501), so
	 * ordinal() cannot be used to derive a code.
	 */
	SUCCESS(500, R.string.SUCCESS_500), ERROR(502, R.string.ERROR_502), NO_INTERNET_CONNECTION(501,
			R.string.NO_INTERNET_CONNECTION_501), FINAL_VALIDATION_ERROR(503,
			R.string.FINAL_VALIDATION_ERROR_503);

	private Integer code;
	private Integer messageResId;

	private ProcessingStatus(Integer code, Integer messageResId) {
		this.code = code;
		this.messageResId = messageResId;
	}

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public Integer getMessageResId() {
		return messageResId;
	}

	public void setMessageResId(Integer messageResId) {
		this.messageResId = messageResId;
	}
}
