package br.com.ralronex.multitenant.domain;

import br.com.ralronex.console.dto.Modulo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.apache.commons.lang3.BooleanUtils;

@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = {"id", "nomeCliente"})
public class Tenant {
	private static final Integer POOLSIZE = 10;

	public static final String OXY_RALRONEX = "OxyRalronex";
	public static final String SUFFIX_EXTERNAL = "-externo";

	private String id;

	private String nomeCliente;

	private String databaseUrl;

	private String databaseUser;

	private String databasePassword;

	private Integer poolSize = POOLSIZE;

	private Boolean ativo;

	private Map<String, String> attributes = new HashMap<>();

	private Boolean onPremise = Boolean.FALSE;

	private List<Modulo> modulos = new ArrayList<>();

	private Boolean multiRealm = Boolean.FALSE;

	private String realmSecret;

	private Boolean external = Boolean.FALSE;

	/**
	 * Returns whether the tenant is active or not.
	 *
	 * @return whether the tenant is active or not.
	 */
	public boolean isAtivo() {
		// Unboxes ativo, which has no default, so it must be set before this is called.
		return ativo;
	}

	/**
	 * Get the value of a specific tenant attribute.
	 *
	 * @param  key the key to obtain the value.
	 * @return an optional representing the value of the parameter key.
	 */
	public Optional<String> getAttribute(String key) {
		return Optional.ofNullable(attributes.get(key));
	}

	/**
	 * Creates a tenant with the id.
	 *
	 * @param  id the tenant id
	 * @return the tenant with id.
	 */
	public static Tenant of(String id) {
		Tenant tenant = new Tenant();
		tenant.setId(id);

		return tenant;
	}

	/**
	 * Return whether the tenant is multirealm or not.
	 *
	 * @return whether the tenant is multirealm or not.
	 */
	public boolean isMultiRealm() {
		// A null multiRealm counts as false.
		return BooleanUtils.isTrue(multiRealm);
	}

	/**
	 * Sets whether the realm of this tenant is external.
	 *
	 * @param  isRealmExternal define whether the realm is external or not.
	 * @return this tenant, with the informed isRealmExternal.
	 */
	public Tenant withRealmExternal(boolean isRealmExternal) {
		// Changes this tenant in place rather than returning a copy.
		setExternal(isRealmExternal);
		return this;
	}

	/**
	 * Return the realm id.
	 *
	 * @return the realm id.
	 */
	public String getRealm() {
		// Unboxes external, so it must not be set to null. With id "abc" and external true, the
		// realm is "abc-externo"; otherwise it is "abc".
		return external ? getId() + SUFFIX_EXTERNAL : getId();
	}

	/**
	 * Creates a copy of the tenant with external = false.
	 * The attributes map and the modules list are shared with this tenant.
	 */
	@Override
	public Tenant clone() {
		Tenant tenant = new Tenant();

		tenant.setId(this.id);
		tenant.setNomeCliente(this.nomeCliente);
		tenant.setDatabaseUrl(this.databaseUrl);
		tenant.setDatabaseUser(this.databaseUser);
		tenant.setDatabasePassword(this.databasePassword);
		tenant.setPoolSize(this.poolSize);
		tenant.setAtivo(this.ativo);
		tenant.setAttributes(this.attributes);
		tenant.setOnPremise(this.onPremise);
		tenant.setModulos(this.modulos);
		tenant.setMultiRealm(this.multiRealm);
		tenant.setRealmSecret(this.realmSecret);
		// Resetting external makes the copy's realm the plain id, whatever this tenant's realm is.
		tenant.setExternal(Boolean.FALSE);

		return tenant;
	}
}
