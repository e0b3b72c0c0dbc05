/*
 * Empties the "dividaFormaPagamento" cache whenever a Divida is about to be inserted, updated or
 * removed.
 */
package br.com.ralronex.tributos.domain.listener;

import br.com.ralronex.tributos.config.AutowireHelper;
import br.com.ralronex.tributos.domain.Divida;

import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

public class DividaListener {

	@Autowired
	private CacheManager cacheManager;

	@PrePersist
	@PreUpdate
	@PreRemove
	protected void onChange(final Divida reference) {
		// Called before cacheManager is read, because nothing in this class assigns that field.
		AutowireHelper.autowire(this);
		cacheManager.getCache("dividaFormaPagamento").clear();
	}

}
