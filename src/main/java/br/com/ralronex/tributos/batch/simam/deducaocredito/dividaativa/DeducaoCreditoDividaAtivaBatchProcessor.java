/*
 * Turns each row read for the SIM-AM debt-deduction step into one link entity, creating the parent
 * DeducaoCreditoDividaAtiva the first time its key is seen. beforeStep must run first. It reads
 * the job's date range and entity, fixes the deduction year, preloads the ids of deductions
 * already stored for that range and sets the next deduction number. process then shares that map
 * and counter across items, so rows with equal keys attach to one parent, and it returns the link
 * without persisting it. onProcessError only logs the failing item.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito.dividaativa;

import br.com.ralronex.tributos.domain.CreditoContribuinteItem;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.TipoDeducaoTceEnum;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItem;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoItemPk;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoReabilitadoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamentoDividaAtiva;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamentoDividaAtivaId;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoDividaAtiva;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoDividaAtivaConsultaDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoDividaAtivaRepository;
import br.com.ralronex.tributos.util.DateUtils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.annotation.OnProcessError;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * Step-scoped, so each step execution gets a fresh instance with an empty cache and a fresh
 * counter. The Lombok constructor takes only the four uninitialised final collaborators.
 */
@Slf4j
@Component
@StepScope
@RequiredArgsConstructor
public class DeducaoCreditoDividaAtivaBatchProcessor implements ItemProcessor<DeducaoCreditoDividaAtivaConsultaDTO,
				TipoDeducaoDividaAtiva> {

	private static final String DEDUCAO_CREDITO_DIVIDA_ATIVA = "SIM-AM - Deduções de Créditos em Dívida Ativa - ";
	/**
	 * Maps the key of each deduction, as built by buildChave, to its id. beforeStep fills it with
	 * stored rows and process adds new ones, so a key gets at most one new row per step.
	 */
	private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
	/**
	 * Next nrDeducao to hand out. getAndIncrement returns the current value and then advances it,
	 * so if the repository reported 42, new deductions take 42, 43 and 44 in processing order.
	 */
	private final AtomicLong ultimoNrDeducao = new AtomicLong(0);
	/**
	 * Year of dataInicial, used both as the deduction's year and as part of the lookup key; it
	 * stays null until beforeStep runs.
	 */
	private Long nrAnoDeducao;

	private final EntityManager entityManager;
	private final SequenceGeneratorRepository sequenceGeneratorRepository;
	private final DeducaoCreditoDividaAtivaRepository deducaoCreditoDividaAtivaRepository;
	private final ObjectMapper objectMapper;

	/**
	 * requireNonNull fails the step with a NullPointerException when dataInicial, dataFinal or
	 * entidade is missing from the job parameters, before anything is loaded.
	 */
	@BeforeStep
	public void beforeStep(StepExecution stepExecution) {

		log.info("{}Iniciando geração de dados", DEDUCAO_CREDITO_DIVIDA_ATIVA);

		LocalDate dataInicial = DateUtils.dateToLocalDate(
						Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataInicial"))
		);

		LocalDate dataFinal = DateUtils.dateToLocalDate(
						Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getDate("dataFinal"))
		);

		Long entidade = Objects.requireNonNull(stepExecution.getJobExecution().getJobParameters().getLong("entidade"));

		log.info("{}Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ",
						DEDUCAO_CREDITO_DIVIDA_ATIVA, dataInicial, dataFinal, entidade);

		// Only the start date's year is taken, so a range that reaches into the next year still
		// numbers every deduction under the first year.
		nrAnoDeducao = (long) dataInicial.getYear();

		log.info("{}load da carga existente", DEDUCAO_CREDITO_DIVIDA_ATIVA);

		// Preloads the deductions already stored so that running over the same range again reuses
		// their ids instead of inserting new rows. This needs item.buildChave() to yield the same
		// text that consulta.buildChave(nrAnoDeducao) yields in process.
		deducaoCreditoDividaAtivaRepository.getCargaExistenteDeducaoCreditoDividaAtiva(entidade, dataInicial, dataFinal)
						.forEach(item -> cargaExistente.put(item.buildChave(), item.getId()));

		log.info("{}atualizando último NrDeducao", DEDUCAO_CREDITO_DIVIDA_ATIVA);

		// The repository is asked once here; every later number comes from the in-memory counter.
		ultimoNrDeducao.set(deducaoCreditoDividaAtivaRepository.findNextNrDeducaoByExercicio((long) dataInicial.getYear()));
	}

	/**
	 * Returns one link entity per row, chosen by the first true flag in this order: cancelamento,
	 * pagamento, estornoParcelamento, parcelamento, pagamentoReabilitado. The credit link is the
	 * fallback, and every link points at the parent id finalId.
	 */
	@Override
	public TipoDeducaoDividaAtiva process(DeducaoCreditoDividaAtivaConsultaDTO consulta) throws Exception {

		// Reuses the deduction already stored for this key, otherwise persists a new one
		Long finalId = cargaExistente.compute(consulta.buildChave(nrAnoDeducao), (k, v) -> {

			// A key found in the preload, or created by an earlier item, returns its id without
			// touching the sequence or the counter.
			if (Objects.nonNull(v)) {
				return v;
			}

			// The id comes from a database sequence rather than JPA generation, so it is known
			// before persist and can be cached in the map.
			Long nextVal = sequenceGeneratorRepository.getNextVal("s05idtcededucaocreditoda");

			DeducaoCreditoDividaAtiva deducaoCreditoDividaAtiva = new DeducaoCreditoDividaAtiva();

			deducaoCreditoDividaAtiva.setId(nextVal);
			deducaoCreditoDividaAtiva.setDtDeducao(consulta.getDtDeducao());
			deducaoCreditoDividaAtiva.setVlDeducao(consulta.getValor());
			deducaoCreditoDividaAtiva.setIdTipoDeducaoCredito(TipoDeducaoTceEnum.fromValue(consulta.getIdTipoDeducaoCredito()));
			deducaoCreditoDividaAtiva.setDsMotivo(consulta.getDsMotivo());
			deducaoCreditoDividaAtiva.setNrAnoDeducao(nrAnoDeducao);
			deducaoCreditoDividaAtiva.setNrDeducao(ultimoNrDeducao.getAndIncrement());
			deducaoCreditoDividaAtiva.setNrDivida(consulta.getNrDivida());
			deducaoCreditoDividaAtiva.setNrAnoDivida(consulta.getNrAnoDivida());
			deducaoCreditoDividaAtiva.setCdControleLeiAto(consulta.getCdControleLeiAto());
			deducaoCreditoDividaAtiva.setIdTipoCredito(consulta.getIdTipoCredito());

			log.info("{}gerando novo registro -> {} ({}/{})", DEDUCAO_CREDITO_DIVIDA_ATIVA, nextVal, deducaoCreditoDividaAtiva.getNrDeducao(), deducaoCreditoDividaAtiva.getNrAnoDeducao());

			// The flush inside compute sends the insert to the database at once, so the parent row
			// exists before any link that references finalId is written.
			entityManager.persist(deducaoCreditoDividaAtiva);
			entityManager.flush();

			return nextVal;
		});

		if (consulta.isCancelamento()) {

			CancelamentoDebitoPk cancelamentoDebitoId = new CancelamentoDebitoPk();
			cancelamentoDebitoId.setId(consulta.getIdCancelamento());
			cancelamentoDebitoId.setEntidade(consulta.getEntidade());
			cancelamentoDebitoId.setExercicio(consulta.getExercicio());

			// getReference returns proxies that carry only ids, so building these composite keys
			// does not load the installment, the cancellation or the parent deduction.
			CancelamentoDebitoItemPk cancelamentoDebitoItemId = new CancelamentoDebitoItemPk();
			cancelamentoDebitoItemId.setDebitoParcelaTributo(entityManager.getReference(
							DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita())
			);
			cancelamentoDebitoItemId.setCancelamentoDebito(entityManager.getReference(
							CancelamentoDebito.class, cancelamentoDebitoId)
			);

			DeducaoCancelamentoDividaAtivaId cancelamentoId = new DeducaoCancelamentoDividaAtivaId();
			cancelamentoId.setDeducaoCreditoDividaAtiva(entityManager.getReference(
							DeducaoCreditoDividaAtiva.class, finalId)
			);
			cancelamentoId.setCancelamentoDebitoItem(entityManager.getReference(
							CancelamentoDebitoItem.class, cancelamentoDebitoItemId)
			);

			DeducaoCancelamentoDividaAtiva cancelamento = new DeducaoCancelamentoDividaAtiva();
			cancelamento.setId(cancelamentoId);
			cancelamento.setValor(consulta.getValor());

			return cancelamento;

		} else if (consulta.isPagamento()) {

			// The payment key joins the payment slip id with the installment reference, and
			// PagamentoDebito is then referenced by that composite id.
			PagamentoDebitoId pagamentoDebitoId = new PagamentoDebitoId();
			pagamentoDebitoId.setIdPagamentoBoleto(consulta.getIdPagamentoBloqueto());
			pagamentoDebitoId.setDebitoParcelaTributo(entityManager.getReference(
							DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita())
			);

			DeducaoPagamentoDividaAtivaId pagamentoId = new DeducaoPagamentoDividaAtivaId();
			pagamentoId.setDeducaoCreditoDividaAtiva(entityManager.getReference(
							DeducaoCreditoDividaAtiva.class, finalId)
			);
			pagamentoId.setPagamentoDebito(entityManager.getReference(
							PagamentoDebito.class, pagamentoDebitoId)
			);

			DeducaoPagamentoDividaAtiva pagamento = new DeducaoPagamentoDividaAtiva();
			pagamento.setId(pagamentoId);
			pagamento.setValor(consulta.getValor());

			return pagamento;

		} else if (consulta.isEstornoParcelamento()) {

			// Here the installment id is stored as a plain value, not a reference, alongside the
			// reversal id; the parcelamento branch below follows the same pattern.
			DeducaoReabilitacaoParcelamentoDividaAtivaId deducaoParcelamentoDividaAtivaId = new DeducaoReabilitacaoParcelamentoDividaAtivaId();
			deducaoParcelamentoDividaAtivaId.setDeducaoCreditoDividaAtiva(entityManager.getReference(
							DeducaoCreditoDividaAtiva.class, finalId)
			);
			deducaoParcelamentoDividaAtivaId.setIdDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita());
			deducaoParcelamentoDividaAtivaId.setIdEstornoParcelamento(consulta.getIdEstornoParcelamento());

			DeducaoReabilitacaoParcelamentoDividaAtiva deducaoParcelamentoDividaAtiva = new DeducaoReabilitacaoParcelamentoDividaAtiva();
			deducaoParcelamentoDividaAtiva.setId(deducaoParcelamentoDividaAtivaId);
			deducaoParcelamentoDividaAtiva.setValor(consulta.getValor());

			return deducaoParcelamentoDividaAtiva;

		} else if (consulta.isParcelamento()) {

			DeducaoParcelamentoDividaAtivaId deducaoParcelamentoDividaAtivaId = new DeducaoParcelamentoDividaAtivaId();
			deducaoParcelamentoDividaAtivaId.setDeducaoCreditoDividaAtiva(entityManager.getReference(
							DeducaoCreditoDividaAtiva.class, finalId)
			);
			deducaoParcelamentoDividaAtivaId.setIdDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita());
			deducaoParcelamentoDividaAtivaId.setIdParcelamento(consulta.getIdParcelamento());

			DeducaoParcelamentoDividaAtiva deducaoParcelamentoDividaAtiva = new DeducaoParcelamentoDividaAtiva();
			deducaoParcelamentoDividaAtiva.setId(deducaoParcelamentoDividaAtivaId);
			deducaoParcelamentoDividaAtiva.setValor(consulta.getValor());

			return deducaoParcelamentoDividaAtiva;

		} else if (consulta.isPagamentoReabilitado()) {

			// The entity's own factory builds it from the row, and the parent id is set afterwards
			// as a value instead of through getReference.
			return DeducaoPagamentoReabilitadoDividaAtiva.from(consulta).withIdTceDeducaoCreditoDaAs(finalId);

		} else {

			// Used for any row with none of the flags set; it links the parent deduction to a
			// taxpayer credit item and to the installment.
			DeducaoCreditoCreditoDividaAtivaId creditoId = new DeducaoCreditoCreditoDividaAtivaId();
			creditoId.setDeducaoCreditoDividaAtiva(entityManager.getReference(DeducaoCreditoDividaAtiva.class, finalId));
			creditoId.setCreditoContribuinteItem(entityManager.getReference(CreditoContribuinteItem.class, consulta.getIdCreditoContribuinteItem()));
			creditoId.setParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita()));

			DeducaoCreditoCreditoDividaAtiva credito = new DeducaoCreditoCreditoDividaAtiva();
			credito.setId(creditoId);
			credito.setValor(consulta.getValor());

			return credito;
		}
	}

	/**
	 * Logs the error message and the failing item as JSON. If serialisation itself fails, the
	 * exception from writeValueAsString propagates out of this listener.
	 */
	@OnProcessError
	public void onProcessError(Object item, Exception e) throws Exception {
		log.error("{}erro: {}\n{})", DEDUCAO_CREDITO_DIVIDA_ATIVA, e.getMessage(), objectMapper.writeValueAsString(item));
	}
}
