/*
 * Drops every entry of the "diaUtil" cache when a Feriado is about to be saved, changed or
 * deleted.
 */
package br.com.ralronex.tributos.domain.listener;

import br.com.ralronex.tributos.config.AutowireHelper;
import br.com.ralronex.tributos.domain.Feriado;

import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

public class FeriadoListener {

	@Autowired
	private CacheManager cacheManager;

	@PrePersist
	@PreUpdate
	@PreRemove
	protected void onChange(final Feriado reference) {
		AutowireHelper.autowire(this);
		// The clear runs before the database write, so it happens even if that write later fails.
		cacheManager.getCache("diaUtil").clear();
	}

}
