package br.com.dalmevio.android.dto;

import java.util.ArrayList;
import java.util.List;

/** Dados do perfil recebidos na sincronizacao (JSON). */
public class UserProfileDataSyncDTO {
	private String name;

	private String email;

	private String phone;

	private List<DomainDTO> domains;


	public String getName(){
		return this.name;
	}

	public String getEmail(){
		return this.email;
	}

	public String getPhone(){
		return this.phone;
	}

	public List<DomainDTO> getDomains(){
		if (this.domains == null)
			this.domains = new ArrayList<>();
		return this.domains;
	}
}
