/*
 * Wipes the "mudancaMonetaria" cache before each insert, update or delete of a MudancaMonetaria.
 */
package br.com.ralronex.tributos.domain.listener;

import br.com.ralronex.tributos.config.AutowireHelper;
import br.com.ralronex.tributos.domain.MudancaMonetaria;

import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

public class MudancaMonetariaListener {

	@Autowired
	private CacheManager cacheManager;
	
	@PrePersist
	@PreUpdate
	@PreRemove
	protected void onChange(final MudancaMonetaria reference) {
		AutowireHelper.autowire(this);
		// The whole cache is cleared, not only entries tied to this entity, and this happens
		// before the write reaches the database.
		cacheManager.getCache("mudancaMonetaria").clear();
	}
}
