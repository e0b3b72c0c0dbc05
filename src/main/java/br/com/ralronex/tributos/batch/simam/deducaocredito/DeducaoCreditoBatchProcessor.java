/*
 * Builds one deduction detail entity per row, linked to a header DeducaoCredito that is shared by
 * every row with the same key. beforeStep must run before process. It preloads the key-to-id map
 * of headers already stored for the entidade and date range, sets the deduction year, and seeds
 * the deduction number counter. process then reuses the header id found for a row's key, or
 * creates, persists and flushes a new header and records its id. Because the bean is step-scoped,
 * the map and counter last for a single step execution. Rows that match no known kind yield null,
 * and Spring Batch drops them before the writer.
 */
package br.com.ralronex.tributos.batch.simam.deducaocredito;

import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.TipoDeducaoTceEnum;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoCancelamentoId;
import br.com.ralronex.tributos.domain.simam.DeducaoCredito;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCredito;
import br.com.ralronex.tributos.domain.simam.DeducaoCreditoCreditoId;
import br.com.ralronex.tributos.domain.simam.DeducaoIsencao;
import br.com.ralronex.tributos.domain.simam.DeducaoIsencaoId;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamento;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoId;
import br.com.ralronex.tributos.domain.simam.DeducaoPagamentoReabilitado;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoParcelamentoId;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamento;
import br.com.ralronex.tributos.domain.simam.DeducaoReabilitacaoParcelamentoId;
import br.com.ralronex.tributos.domain.simam.TipoDeducaoCredito;
import br.com.ralronex.tributos.dto.simam.DeducaoCreditoConsultaDTO;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoConsultaDTO;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.repository.simam.DeducaoCreditoRepository;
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

@StepScope
@Component
@Slf4j
@RequiredArgsConstructor
public class DeducaoCreditoBatchProcessor implements ItemProcessor<DeducaoCreditoConsultaDTO, TipoDeducaoCredito> {

	private static final String DEDUCAO_CREDITO = "SIM-AM - Deduções de Créditos - ";

	/**
	 * Maps a header key to the header id. It holds the preloaded headers plus every header created
	 * in this step, so later rows with the same key reuse one header. The keys built by the
	 * preload and by process must match for an existing header to be found.
	 */
	private final Map<String, Long> cargaExistente = new ConcurrentHashMap<>();
	/**
	 * Holds the next deduction number to assign. If the repository returns 15, the first new
	 * header gets 15 and the next gets 16.
	 */
	private final AtomicLong ultimoNrDeducao = new AtomicLong(0);
	/**
	 * Set to the year of dataInicial. It is stamped on every new header and is part of the lookup
	 * key in process.
	 */
	private Long nrAnoDeducao;
	private StepExecution stepExecution;

	private final EntityManager entityManager;
	private final SequenceGeneratorRepository sequenceGeneratorRepository;
	private final DeducaoCreditoRepository deducaoCreditoRepository;
	private final EntidadeRepository entidadeRepository;

	private final ObjectMapper objectMapper;

