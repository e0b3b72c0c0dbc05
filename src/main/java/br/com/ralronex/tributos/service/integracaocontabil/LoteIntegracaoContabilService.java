/*
 * Turns payment data and dated reversal, refund and rehabilitation movements into
 * accounting-integration batches and their items, then records the status reported back for each
 * batch. Each public gera* method fetches DTO rows through LoteItemIntegracaoContabilService and
 * expands them into items with createLoteItemIntegracaoContabil. It then builds a batch or reuses
 * a reversed one, saves and flushes it so it has an id, and bulk inserts the items under that id.
 * updateStatus and updateStatusErro close the loop: a batch marked ESTORNADO_CONTABILIDADE becomes
 * reusable by the next generation for the same key, and its date's daily movement is reverted.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.TipoOperacaoTce;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteItemIntegracaoContabil;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.integracaocontabil.IntegracaoContabilPayload;
import br.com.ralronex.tributos.dto.integracaocontabil.LoteItemPagamentoIntegracaoContabilDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.integracaocontabil.TipoMovimento;
import br.com.ralronex.tributos.dto.loteIntegracaocontabil.LoteIntegracaoContabilSearchResponse;
import br.com.ralronex.tributos.repository.integracaocontabil.LoteIntegracaoContabilRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContaBancariaService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

import static java.util.Objects.nonNull;

@RequiredArgsConstructor
@Service
@Slf4j
public class LoteIntegracaoContabilService extends CrudService<LoteIntegracaoContabil, Long> {

	private final LoteIntegracaoContabilRepository loteIntegracaoContabilRepository;
	private final LoteItemIntegracaoContabilService loteItemIntegracaoContabilService;
	private final ContaBancariaService contaBancariaService;
	private final ContextService contextService;
	private final MovimentacaoDiariaService movimentacaoDiariaService;

	/**
	 * For RESTITUICAO batches, clears the principal flag that generateItemIntegracao sets on each
	 * row's first item, so no restitution item is inserted as principal. It mutates the list in
	 * place and must run before bulkInsert.
	 */
	private void corrigeItensRestituicao(List<LoteItemIntegracaoContabil> itens, TipoMovimento tipoLote) {
		if (TipoMovimento.RESTITUICAO.equals(tipoLote)) {
			itens.stream()
					.filter(item -> Boolean.TRUE.equals(item.getTributoPrincipal()))
					.forEach(item -> item.setTributoPrincipal(false));
		}
	}

	/**
	 * Builds a single batch for the whole payment batch, dated by its dataMovimento. Items are
	 * computed first, then the batch is saved and flushed so getId is set, and only then are the
	 * items inserted with that id.
	 */
	public LoteIntegracaoContabil geraLoteIntegracaoPagamento(PagamentoLote pagamentoLote) {
		// Monta os tributos
		var itens = this.createLoteItemIntegracaoContabil(loteItemIntegracaoContabilService.findItensLotePagamento(
				pagamentoLote.getId().getEntidade(),
				pagamentoLote.getId().getExercicio(),
				pagamentoLote.getId().getLote()))
				.collect(Collectors.toList());

		// Monta o lote
		LoteIntegracaoContabil loteIntegracaoContabil = createLoteIntegracaoPagamento(pagamentoLote,
				pagamentoLote.getDataMovimento());

		// Salva o lote
		loteIntegracaoContabilRepository.saveAndFlush(loteIntegracaoContabil);

		// Salva os tributos
		loteItemIntegracaoContabilService.bulkInsert(itens, loteIntegracaoContabil.getId());

		return loteIntegracaoContabil;
	}

	/**
	 * Splits the payment batch by payment date: items paid on two distinct dates give two batches.
	 * Each is built, and looked up for reuse, with its own date. An empty item list saves nothing
	 * and returns an empty list. Every item needs a dataPagamento, since groupingBy rejects a null
	 * key.
	 */
	public List<LoteIntegracaoContabil> geraLotesIntegracaoPagamentoRegimeDataPagamento(PagamentoLote pagamentoLote) {
		var itensByDataPagamento = this.createLoteItemIntegracaoContabil(
				loteItemIntegracaoContabilService.findItensLotePagamento(
						pagamentoLote.getId().getEntidade(),
						pagamentoLote.getId().getExercicio(),
						pagamentoLote.getId().getLote()))
				.collect(Collectors.groupingBy(LoteItemIntegracaoContabil::getDataPagamento));

		final ArrayList<LoteIntegracaoContabil> lotes = new ArrayList<>();

		itensByDataPagamento.forEach((dataPagamento, itens) -> {
			// Monta o lote
			LoteIntegracaoContabil lote = createLoteIntegracaoPagamento(pagamentoLote, dataPagamento);

			// Salva o lote
			loteIntegracaoContabilRepository.saveAndFlush(lote);

			// Salva os tributos
			loteItemIntegracaoContabilService.bulkInsert(itens, lote.getId());

			lotes.add(lote);

		});

		return lotes;
	}

	/**
	 * Fetches the reversal rows for the date and groups them by the contábil account id.
	 * createLoteIntegracaoContabil treats that key as the bank account id and makes one
	 * ESTORNO_PAGAMENTO batch per key.
	 */
	public List<LoteIntegracaoContabil> geraIntegracaoEstornoPagamento(LocalDate dataEstorno) {
		Map<Long, List<LoteItemPagamentoIntegracaoContabilDTO>> lotesPorContaBancaria = loteItemIntegracaoContabilService.findItensEstornoPagamento(dataEstorno)
				.stream().collect(Collectors.groupingBy(LoteItemPagamentoIntegracaoContabilDTO::getIdContaContabil));

		return createLoteIntegracaoContabil(dataEstorno, lotesPorContaBancaria, TipoMovimento.ESTORNO_PAGAMENTO);
	}

	/**
	 * Same grouping as the reversal path. The RESTITUICAO type also makes
	 * createLoteIntegracaoContabil drop the principal flag from every item.
	 */
	public List<LoteIntegracaoContabil> geraIntegracaoRestituicao(LocalDate dataRestituicao) {
		Map<Long, List<LoteItemPagamentoIntegracaoContabilDTO>> lotesPorContaBancaria = loteItemIntegracaoContabilService.findItensRestituicao(dataRestituicao)
				.stream().collect(Collectors.groupingBy(LoteItemPagamentoIntegracaoContabilDTO::getIdContaContabil));
	
		return createLoteIntegracaoContabil(dataRestituicao, lotesPorContaBancaria, TipoMovimento.RESTITUICAO);
	}

	public List<LoteIntegracaoContabil> geraIntegracaoReabilitacaoPagamento(LocalDate dataReabilitacao) {
		Map<Long, List<LoteItemPagamentoIntegracaoContabilDTO>> lotesPorContaBancaria = loteItemIntegracaoContabilService.findItensReabilitacaoPagamento(dataReabilitacao)
				.stream().collect(Collectors.groupingBy(LoteItemPagamentoIntegracaoContabilDTO::getIdContaContabil));
	
		return createLoteIntegracaoContabil(dataReabilitacao, lotesPorContaBancaria, TipoMovimento.REABILITACAO_PAGAMENTO);
	}

	public List<LoteIntegracaoContabil> geraIntegracaoEstornoCredito(LocalDate dataEstorno) {
		Map<Long, List<LoteItemPagamentoIntegracaoContabilDTO>> lotesPorContaBancaria = loteItemIntegracaoContabilService.findItensEstornoCredito(dataEstorno)
				.stream().collect(Collectors.groupingBy(LoteItemPagamentoIntegracaoContabilDTO::getIdContaContabil));

		return createLoteIntegracaoContabil(dataEstorno, lotesPorContaBancaria, TipoMovimento.ESTORNO_CREDITO);
	}

	/**
	 * Makes at most one batch per account key for the given date and type. The entity comes from
	 * the current context and the exercise is the calendar year of data. Keys that are skipped are
	 * left out of the returned list.
	 */
	private List<LoteIntegracaoContabil> createLoteIntegracaoContabil(LocalDate data,
			Map<Long, List<LoteItemPagamentoIntegracaoContabilDTO>> lotesPorContabancaria,
			TipoMovimento tipoLote) {
		List<LoteIntegracaoContabil> lotesIntegracao = new ArrayList<>();
		Long entidade = contextService.getEntidadePrincipal();
		Long exercicio = (long) data.getYear();

		lotesPorContabancaria.forEach((idContaBancaria, itens) -> {

			LoteIntegracaoContabil loteIntegracaoContabilFound = loteIntegracaoContabilRepository.findLoteIntegracaoFinanceira(
					entidade,
					exercicio,
					idContaBancaria,
					tipoLote,
					data);

			// An existing batch in any situation other than ESTORNADO_CONTABILIDADE means this key
			// was already generated, so the key is skipped. Running the method twice for the same
			// date therefore does not duplicate batches.
			if (Objects.nonNull(loteIntegracaoContabilFound) &&
					!SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(loteIntegracaoContabilFound.getSituacaoIntegracaoContabil())) {
				return;
			}

			LoteIntegracaoContabil loteIntegracaoContabil = Objects.isNull(loteIntegracaoContabilFound) ?
					new LoteIntegracaoContabil() : loteIntegracaoContabilFound;

			// Identity fields are set only on a new batch. A reversed batch keeps its entity,
			// exercise, type, date and account and is only resubmitted.
			if (Objects.isNull(loteIntegracaoContabilFound)) {
				loteIntegracaoContabil.setEntidade(entidade);
				loteIntegracaoContabil.setExercicio(exercicio);
				loteIntegracaoContabil.setTipoLote(tipoLote);
				loteIntegracaoContabil.setDataLote(data);
				loteIntegracaoContabil.setContaBancaria(contaBancariaService.findOne(idContaBancaria));
			}

			loteIntegracaoContabil.setDataSolicitacaoIntegracao(LocalDateTime.now());
			loteIntegracaoContabil.setUsuarioCpfCnpjIntegracao(SecurityUtils.getUserAise());
			loteIntegracaoContabil.setSituacaoIntegracaoContabil(SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO);
			// Empties the in-memory item collection before saving. The replacement items are
			// written separately by bulkInsert, not through this collection.
			loteIntegracaoContabil.getLoteItens().clear();

			// The flush is needed so the batch id exists before bulkInsert links the new items to
			// it.
			loteIntegracaoContabilRepository.saveAndFlush(loteIntegracaoContabil);

			List<LoteItemIntegracaoContabil> novosItens = this.createLoteItemIntegracaoContabil(itens)
					.collect(Collectors.toList());

			corrigeItensRestituicao(novosItens, tipoLote);

			loteItemIntegracaoContabilService.bulkInsert(novosItens, loteIntegracaoContabil.getId());

			lotesIntegracao.add(loteIntegracaoContabil);
		});

		return lotesIntegracao;
	}

	/**
	 * Splits one row into up to four items. Principal keeps the row's classification and is
	 * flagged principal; juros, multa and correção get fixed classifications and are not flagged.
	 * A part is emitted when its value or its discount is positive. Example: principal 100, juros
	 * 0 with discount 5, and the rest zero give two items. Every value and discount getter must
	 * return non-null for compareTo to work.
	 */
	private List<LoteItemIntegracaoContabil> generateItemIntegracao(LoteItemPagamentoIntegracaoContabilDTO item) {
		List<LoteItemIntegracaoContabil> itens = new ArrayList<>();

		// The deduction type is a JPA reference proxy obtained without loading the row, and the
		// same one is shared by every item of this row. It is null when the row has no deduction
		// id.
		TipoOperacaoTce tipoOperacaoDeducao = Optional.ofNullable(item.getIdTipoOperacaoDeducao())
				.map(idTipoOperacao -> getEm().getReference(TipoOperacaoTce.class, idTipoOperacao))
				.orElse(null);

		if (item.getValorPrincipal().compareTo(BigDecimal.ZERO) > 0
				|| item.getValorDescontoTributo().compareTo(BigDecimal.ZERO) > 0) {
			itens.add(LoteItemIntegracaoContabil.of(item,
					item.getClassificacaoTributo(),
					item.getValorPrincipal(),
					item.getValorDescontoTributo(),
					tipoOperacaoDeducao,
					Boolean.TRUE));
		}

		if (item.getValorJuros().compareTo(BigDecimal.ZERO) > 0
				|| item.getValorDescontoJuros().compareTo(BigDecimal.ZERO) > 0) {
			itens.add(LoteItemIntegracaoContabil.of(item,
					ClassificacaoTributo.JUROS.getValue(),
					item.getValorJuros(),
					item.getValorDescontoJuros(),
					tipoOperacaoDeducao,
					Boolean.FALSE));
		}

		if (item.getValorMulta().compareTo(BigDecimal.ZERO) > 0
				|| item.getValorDescontoMulta().compareTo(BigDecimal.ZERO) > 0) {
			itens.add(LoteItemIntegracaoContabil.of(item,
					ClassificacaoTributo.MULTA.getValue(),
					item.getValorMulta(),
					item.getValorDescontoMulta(),
					tipoOperacaoDeducao,
					Boolean.FALSE));
		}

		if (item.getValorCorrecao().compareTo(BigDecimal.ZERO) > 0
				|| item.getValorDescontoCorrecao().compareTo(BigDecimal.ZERO) > 0) {
			itens.add(LoteItemIntegracaoContabil.of(item,
					ClassificacaoTributo.CORRECAO.getValue(),
					item.getValorCorrecao(),
					item.getValorDescontoCorrecao(),
					tipoOperacaoDeducao,
					Boolean.FALSE));
		}

		return itens;
	}

	/**
	 * Applies the situation reported for a batch; an unknown id is only logged. On
	 * ESTORNADO_CONTABILIDADE it records the reversal time and user, falling back to now and the
	 * current user when the payload omits them. It also reverts the daily movement on the batch
	 * date, which is what lets later generation reuse the batch.
	 */
	public void updateStatus(IntegracaoContabilPayload payload) {
		Optional<LoteIntegracaoContabil> lote = loteIntegracaoContabilRepository.findById(payload.getId());

		if (!lote.isPresent()) {
			log.info("Lote de integração financeira {} não encontrado.", payload.getId());
			return;
		}

		lote.get().setSituacaoIntegracaoContabil(payload.getSituacao());

		log.info("Situação do lote de integração financeira {} atualizado.", payload.getId());

		if (SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE.equals(payload.getSituacao())) {
			lote.get().setDataEstornoIntegracao(Optional.ofNullable(payload.getData()).orElse(LocalDateTime.now()));
			lote.get().setUsuarioCpfCnpjEstornoIntegracao(Optional.ofNullable(payload.getUsuario()).orElse(SecurityUtils.getUserAise()));
			movimentacaoDiariaService.reverterIntegracaoData(lote.get().getDataLote());

			log.info("Movimentação diária na data {}, atualizada para {}.",
					DateUtils.localDateToStringFormatoBrasileiro(lote.get().getDataLote()), SituacaoMovimentacaoDiaria.TRIBUTACAO.getDescricao());
		}

		loteIntegracaoContabilRepository.save(lote.get());

		log.info("Atualização de lote de integração financeira finalizado.");
	}

	/**
	 * Marks the batch ERRO_CONTABILIZACAO and stores the message; an unknown id is only logged as
	 * an error.
	 */
	public void updateStatusErro(final Long idLote, final String mensagemErro) {
		Optional<LoteIntegracaoContabil> lote = loteIntegracaoContabilRepository.findById(idLote);

		if (!lote.isPresent()) {
			log.error("Lote de integração financeira {} não encontrado.", idLote);
			return;
		}

		lote.get().setSituacaoIntegracaoContabil(SituacaoIntegracaoContabil.ERRO_CONTABILIZACAO);
		lote.get().setMensagemErro(mensagemErro);

		loteIntegracaoContabilRepository.save(lote.get());

		log.debug("Lote de integração financeira {} atualizado para ERRO_CONTABILIZACAO. Mensagem: {}", idLote, mensagemErro);
	}

	public LoteIntegracaoContabil findLoteIntegracaoByPagamentoLoteId(PagamentoLote pagamentoLote) {
		return loteIntegracaoContabilRepository.findByPagamentoLoteId(pagamentoLote.getId());
	}

	/**
	 * Turns the RSQL search text into a Specification with no extra base restriction, and lets the
	 * repository page the batches together with their totals.
	 */
	public Page<LoteIntegracaoContabilSearchResponse> searchLoteWithTotais(String search, Pageable pageable) {
		final String rsqlFilterBuilded = buildRsqlFilter(search);
		final Specification<LoteIntegracaoContabil> specification = createSpecification(Optional.empty(), rsqlFilterBuilded);
		return loteIntegracaoContabilRepository.searchLoteWithTotais(specification, pageable);
	}

	private Stream<LoteItemIntegracaoContabil> createLoteItemIntegracaoContabil(List<LoteItemPagamentoIntegracaoContabilDTO> itens) {
		return itens.stream()
				.map(this::generateItemIntegracao)
				.flatMap(Collection::stream)
				.filter(this::validValorTributoOrValorDeducao);
	}

	/**
	 * Keeps an item when its tribute value or its deduction value is present and not zero.
	 * compareTo ignores scale, so 0.00 counts as zero.
	 */
	private boolean validValorTributoOrValorDeducao(LoteItemIntegracaoContabil item) {
		return 	(nonNull(item.getValorTributo()) && BigDecimal.ZERO.compareTo(item.getValorTributo()) != 0) ||
				(nonNull(item.getValorDeducao()) && BigDecimal.ZERO.compareTo(item.getValorDeducao()) != 0);
	}

	/**
	 * Looks up a batch with the same date, entity, exercise and lote, passing
	 * ESTORNADO_CONTABILIDADE as the situation, and reuses it if found. Any other existing batch
	 * for that key is not returned here, so a new batch is built. The batch is not saved here:
	 * callers must saveAndFlush it before bulkInsert.
	 */
	private LoteIntegracaoContabil createLoteIntegracaoPagamento(PagamentoLote pagamentoLote, LocalDate dataMovimento) {
		LoteIntegracaoContabil loteIntegracaoContabilFound =
				loteIntegracaoContabilRepository.findByDataLoteAndEntidadeAndExercicioAndPagamentoLoteIdLoteAndSituacaoIntegracaoContabil(
						dataMovimento,
						pagamentoLote.getId().getEntidade(),
						pagamentoLote.getId().getExercicio(),
						pagamentoLote.getId().getLote(),
						SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE);
		LoteIntegracaoContabil loteIntegracaoContabil = Objects.isNull(loteIntegracaoContabilFound) ?
				new LoteIntegracaoContabil() : loteIntegracaoContabilFound;

		// Null when the payment batch has no convenio or the convenio has no registering entity.
		// It is applied only to a new batch.
		Long entidadeRegistro = Optional.ofNullable(pagamentoLote.getConvenio())
				.map(Convenio::getEntidadeRegistro)
				.map(Entidade::getId)
				.orElse(null);

		if (Objects.isNull(loteIntegracaoContabilFound)) {
			loteIntegracaoContabil.setEntidade(pagamentoLote.getId().getEntidade());
			loteIntegracaoContabil.setExercicio(pagamentoLote.getId().getExercicio());
			loteIntegracaoContabil.setDataLote(dataMovimento);
			loteIntegracaoContabil.setTipoLote(TipoMovimento.PAGAMENTO);
			loteIntegracaoContabil.setLote(pagamentoLote.getId().getLote());
			loteIntegracaoContabil.setPagamentoLote(pagamentoLote);
			loteIntegracaoContabil.setContaBancaria(pagamentoLote.getContaBancaria());
			loteIntegracaoContabil.setEntidadeBaixa(entidadeRegistro);
		}

		loteIntegracaoContabil.setDataSolicitacaoIntegracao(LocalDateTime.now());
		loteIntegracaoContabil.setUsuarioCpfCnpjIntegracao(SecurityUtils.getUserAise());
		loteIntegracaoContabil.setSituacaoIntegracaoContabil(SituacaoIntegracaoContabil.AGUARDANDO_CONTABILIZACAO);
		loteIntegracaoContabil.getLoteItens().clear();

		return loteIntegracaoContabil;
	}
}
