/*
 * Status codes 800 to 804 for phone-number checks, each paired with the Android string resource
 * for its user-facing message. VALID and NUMBER_EQUALS_EXAMPLE carry 0 instead, which Android
 * never assigns to a real resource.
 */
package br.com.dalmevio.android.type;

import br.com.unipassbra.android.R;

public enum PhoneValidationStatus {
	VALID(800, 0), INVALID(801, R.string.validation_wrong_phone_number), INVALID_ADDITIONAL(802,
			R.string.validation_wrong_additional_phone_number), TYPE_NOT_MOBILE(803,
			R.string.validation_wrong_phone_number_not_mobile), NUMBER_EQUALS_EXAMPLE(804, 0);

	private Integer code;
	private Integer messageResId;

	private PhoneValidationStatus(Integer code, Integer messageResId) {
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
