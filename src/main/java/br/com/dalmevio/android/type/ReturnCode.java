/*
 * Maps the numeric result codes of service calls to enum constants and their Android string
 * resources. Codes are grouped as general (-1 to -4), validation (-1xx) and operation failures
 * (-2xx). A static map built once at class load lets getType turn a raw code from a response into
 * its constant, whose message resource then gives the text to display.
 */
package br.com.dalmevio.android.type;

import br.com.unipassbra.android.R;

import java.util.HashMap;
import java.util.Map;

public enum ReturnCode {

	/**
	 * Zero is the only non-negative code; every other constant is an error.
	 */
	SUCCESS(0, R.string.msg_servico_executado_sucesso),

	ERROR(-1, R.string.msg_falha_invocar_servico),

	VALIDATION_ERROR(-2, R.string.msg_validacao_campos_invalidos),

	ACCESS_DENIED(-3, R.string.msg_validacao_acesso_negado),

	INVALID_DALMEVIO(-4, R.string.msg_validacao_dalmevio_invalido),

	VAL_MISSING_PARAMETER(-101, R.string.msg_validacao_parametro_inexistente),

	VAL_NO_IP_SOURCE(-102, R.string.msg_validacao_origem_sem_ip),

	VAL_BLOCKED_IP_SOURCE(-103, R.string.msg_validacao_origem_bloqueada),

	VAL_INVALID_IP_SOURCE(-104, R.string.msg_validacao_ip_invalido),

	VAL_INVALID_SIZE(-105, R.string.msg_validacao_tamanho_invalido),

	VAL_INVALID_PARAMETER(-106, R.string.msg_validacao_parametro_invalido),

	VAL_INVALID_COMMUNICATION_KEY(-107, R.string.msg_validacao_chave_comunicacao_invalida),

	VAL_INVALID_IDENTIFIER(-108, R.string.msg_validacao_identificador_invalido),

	VAL_INVALID_NAME(-109, R.string.msg_validacao_nome_invalido),

	VAL_INVALID_PHONE(-110, R.string.msg_validacao_telefone_invalido),

	VAL_INVALID_EMAIL(-111, R.string.msg_validacao_email_invalido),

	VAL_INVALID_SESSION_ID(-112, R.string.msg_validacao_id_sessao_invalido),

	VAL_INVALID_TOKEN(-113, R.string.msg_validacao_token_invalido),

	VAL_INVALID_PROFILE(-114, R.string.msg_validacao_perfil_invalido),

	VAL_INVALID_DEVICE_ID(-115, R.string.msg_validacao_id_dispositivo_invalido),

	VAL_INVALID_RECOVERY_CODE(-116, R.string.msg_validacao_codigo_recuperacao_invalido),

	VAL_INACTIVE_USER(-117, R.string.msg_validacao_usuario_inativo),

	VAL_USER_NOT_FOUND(-118, R.string.msg_validacao_usuario_nao_encontrado),

	VAL_USER_NOT_REGISTERED_IN_DOMAIN(-119, R.string.msg_validacao_usuario_nao_cadastrado_no_dominio),

	VAL_DUPLICATED_PHRASE(-120, R.string.msg_validacao_frase_dalmevio_duplicada),

	VAL_EMAIL_ALREADY_REGISTERED(-121, R.string.msg_validacao_email_ja_cadastrado),

	VAL_DOMAIN_NOT_FOUND(-122, R.string.msg_validacao_dominio_nao_encontrado),
	
	VAL_DOMAIN_ALREADY_REGISTERED(-123,R.string.msg_validacao_dominio_ja_cadastrado),
	
	VAL_NUMBER_TOKEN_ERRORS_EXCEEDED(-124,R.string.msg_validacao_qtd_erros_token_excedida),
	
	VAL_TOKEN_NOT_FOUND(-125,R.string.msg_validacao_token_nao_encontrado),
	
	VAL_DESYNCHRONIZED_TOKEN(-126,R.string.msg_validacao_token_dessincronizado),
	
	VAL_DOWNLOAD_DATA_NOT_FOUND(-127,R.string.msg_dados_download_nao_encontrados),
	
	/**
	 * Codes -128 to -130 are not defined here, so getType returns null for them.
	 */
	VAL_DUPLICATED_PHONE(-131, R.string.msg_validacao_telefone_duplicado),
	
	VAL_INVALID_VERSION_APP(-132,R.string.msg_validacao_versao_desatualizada),

	VAL_USER_ADMIN_EQUALS(-133,R.string.msg_validacao_usuario_iguais),

	VAL_ADMIN_EXISTS_FOR_USER(-134, R.string.msg_validacao_usuario_ja_administrado),

	VAL_NOT_ADMINISTER_YOUR_ADMIN(-135,R.string.msg_validacao_nao_pode_administrar_seu_administrador),

	FAIL_REGISTER_USER_IN_DOMAIN(-201, R.string.msg_falha_registrar_usuario_no_dominio),

	FAIL_REMOVE_USER_FROM_DOMAIN(-202, R.string.msg_falha_remover_usuario_do_dominio),

	FAIL_SEND_SMS(-203, R.string.msg_falha_enviar_sms),

	FAIL_SEND_EMAIL(-204, R.string.msg_falha_enviar_email),

	FAIL_DECRYPT_DATA(-205, R.string.msg_falha_desembaralhar_dados),

	FAIL_UPDATE_BLOB(-206, R.string.msg_falha_atualizar_blob),

	FAIL_VALIDATE_TOKEN(-207, R.string.msg_falha_validar_token),

	FAIL_UPDATE_USAGE_STATISTICS(-208, R.string.msg_falha_atualizar_estatisticas_uso),

	FAIL_UPDATE_EVENTS_STATISTICS(-209, R.string.msg_falha_atualizar_estatisticas_eventos),

	FAIL_RESYNC_TOKEN(-210, R.string.msg_falha_resincronizar_token),

	FAIL_RETRIEVE_TOKEN(-211, R.string.msg_falha_recuperar_token),

	FAIL_CREATE_TOKEN(-212, R.string.msg_falha_criar_token),
	
	FAIL_ACTIVATE_TOKEN(-213, R.string.msg_falha_ativar_token),
	
	/**
	 * No constant uses -214, so getType(-214) returns null.
	 */
	FAIL_USER_WITHOUT_PERMISSION_DOMAIN(-215,
			R.string.msg_falha_usuario_sem_permissao_dominio);

	/**
	 * Filled in the static block below rather than in the constructor. Enum constants are built
	 * before this field is initialised, so it would still be null there.
	 */
	private static final Map<Integer, ReturnCode> lookup = new HashMap<>();

	private Integer code;
	/**
	 * A string resource id, meant for Context.getString.
	 */
	private int message;

	static {
		// Runs once when the class loads; if two constants shared a code, only the later one would
		// stay in the map.
		for (ReturnCode tipo : ReturnCode.values()) {
			lookup.put(tipo.code, tipo);
		}
	}

	ReturnCode(Integer code, int message) {
		this.code = code;
		this.message = message;
	}

	public Integer getCode() {
		return code;
	}

	/**
	 * The map keeps the code each constant had at class load, so after setCode, getType still
	 * finds the constant only by its old code.
	 */
	public void setCode(Integer code) {
		this.code = code;
	}
	
	public int getMessage() {
		return message;
	}

	public void setMessage(int message) {
		this.message = message;
	}
	
	/**
	 * Returns null for any code with no constant, including a null key. For example, getType(-110)
	 * gives VAL_INVALID_PHONE.
	 */
	public static ReturnCode getType(Integer key) {
		return lookup.get(key);
	}
}
