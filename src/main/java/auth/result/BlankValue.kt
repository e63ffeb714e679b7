package auth.result

/** A required value (password, profile) that is blank or missing. */
data class BlankValue(val value: String) : AuthState, AuthResult
