/*
 * Clears the "tributo" cache whenever a Tributo is about to be inserted, updated or removed.
 */
package br.com.ralronex.tributos.domain.listener;

import br.com.ralronex.tributos.config.AutowireHelper;
import br.com.ralronex.tributos.domain.Tributo;

import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

public class TributoListener {

	@Autowired
	private CacheManager cacheManager;

	@PrePersist
	@PreUpdate
	@PreRemove
	protected void onChange(final Tributo reference) {
		// Comes before the cache lookup because cacheManager is not assigned anywhere in this
		// listener.
		AutowireHelper.autowire(this);
		cacheManager.getCache("tributo").clear();
	}

}
