package br.com.dalmevio.android.dto;

import br.com.dalmevio.android.model.CompanyItem;

import java.util.ArrayList;
import java.util.List;

/** Dominio recebido na sincronizacao do perfil, com as suas configuracoes. */
public class DomainDTO extends CompanyItem {
	private List<DomainConfigurationDTO> domainConfigurations;

	public List<DomainConfigurationDTO> getDomainConfigurations(){
		if (this.domainConfigurations == null)
			this.domainConfigurations = new ArrayList<>();
		return this.domainConfigurations;
	}
}
