/*
 * Clears the whole "entidadeCorrecao" cache before any EntidadeCorrecao is persisted, updated or
 * removed.
 */
package br.com.ralronex.tributos.domain.listener;

import br.com.ralronex.tributos.config.AutowireHelper;
import br.com.ralronex.tributos.domain.EntidadeCorrecao;

import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

public class EntidadeCorrecaoListener {

	@Autowired
	private CacheManager cacheManager;
	
	@PrePersist
	@PreUpdate
	@PreRemove
	protected void onChange(final EntidadeCorrecao reference) {
		// Must precede the cache lookup, since cacheManager is not set anywhere else in this
		// listener.
		AutowireHelper.autowire(this);
		cacheManager.getCache("entidadeCorrecao").clear();
	}

}