	@BeforeStep
	public void beforeStep(StepExecution stepExecution) {
		this.stepExecution = stepExecution;
		log.info("{}Iniciando geração de dados", DEDUCAO_CREDITO);

		// requireNonNull throws at step start if a parameter is absent. DateUtils converts the
		// java.util.Date parameter to a LocalDate.
		LocalDate dataInicial = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataInicial")));
		LocalDate dataFinal = DateUtils.dateToLocalDate(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getDate("dataFinal")));
		Long entidade = Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getLong("entidade"));
		log.info("{}Iniciando geração de dados - data inicial: {}, data final: {}, entidade: {} ", DEDUCAO_CREDITO, dataInicial, dataFinal, entidade);

		this.nrAnoDeducao = (long) dataInicial.getYear();

		log.info("{}load da carga existente", DEDUCAO_CREDITO);
		// Only headers for this entidade within the date range are preloaded. A row whose header
		// lies outside that range will not find it, and a new header is created for it.
		deducaoCreditoRepository.getCargaExistenteDeducaoCredito(
						entidade,
						dataInicial,
						dataFinal
				).forEach(item -> this.cargaExistente.put(item.buildChave(), item.getId()));

		log.info("{}atualizando último NrDeducao", DEDUCAO_CREDITO);
		// This value is used directly as the first number handed out, so the repository call must
		// return the next free number, not the last one used.
		this.ultimoNrDeducao.set(
				deducaoCreditoRepository.findNextNrDeducaoByExercicio(
						(long) dataInicial.getYear()
				)
		);
	}

	@Override
	public TipoDeducaoCredito process(DeducaoCreditoConsultaDTO consulta) {
		// ConcurrentHashMap.compute runs this function atomically for the key, so each key gets at
		// most one header. If persisting throws, the exception propagates and no mapping is
		// stored. The sequence value and the deduction number already taken are not given back,
		// however.
		Long finalId = cargaExistente.compute(consulta.buildChave(this.nrAnoDeducao), (k, v) -> {
			if (Objects.nonNull(v)) {
				return v;
			}
			Long nextVal = sequenceGeneratorRepository.getNextVal("S05IDTCEDEDUCAOCREDITO");

			DeducaoCredito deducaoCredito = new DeducaoCredito();
			deducaoCredito.setId(nextVal);
			deducaoCredito.setDtDeducao(consulta.getDtDeducao());
			deducaoCredito.setVlDeducao(consulta.getValor());
			deducaoCredito.setIdTipoDeducaoCredito(TipoDeducaoTceEnum.fromValue(consulta.getIdTipoDeducaoCredito()));
			deducaoCredito.setMotivo(consulta.getDsMotivo());
			deducaoCredito.setNrAnoDeducao(this.nrAnoDeducao);
			// getAndIncrement returns the current number and advances the counter for the next new
			// header.
			deducaoCredito.setNrDeducao(this.ultimoNrDeducao.getAndIncrement());
			deducaoCredito.setNrCredito(consulta.getNrCredito());
			deducaoCredito.setNrAnoCredito(consulta.getNrAnoCredito());
			deducaoCredito.setCdControleLeiAto(consulta.getCdControleLeiAto());
			deducaoCredito.setIdTipoCredito(consulta.getIdTipoCredito());

			log.info("{}gerando novo registro -> {} ({}/{})", DEDUCAO_CREDITO, nextVal, deducaoCredito.getNrDeducao(), deducaoCredito.getNrAnoDeducao());

			entityManager.persist(deducaoCredito);
			// The flush writes the header row now, so the detail rows the writer inserts later can
			// reference it by id.
			entityManager.flush();
			return nextVal;
		});

		// The kind checks run in a fixed order, so a row flagged as more than one kind takes the
		// first match. getReference and getOne return references by id without loading the
		// referenced rows.
		if (consulta.isCancelamento()) {
			DeducaoCancelamentoId id = new DeducaoCancelamentoId();
			id.setDeducaoCredito(entityManager.getReference(DeducaoCredito.class, finalId));
			id.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita()));
			id.setEntidade(entidadeRepository.getOne(consulta.getEntidade()));
			id.setExercicio(consulta.getExercicio());
			id.setIdCancelamento(consulta.getIdCancelamento());

			DeducaoCancelamento deducaoCancelamento = new DeducaoCancelamento();
			deducaoCancelamento.setId(id);
			deducaoCancelamento.setValor(consulta.getValor());

			return deducaoCancelamento;
		} else if (consulta.isPagamento()) {
			DeducaoPagamentoId id = new DeducaoPagamentoId();
			id.setDeducaoCredito(entityManager.getReference(DeducaoCredito.class, finalId));
			id.setIdPagamentoBoleto(consulta.getIdPagamentoBloqueto());
			id.setDebitoParcelaTributo(entityManager.getReference(DebitoParcelaTributo.class, consulta.getIdDebitoParcelaReceita()));

			DeducaoPagamento deducaoPagamento = new DeducaoPagamento();
			deducaoPagamento.setId(id);
			deducaoPagamento.setValor(consulta.getValor());

			return deducaoPagamento;
		} else if (consulta.isIsencao()) {
			DeducaoIsencaoId id = new DeducaoIsencaoId();
			id.setDeducaoCredito(entityManager.getReference(DeducaoCredito.class, finalId));
			id.setIdDebitoReceita(consulta.getIdDebitoReceita());

			DeducaoIsencao deducaoIsencao = new DeducaoIsencao();
			deducaoIsencao.setId(id);
			deducaoIsencao.setValor(consulta.getValor());

			return deducaoIsencao;
		} else if (consulta.isCreditoContribuinte()) {
			DeducaoCreditoCreditoId id = new DeducaoCreditoCreditoId();
			id.setDeducaoCredito(entityManager.getReference(DeducaoCredito.class, finalId));
			id.setCreditoContribuinteItem(consulta.getIdCreditoContribuinteItem());
			id.setIdDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita());

			DeducaoCreditoCredito deducaoCreditoCredito = new DeducaoCreditoCredito();
			deducaoCreditoCredito.setId(id);
			deducaoCreditoCredito.setValor(consulta.getValor());

			return deducaoCreditoCredito;
		} else if (consulta.isEstornoParcelamento()) {

			DeducaoReabilitacaoParcelamentoId deducaoParcelamentoId = new DeducaoReabilitacaoParcelamentoId();
			deducaoParcelamentoId.setDeducaoCredito(entityManager.getReference(DeducaoCredito.class, finalId));
			deducaoParcelamentoId.setIdDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita());
			deducaoParcelamentoId.setIdEstornoParcelamento(consulta.getIdEstornoParcelamento());

			DeducaoReabilitacaoParcelamento deducaoParcelamento = new DeducaoReabilitacaoParcelamento();
			deducaoParcelamento.setId(deducaoParcelamentoId);
			deducaoParcelamento.setValor(consulta.getValor());

			return deducaoParcelamento;

		} else if (consulta.isParcelamento()) {

			DeducaoParcelamentoId id = new DeducaoParcelamentoId();
			id.setDeducaoCredito(entityManager.getReference(DeducaoCredito.class, finalId));
			id.setIdDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita());
			id.setIdParcelamento(consulta.getIdParcelamento());

			DeducaoParcelamento deducaoParcelamento = new DeducaoParcelamento();
			deducaoParcelamento.setId(id);
			deducaoParcelamento.setValor(consulta.getValor());

			return deducaoParcelamento;

		} else if (consulta.isPagamentoReabilitado()) {
			// The entity is built from the row itself, and only the header id is attached here.
			return DeducaoPagamentoReabilitado.from(consulta)
					.withIdTceDeducaoCreditoAs(finalId);

		} else {
			// A null result filters the row out, so nothing is written for it.
			return null;
		}
	}


	/**
	 * Logs the error message and the row serialized as JSON. The exception still propagates to the
	 * step after this listener returns. Serialization can throw a JsonProcessingException, which
	 * is why the method declares throws Exception.
	 */
	@OnProcessError
	public void onProcessError(DeducaoCreditoConsultaDTO item, Exception e) throws Exception {
		log.error("{}erro: {}\n{})", DEDUCAO_CREDITO, e.getMessage(), objectMapper.writeValueAsString(item));
	}

}
