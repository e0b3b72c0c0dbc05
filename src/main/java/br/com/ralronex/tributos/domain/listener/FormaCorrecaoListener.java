/*
 * Clears the "formaCorrecao" cache ahead of each insert, update or removal of a FormaCorrecao.
 */
package br.com.ralronex.tributos.domain.listener;

import br.com.ralronex.tributos.config.AutowireHelper;
import br.com.ralronex.tributos.domain.FormaCorrecao;

import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

public class FormaCorrecaoListener {

	@Autowired
	private CacheManager cacheManager;
	
	@PrePersist
	@PreUpdate
	@PreRemove
	protected void onChange(final FormaCorrecao reference) {
		// Calls AutowireHelper first so cacheManager, which no code here assigns, can be used on
		// the next line.
		AutowireHelper.autowire(this);
		cacheManager.getCache("formaCorrecao").clear();
	}

}
