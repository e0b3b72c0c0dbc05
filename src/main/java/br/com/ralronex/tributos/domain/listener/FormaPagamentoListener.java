/*
 * Empties the "formaPagamento" cache whenever a FormaPagamento is about to be inserted, updated or
 * removed.
 */
package br.com.ralronex.tributos.domain.listener;

import br.com.ralronex.tributos.config.AutowireHelper;
import br.com.ralronex.tributos.domain.FormaPagamento;

import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.cache.CacheManager;

public class FormaPagamentoListener {

	@Autowired
	private CacheManager cacheManager;

	@PrePersist
	@PreUpdate
	@PreRemove
	protected void onChange(final FormaPagamento reference) {
		AutowireHelper.autowire(this);
		// Spring's getCache returns null for an unknown name, in which case this clear call throws
		// NullPointerException.
		cacheManager.getCache("formaPagamento").clear();
	}

}
