package br.com.dalmevio.android.dto;

/** Configuracao de um dominio: codigo (0 idioma/favorito, 1 tipo de frase, 2 autodestruicao) e valor. */
public class DomainConfigurationDTO {
	private long code;

	private String value;


	public long getCode(){
		return this.code;
	}

	public String getValue(){
		return this.value;
	}
}
