/*
 * Steps of the profile wizard's processing, numbered 600 to 610, each paired with a string
 * resource describing that step.
 */
package br.com.dalmevio.android.type;

import br.com.unipassbra.android.R;

public enum ProfileWizardProcessingStep {
	/**
	 * Constants are not in code order: USER_TOKEN_RECOVERY (607) and USER_PROFILE_RECOVERY (608)
	 * come before SAVE_USER_PROFILE (604). ordinal() and compareTo therefore follow this listing,
	 * not the numbers, so a new step needs its own unused code.
	 */
	NETWORK_CONNECTION(600, R.string.NETWORK_CONNECTION_600), SYNC(601, R.string.SYNC_601), SHARED_KEY(
			602, R.string.SHARED_KEY_602), USER_TOKEN_CREATION(603,
			R.string.USER_TOKEN_CREATION_603),USER_TOKEN_RECOVERY(607,
					R.string.USER_TOKEN_RECOVERY_607),USER_PROFILE_RECOVERY(608,
							R.string.USER_PROFILE_RECOVERY_608), SAVE_USER_PROFILE(604,
			R.string.SAVE_USER_PROFILE_604), TOKEN_VALIDATION(605,
			R.string.TOKEN_VALIDATION_605), DEFAULT_DOMAIN_CREATION(606,
			R.string.DEFAULT_DOMAIN_CREATION_606), PHONE_CONFIRMATION(609,
			R.string.PHONE_CONFIRMATION_609), USER_RECOVERY_CODE_REQUEST(610,
			R.string.USER_RECOVERY_CODE_REQUEST_610);

	private Integer code;
	private Integer messageResId;

	private ProfileWizardProcessingStep(Integer code, Integer messageResId) {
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
