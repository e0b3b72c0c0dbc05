/*
 * Relays Hibernate Search mass-indexing progress for one tenant and one register type to a client
 * over a server-sent events stream. addToTotalCount builds up the expected total, documentsAdded
 * advances the done counter and pushes progress events, and indexingCompleted sends a final status
 * event, closes the stream and stores the outcome through the lock service. Each callback first
 * puts the tenant captured at construction into TenantContextHolder, so code reached from that
 * callback sees it whatever thread makes the call.
 */
package br.com.ralronex.tributos.hibernatesearch.progressmonitor;

import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.enums.hibernatesearch.StatusHibernateSearchIndexed;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;
import br.com.ralronex.tributos.hibernatesearch.dto.IndexacaoHibernateSearchDTO;
import br.com.ralronex.tributos.service.hibernatesearch.HibernateSearchLockService;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import org.hibernate.search.batchindexing.MassIndexerProgressMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.MediaType;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

public class HibernateSearchIndexingProgressMonitor implements MassIndexerProgressMonitor {

	/**
	 * Uses addAndGet so each call gets its own post-increment count for the modulo checks below.
	 */
	private final AtomicLong documentsDoneCounter = new AtomicLong();

	/**
	 * Only summed and read through longValue, never reset.
	 */
	private final LongAdder totalCounter = new LongAdder();

	private final SseEmitter emitter;

	private final TipoCadastroIndexacao tipoCadastro;

	private static final Logger LOGGER = LoggerFactory.getLogger(HibernateSearchIndexingProgressMonitor.class);

	private final HibernateSearchLockService hibernateSearchLockService;

	private final Tenant tenant;


	public HibernateSearchIndexingProgressMonitor(SseEmitter emitter, TipoCadastroIndexacao tipoCadastro,
												  HibernateSearchLockService hibernateSearchLockService, Tenant tenant) {
		this.emitter = emitter;
		this.tipoCadastro = tipoCadastro;
		this.hibernateSearchLockService = hibernateSearchLockService;
		this.tenant = tenant;
	}

	@Override
	public void addToTotalCount(final long count) {
		TenantContextHolder.setTenant(this.tenant);
		totalCounter.add(count);
	}

	@Override
	public void documentsAdded(final long increment) {
		TenantContextHolder.setTenant(this.tenant);
		// An event goes out only when the running count lands exactly on a multiple of 10, so
		// moving from 8 to 13 in one call sends none.
		long indexed = documentsDoneCounter.addAndGet(increment);
		long total = totalCounter.longValue();
		try {
			if (indexed % 10 == 0) {
				emitter.send(SseEmitter.event().id(UUID.randomUUID().toString())
									   .data(new IndexacaoHibernateSearchDTO(total, indexed), MediaType.APPLICATION_JSON));
			}

			// Every thousandth document is logged at info level and the rest at debug level.
			if (indexed % 1000 == 0) {
				LOGGER.info("Realizando a indexação do tipo de cadastro: {} ({}/{}).", this.tipoCadastro, indexed, total);
			} else {
				LOGGER.debug("Realizando a indexação do tipo de cadastro: {} ({}/{}).", this.tipoCadastro, indexed, total);
			}
		} catch (IOException e) {
			// A failed send is logged and swallowed, so indexing goes on and later callbacks still
			// try to send.
			LOGGER.error("Erro ao realizar a indexação do tipo de cadastro: {} ({}/{}): {}",
						 this.tipoCadastro, indexed, total, e.getMessage(), e);
		}
	}

	@Override
	public void indexingCompleted() {
		TenantContextHolder.setTenant(this.tenant);
		IndexacaoHibernateSearchDTO indexedHibernateSearch = new IndexacaoHibernateSearchDTO(this.totalCounter.longValue(),
																							 this.documentsDoneCounter.get());
		indexedHibernateSearch.setTipoCadastro(this.tipoCadastro);
		indexedHibernateSearch.setCompleted(Boolean.TRUE);
		indexedHibernateSearch.setStatus(StatusHibernateSearchIndexed.SUCESSO);
		try {
			// The status starts as SUCESSO and switches to ERRO when fewer were indexed than
			// counted, for example 950 of 1000.
			if (indexedHibernateSearch.getIndexed() < indexedHibernateSearch.getTotal()) {
				String messageError = String.format("Foram indexados apenas %d dos %d cadastros", indexedHibernateSearch.getIndexed(), indexedHibernateSearch.getTotal());
				indexedHibernateSearch.setStatus(StatusHibernateSearchIndexed.ERRO);
				indexedHibernateSearch.setMessageError(messageError);
				LOGGER.error(messageError);
			}
			emitter.send(SseEmitter.event().id(UUID.randomUUID().toString()).data(indexedHibernateSearch, MediaType.APPLICATION_JSON));
			LOGGER.info("Indexação finalizada.");
		} catch (IOException e) {
			String messageError = String.format("Erro ao realizar a indexação: %s.", e.getMessage());
			LOGGER.error(messageError);
			indexedHibernateSearch.setStatus(StatusHibernateSearchIndexed.ERRO);
			indexedHibernateSearch.setMessageError(messageError);
		} finally {
			// Runs even when the send throws, so the stream is closed and the stored status
			// reflects any send error recorded in the catch.
			emitter.complete();
			this.hibernateSearchLockService.updateStatusHibernateSearchFromTipoCadastro(indexedHibernateSearch);
		}
	}

	/**
	 * Built-document and loaded-entity counts are not tracked by this monitor.
	 */
	@Override
	public void documentsBuilt(final int count) {
		// Nada a ser feito
	}

	@Override
	public void entitiesLoaded(final int size) {
		// Nada a ser feito
	}

}
