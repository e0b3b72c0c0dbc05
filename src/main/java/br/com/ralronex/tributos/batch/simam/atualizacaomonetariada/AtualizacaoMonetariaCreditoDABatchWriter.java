/*
 * Persists each chunk of monetary-update items, which arrive as a mix of subtypes of one common
 * type. The write method splits the chunk by runtime type into six lists, saves each list through
 * its own repository and then flushes the entity manager. A step-scoped instance captures the
 * running StepExecution before the step starts, and the after-write hook reads that shared field
 * to log a running total together with the job execution id.
 */
package br.com.ralronex.tributos.batch.simam.atualizacaomonetariada;

import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoCreditoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoPagamentoReabilitadoDa;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitadoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaPagamentoDA;
import br.com.ralronex.tributos.domain.simam.AtualizacaoMonetariaReajusteDA;
import br.com.ralronex.tributos.domain.simam.LancamentoCreditoTributo;
import br.com.ralronex.tributos.domain.simam.TipoAtualizacaoMonetariaCreditoDA;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoCreditoDARepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoPagamentoDARepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoPagamentoReabilitadoDaRepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoParcelamentoDARepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaCreditoParcelamentoReabilitadoDARepository;
import br.com.ralronex.tributos.repository.simam.AtualizacaoMonetariaReajusteDARepository;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@Component
@RequiredArgsConstructor
public class AtualizacaoMonetariaCreditoDABatchWriter implements ItemWriter<TipoAtualizacaoMonetariaCreditoDA> {

	private static final Logger LOGGER = LoggerFactory.getLogger(AtualizacaoMonetariaCreditoDABatchWriter.class);
	private static String PREFIXO = "SIM-AM - Atualização Monetária da Dívida Ativa - ";
	/**
	 * Set by beforeStep and read by afterWrite, which would throw NullPointerException if it ran
	 * before beforeStep.
	 */
	private StepExecution stepExecution;

	@BeforeStep
	void beforeStep(StepExecution stepExecution) {
		this.stepExecution = stepExecution;
	}

	/**
	 * At this hook the step's write count does not yet include the chunk just written, so the
	 * chunk size is added. With 20000 items already counted and a 1000-item chunk, the log shows
	 * 21000.
	 */
	@AfterWrite
	public void afterWrite(List<? extends LancamentoCreditoTributo> items) {
		LOGGER.info(PREFIXO + "Registros salvos até o momento: {}. Job Id {}.",
				stepExecution.getWriteCount() + items.size(), stepExecution.getJobExecution().getId());
	}

	/**
	 * Injected through the Lombok-generated constructor along with the six repositories; each is
	 * final and set once per step-scoped instance.
	 */
	private final EntityManager entityManager;
	private final AtualizacaoMonetariaCreditoCreditoDARepository atualizacaoMonetariaCreditoCreditoDARepository;
	private final AtualizacaoMonetariaCreditoPagamentoDARepository atualizacaoMonetariaCreditoPagamentoDARepository;
	private final AtualizacaoMonetariaCreditoParcelamentoDARepository atualizacaoMonetariaCreditoParcelamentoDARepository;
	private final AtualizacaoMonetariaCreditoPagamentoReabilitadoDaRepository atualizacaoMonetariaCreditoPagamentoReabilitadoDaRepository;
	private final AtualizacaoMonetariaCreditoParcelamentoReabilitadoDARepository atualizacaoMonetariaCreditoParcelamentoReabilitadoDARepository;
	private final AtualizacaoMonetariaReajusteDARepository atualizacaoMonetariaReajusteDARepository;

	@Override
	public void write(List<? extends TipoAtualizacaoMonetariaCreditoDA> items) {
		// Each filter tests the item's runtime class. An item matching none of the six types is
		// never saved, and one that is an instance of several would be saved by each matching
		// repository.
		List<AtualizacaoMonetariaCreditoCreditoDA> creditos = items.stream()
				.filter(item -> item instanceof AtualizacaoMonetariaCreditoCreditoDA)
				.map(AtualizacaoMonetariaCreditoCreditoDA.class::cast).collect(Collectors.toList());
		
		List<AtualizacaoMonetariaPagamentoDA> pagamentos = items.stream()
				.filter(item -> item instanceof AtualizacaoMonetariaPagamentoDA)
				.map(AtualizacaoMonetariaPagamentoDA.class::cast).collect(Collectors.toList());
		
		List<AtualizacaoMonetariaCreditoParcelamentoDA> parcelamentos = items.stream()
				.filter(item -> item instanceof AtualizacaoMonetariaCreditoParcelamentoDA)
				.map(AtualizacaoMonetariaCreditoParcelamentoDA.class::cast).collect(Collectors.toList());
		
		List<AtualizacaoMonetariaCreditoPagamentoReabilitadoDa> pagamentosReabilitados = items.stream()
				.filter(AtualizacaoMonetariaCreditoPagamentoReabilitadoDa.class::isInstance)
				.map(AtualizacaoMonetariaCreditoPagamentoReabilitadoDa.class::cast).collect(Collectors.toList());
		
		List<AtualizacaoMonetariaCreditoParcelamentoReabilitadoDA> parcelamentosReabilitados = items.stream()
				.filter(AtualizacaoMonetariaCreditoParcelamentoReabilitadoDA.class::isInstance)
				.map(AtualizacaoMonetariaCreditoParcelamentoReabilitadoDA.class::cast).collect(Collectors.toList());
		
		List<AtualizacaoMonetariaReajusteDA> reajustes = items.stream()
				.filter(AtualizacaoMonetariaReajusteDA.class::isInstance)
				.map(AtualizacaoMonetariaReajusteDA.class::cast).collect(Collectors.toList());
		
		// Saves run in a fixed order, credits first and adjustments last, and an empty list still
		// reaches its repository's saveAll.
		atualizacaoMonetariaCreditoCreditoDARepository.saveAll(creditos);
		atualizacaoMonetariaCreditoPagamentoDARepository.saveAll(pagamentos);
		atualizacaoMonetariaCreditoParcelamentoDARepository.saveAll(parcelamentos);
		atualizacaoMonetariaCreditoPagamentoReabilitadoDaRepository.saveAll(pagamentosReabilitados);
		atualizacaoMonetariaCreditoParcelamentoReabilitadoDARepository.saveAll(parcelamentosReabilitados);
		atualizacaoMonetariaReajusteDARepository.saveAll(reajustes);
		
		// Flushing pushes every pending insert and update to the database inside write, so a
		// constraint or SQL error fails this chunk here rather than later at commit.
		entityManager.flush();
	}

}
