/*
 * Holds one tenant's database connection settings, an active flag and free-form string attributes.
 * The pool size defaults to 10 and onPremise to false, and equality and hashing use only id.
 */
package br.com.ralronex.multitenant.domain;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Informações para conexão a ser utilizada por um tenant específico
 */
@Getter
@Setter
@NoArgsConstructor
@ToString(of = {"id", "nomeCliente"})
@EqualsAndHashCode(of = "id")
public class Tenant {

	private static final Integer POOLSIZE = 10;

	private String id;

	private String nomeCliente;
	
	private String databaseUrl;
	
	private String databaseUser;
	
	private String databasePassword;

	private Integer poolSize = POOLSIZE;

	private Boolean ativo;

	private Map<String,String> attributes = new HashMap<>();

	private Boolean onPremise = Boolean.FALSE;

	public boolean isAtivo() {
		// Unboxes ativo, so it must be set before this is called; a null value throws
		// NullPointerException.
		return ativo;
	}

	public Optional<String> getAttribute(String key) {
		return Optional.ofNullable(attributes.get(key));
	}
}
