/*
 * Outcomes 700 to 705 of checking a signed server response, each with a message resource.
 * AshCommUtil.validadeServerResponseWithSignature returns one of these.
 */
package br.com.dalmevio.android.type;

import br.com.unipassbra.android.R;

public enum ServerResponseValidationStatus {
	/**
	 * VALID_DATA carries 0, which is no Android resource id, so only the failure statuses have a
	 * message to show.
	 */
	VALID_DATA(700, 0), BLANK_OR_NULL(701, R.string.BLANK_OR_NULL_701), INVALID_FORMAT(702,
			R.string.INVALID_FORMAT_702), INVALID_SIGNED_DATA(703,
			R.string.INVALID_SIGNED_DATA_703), INVALID_UNSIGNED_DATA(704,
			R.string.INVALID_UNSIGNED_DATA_704), DATA_WITHOUT_SECURITY(705,
			R.string.DATA_WITHOUT_SECURITY_705);

	private Integer code;
	private Integer messageResId;

	private ServerResponseValidationStatus(Integer code, Integer messageResId) {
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
