package br.com.ralronex.multitenant.filter;

import br.com.ralronex.multitenant.domain.Tenant;

import java.util.Optional;

/**
 * Holds the tenant of the current thread (set by the tenant filters, hooks and task decorators).
 */
public final class TenantContextHolder {

	private static final ThreadLocal<Tenant> CONTEXT = new ThreadLocal<>();

	private TenantContextHolder() {
	}

	/**
	 * Defines the tenant of the current thread.
	 *
	 * @param tenant the tenant; {@code null} clears it
	 */
	public static void setTenant(Tenant tenant) {
		if (tenant == null) {
			CONTEXT.remove();
		} else {
			CONTEXT.set(tenant);
		}
	}

	/**
	 * @return the tenant of the current thread, or {@code null} when none is set.
	 */
	public static Tenant getTenant() {
		return CONTEXT.get();
	}

	/**
	 * @return whether the current thread has a tenant.
	 */
	public static boolean hasTenant() {
		return CONTEXT.get() != null;
	}

	/**
	 * Removes the tenant of the current thread.
	 */
	public static void resetTenant() {
		CONTEXT.remove();
	}

	/**
	 * @return the id of the tenant of the current thread, if there is one.
	 */
	public static Optional<String> getTenantId() {
		return Optional.ofNullable(CONTEXT.get()).map(Tenant::getId);
	}

	/**
	 * @return the id of the tenant of the current thread, or the empty id of the single tenant (multitenant.enabled
	 *         false, no tenant set), as the outbox keys its events and the file storage names its bucket then.
	 */
	public static String getCurrentTenantId() {
		return getTenantId().orElse("");
	}
}
