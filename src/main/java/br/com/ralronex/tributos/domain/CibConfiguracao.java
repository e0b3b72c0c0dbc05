/*
 * Entity that holds CIB connection settings for each entidade: a client id, a client secret column
 * and a base URL from which the token endpoint is built.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * toString and equals use only entidade, so the client secret never appears in toString output.
 */
@Getter
@Setter
@ToString(of = "entidade")
@EqualsAndHashCode(of = "entidade")
@NoArgsConstructor
@Entity(name = "TribCibConfiguracao")
@Table(name = "TRIBCIBCONFIGURACAO")
public class CibConfiguracao implements EloEntity<Long> {

	@Id
	@Column(name = "entidade")
	private Long entidade;

	@Column(name = "clientid")
	private String clientId;

	@Column(name = "clientsecretcifrado")
	@JsonIgnore
	private String clientSecretCifrado;

	@Column(name = "baseurl")
	private String baseUrl;

	/**
	 * EloEntity's id is the entidade column, so getId and setId read and write that field.
	 */
	@Override
	public Long getId() {
		return entidade;
	}

	@Override
	public void setId(Long id) {
		setEntidade(id);
	}

	/**
	 * Appends the path to baseUrl, so a baseUrl of x gives x/v1/keycloak/oidc/token. A trailing
	 * slash on baseUrl gives a double slash.
	 */
	public String getTokenUrl () {
		return String.format("%s/v1/keycloak/oidc/token", baseUrl);
	}
}
