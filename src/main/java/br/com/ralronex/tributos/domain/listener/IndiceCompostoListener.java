/*
 * Clears the "formaCorrecao" cache, the same one FormaCorrecaoListener empties, before an
 * IndiceComposto is persisted, updated or removed.
 */
package br.com.ralronex.tributos.domain.listener;

import br.com.ralronex.tributos.config.AutowireHelper;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;

import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

public class IndiceCompostoListener {

	@Autowired
	private CacheManager cacheManager;
	
	@PrePersist
	@PreUpdate
	@PreRemove
	protected void onChange(final IndiceComposto reference) {
		// Runs before cacheManager is read, as this class never assigns the field itself.
		AutowireHelper.autowire(this);
		cacheManager.getCache("formaCorrecao").clear();
	}
}
