/*
 * Service for the installments (parcelas) of a tax debt: it looks them up by composite key,
 * document, protest or petition, edits their fields, and moves them between situations. Each
 * situation change asks SituacaoParcelaService which situation an event leads to from the current
 * one, and writes only when that result differs. Paying an installment may mark its installment
 * agreement as settled, and reopening one may reopen a settled agreement. Protest linking can
 * either throw or log errors to a batch-execution record, depending on whether a JobExecution is
 * given.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacao;
import br.com.ralronex.tributos.domain.DebitoParcelaObservacaoId;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.protesto.GeracaoProtestoErro;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.ProcessoAjuizadoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.repository.GeracaoProtestoErroRepository;
import br.com.ralronex.tributos.repository.impl.DebitoParcelaRepositoryImpl;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.JobExecution;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@AllArgsConstructor
public class DebitoParcelaService extends CrudService<DebitoParcela, DebitoParcelaId> {
	/**
	 * Every field is injected through the Lombok-generated all-args constructor.
	 */
	private DebitoParcelaRepository debitoParcelaRepository;
	/**
	 * Used only by findValidDebtsForInclusion, for the paged search of debts not tied to a CDA.
	 */
	private DebitoParcelaRepositoryImpl debitoParcelaRepositoryImpl;
	private SituacaoParcelaService situacaoParcelaService;
	private ParcelamentoService parcelamentoService;
	private DocumentoItemDividaAtivaService documentoItemDividaAtivaService;
	private GeracaoProtestoErroRepository geracaoProtestoErroRepository;
	private EntidadeService entidadeService;
	private DebitoEmAbertoService debitoEmAbertoService;

	/**
	 * Used both as the debug log text and as the validation message when a document lookup returns
	 * nothing.
	 */
	private static final String MSG_NENHUMA_PARCELA_ENCONTRADA = "Nenhuma parcela encontrada";

	/**
	 * The repository lookup returns null rather than an Optional when nothing matches, so the null
	 * check here is what turns "not found" into a validation error.
	 */
	public DebitoParcela updateVencimentoParcela(Long idDebito, Long idParcela, LocalDate novoVencimento) {
		DebitoParcela parcela = this.findDebitoParcelaByIdDebitoAndParcela(idDebito, idParcela);
		if (Objects.isNull(parcela)) {
			throw new EloValidationException("Não foi possível encontrar a parcela para atualização");
		}
		parcela.setDataVencimento(novoVencimento);
		return debitoParcelaRepository.save(parcela);
	}

	/**
	 * Whole update runs in one transaction, so the lookup, the edits and the saveAll are committed
	 * together.
	 */
	@Transactional
	public Map<Long, List<Long>> atualizarProcessoJudicial(ProcessoAjuizadoDTO processo) {
		// Installments are found through a petition document of type PETICAO_DIVIDA_ATIVA, using
		// the petition number and year from the DTO and the principal entity's id.
		List<DebitoParcela> parcelas = findParcelasByNumeroAndExercicioDocumentoAndTipoDocumento(
				processo.getNumeroPeticao(),
				processo.getExercicioPeticao(),
				TipoDocumentoEnum.PETICAO_DIVIDA_ATIVA
		);
		validarParcelasNaoEncontradas(parcelas);
		log.debug("{} parcelas encontradas.", parcelas.size());
		Map<Long, List<Long>> parcelasPorDebito = atualizarParcelasComProcessoJudical(processo, parcelas);
		// Saves every installment found, including those left unchanged because they already had a
		// process number.
		debitoParcelaRepository.saveAll(parcelas);
		return parcelasPorDebito;
	}

	/**
	 * Fills the process number and filing date only on installments whose process number is blank,
	 * and reports which ones were changed, grouped by debit id. For example, installments (debit
	 * 10, id 1, blank), (debit 10, id 2, already set) and (debit 11, id 1, blank) give {10=[1],
	 * 11=[1]}, and the second one keeps its existing process.
	 */
	private Map<Long, List<Long>> atualizarParcelasComProcessoJudical(ProcessoAjuizadoDTO processo,
																	  List<DebitoParcela> parcelas) {
		Map<Long, List<Long>> parcelasPorDebito = new HashMap<>();

		parcelas.forEach(parcela -> {
			if (StringUtils.isBlank(parcela.getProcessoJudicial())) {
				log.debug("Preenchendo número processo da parcela {} do débito {}", parcela.getIdDebitoParcela(),
						parcela.getDebito().getId());
				parcela.setProcessoJudicial(processo.getNumeroProcesso());
				parcela.setDataAjuizamento(processo.getDataAjuizamento());

				Long debitoId = parcela.getDebito().getId();
				parcelasPorDebito.computeIfAbsent(debitoId, k -> new ArrayList<>()).add(parcela.getIdDebitoParcela());
			}
		});
		return parcelasPorDebito;
	}

	/**
	 * An empty list stops the process update before anything is changed or saved.
	 */
	private void validarParcelasNaoEncontradas(List<DebitoParcela> parcelas) {
		if (parcelas.isEmpty()) {
			log.debug(MSG_NENHUMA_PARCELA_ENCONTRADA);
			throw new EloValidationException(MSG_NENHUMA_PARCELA_ENCONTRADA);
		}
	}

	/**
	 * The document type enum is passed on as its code, and the lookup is always scoped to the
	 * principal entity from EntidadeService.
	 */
	public List<DebitoParcela> findParcelasByNumeroAndExercicioDocumentoAndTipoDocumento(Long documento, Long exercicio,
																						 TipoDocumentoEnum tipoDocumento) {
		return debitoParcelaRepository.findByNumeroExercicioDocumento(documento, exercicio,
				entidadeService.findEntidadePrincipal().getId(), tipoDocumento.getCodigo());
	}

	/**
	 * Looks up one installment by debit id and installment, then lets the entity copy the DTO data
	 * onto itself; a missing installment throws instead of creating one.
	 */
	public DebitoParcela updateParcela(DebitoDetalheParcelasDTO debitoDetalheParcelasDTO) {
		DebitoParcela parcela = this.findDebitoParcelaByIdDebitoAndParcela(debitoDetalheParcelasDTO.getId(),
				debitoDetalheParcelasDTO.getParcela());
		if (Objects.isNull(parcela)) {
			throw new EloValidationException("Não foi possível encontrar a parcela para atualização");
		}
		parcela.updateDadosParcelas(debitoDetalheParcelasDTO);
		return debitoParcelaRepository.save(parcela);
	}

	/**
	 * Applies the same DTO data to every installment of the debit in the range from parcelaInicio
	 * to parcelaFim; an empty result throws before anything is saved.
	 */
	public List<DebitoParcela> updateParcelas(DebitoDetalheParcelasDTO debitoDetalheParcelasDTO) {
		List<DebitoParcela> parcelas = this.debitoParcelaRepository.findParcelasByDebitoIdAndIdParcelaBetween(
				debitoDetalheParcelasDTO.getId(), debitoDetalheParcelasDTO.getParcelaInicio(),
				debitoDetalheParcelasDTO.getParcelaFim());
		if (parcelas.isEmpty()) {
			throw new EloValidationException("Não foram encontradas as parcelas para atualização");
		}
		parcelas.forEach(item -> item.updateDadosParcelas(debitoDetalheParcelasDTO));
		return debitoParcelaRepository.saveAll(parcelas);
	}

	public List<DebitoParcela> findByIdIn(List<DebitoParcelaId> debitoParcelaIds) {
		return this.debitoParcelaRepository.findByIdIn(debitoParcelaIds);
	}

	public List<DebitoParcela> findByIdProtesto(Long idProtesto) {
		return this.debitoParcelaRepository.findByIdProtesto(idProtesto);
	}

	public List<DebitoParcela> findByIdProtestoIn(List<Long> idProtestos) {
		return this.debitoParcelaRepository.findByIdProtestoIn(idProtestos);
	}

	public DebitoParcela save(DebitoParcela debitoParcela) {
		return this.debitoParcelaRepository.save(debitoParcela);
	}

	public List<DebitoParcela> saveAll(List<DebitoParcela> parcelas) {
		return this.debitoParcelaRepository.saveAll(parcelas);
	}

	/**
	 * Goes through the inherited CRUD repository rather than the injected DebitoParcelaRepository.
	 */
	@Override
	public Optional<DebitoParcela> findById(DebitoParcelaId debitoParcelaId) {
		return getCrudRepository().findById(debitoParcelaId);
	}

	/**
	 * Unpacks the debit's composite key into the seven-argument lookup and throws when it finds
	 * nothing; both ledger-reversal methods below rely on this throw.
	 */
	public DebitoParcela findByDebitoParcela(DebitoIdDTO idDebito, final Long parcela) {
		return this.findByDebitoParcela(idDebito.getEntidade(), idDebito.getExercicio(), idDebito.getTipoCadastro(),
				idDebito.getCadastroGeral(), idDebito.getDivida(), idDebito.getSubDivida(), parcela)
				.orElseThrow(() -> new EloValidationException("Não foi possível encontrar a parcela para estorno."));
	}

	public Optional<DebitoParcela> findByDebitoParcela(final Long entidade, final Long exercicio,
													   final Long tipoCadastro, final Long cadastroGeral, final Long divida, final Long subDivida, final Long parcela) {
		return debitoParcelaRepository.findByDebitoParcela(entidade, exercicio, tipoCadastro, cadastroGeral, divida,
				subDivida, parcela);
	}

	public List<DebitoParcela> findByDebitoAndAberto(final Long entidade, final Long exercicio, final Long tipoCadastro,
													 final Long cadastroGeral, final Long divida, final Long subDivida) {
		return debitoParcelaRepository.findByDebitoAndAberto(entidade, exercicio, tipoCadastro, cadastroGeral, divida,
				subDivida);
	}

	/**
	 * Only the debit id and installment are read from the DTO; the legal situation is always set
	 * to DIVIDA_ATIVA, whatever the DTO holds.
	 */
	public void updateSituacaoLegalParcela(DebitoParcelaDTO debitoParcelaDTO) {
		DebitoParcela debitoParcela = findDebitoParcelaByIdDebitoAndParcela(debitoParcelaDTO.getIdDebito(),
				debitoParcelaDTO.getParcela());
		if (Objects.isNull(debitoParcela)) {
			throw new EloValidationException("Não foi possível encontrar a parcela para atualização");
		}
		debitoParcela.setSituacaoLegal(SituacaoLegal.DIVIDA_ATIVA);
		debitoParcelaRepository.save(debitoParcela);
	}

	private DebitoParcela findDebitoParcelaByIdDebitoAndParcela(Long idDebito, Long parcela) {
		return debitoParcelaRepository.findParcelasByDebitoIdAndIdParcela(idDebito, parcela);
	}

	/**
	 * The new situation is the one the PAGAMENTO event leads to from the current one. When that
	 * equals the current situation, nothing is saved and the installment agreement is not touched,
	 * so paying an already-paid installment again does nothing.
	 */
	public void pagarParcela(DebitoParcela debitoParcela) {
		SituacaoParcela situacaoParcela = situacaoParcelaService.getNovaSituacaoParcela(
				TipoEventoSituacaoParcelaEnum.PAGAMENTO, debitoParcela.getSituacaoDebito());

		if (!debitoParcela.getSituacaoDebito().getId().equals(situacaoParcela.getId())) {
			debitoParcela.setSituacaoDebito(situacaoParcela);
			debitoParcela.setDataSituacao(LocalDate.now());
			debitoParcelaRepository.save(debitoParcela);

			// Runs only after the installment itself has been saved in its new situation.
			quitarContratoParcelamento(debitoParcela);
		}
	}

	/**
	 * Stops at once when the installment has a situation and that situation reports not open.
	 * Unlike pagarParcela, it never tries to settle an installment agreement.
	 */
	public void pagarParcelaWebHookPix(DebitoParcela debitoParcela) {
		if (Objects.nonNull(debitoParcela.getSituacaoDebito())
				&& Boolean.FALSE.equals(debitoParcela.getSituacaoDebito().isAberto())) {
			return;
		}
		SituacaoParcela situacaoParcela = situacaoParcelaService.getNovaSituacaoParcela(
				TipoEventoSituacaoParcelaEnum.PAGO_POR_PIX, debitoParcela.getSituacaoDebito());

		if (!debitoParcela.getSituacaoDebito().getId().equals(situacaoParcela.getId())) {
			debitoParcela.setSituacaoDebito(situacaoParcela);
			debitoParcela.setDataSituacao(LocalDate.now());
			debitoParcelaRepository.save(debitoParcela);
		}
	}

	/**
	 * Applies the INSCRICAO event. Only when the situation actually changes does it save and
	 * reopen a settled installment agreement; abrirParcelaSemReabrirParcelamento is the same
	 * without that last step.
	 */
	public void abrirParcela(DebitoParcela debitoParcela) {
		SituacaoParcela situacaoParcelaAberta = situacaoParcelaService.getNovaSituacaoParcela(
				TipoEventoSituacaoParcelaEnum.INSCRICAO, debitoParcela.getSituacaoDebito());

		if (!debitoParcela.getSituacaoDebito().getId().equals(situacaoParcelaAberta.getId())) {
			debitoParcela.setSituacaoDebito(situacaoParcelaAberta);
			debitoParcela.setDataSituacao(LocalDate.now());
			debitoParcelaRepository.save(debitoParcela);

			reabrirParcelamentoQuitado(debitoParcela);
		}
	}

	/**
	 * Builds a new SituacaoParcelamento carrying only id 4 and the description QUITADO, and saves
	 * the agreement with null as the second argument. It runs only when ParcelamentoService finds
	 * an agreement it reports as ready to settle for this installment.
	 */
	private void quitarContratoParcelamento(DebitoParcela debitoParcela) {
		parcelamentoService.findParcelamentoDisponivelParaQuitacao(debitoParcela).ifPresent(parcelamento -> {
			SituacaoParcelamento situacaoParcelamento = new SituacaoParcelamento();
			situacaoParcelamento.setId(4L);
			situacaoParcelamento.setDescricao("QUITADO");
			parcelamento.setSituacao(situacaoParcelamento);
			parcelamentoService.save(parcelamento, null);
		});
	}

	/**
	 * Mirror of quitarContratoParcelamento: it sets id 1 with the description ABERTO, and only on
	 * an agreement that ParcelamentoService finds settled for this installment.
	 */
	private void reabrirParcelamentoQuitado(DebitoParcela debitoParcela) {
		parcelamentoService.findParcelamentoQuitadoByParcelaTributo(debitoParcela).ifPresent(parcelamento -> {
			SituacaoParcelamento situacaoParcelamento = new SituacaoParcelamento();
			situacaoParcelamento.setId(1L);
			situacaoParcelamento.setDescricao("ABERTO");
			parcelamento.setSituacao(situacaoParcelamento);
			parcelamentoService.save(parcelamento, null);
		});
	}

	/**
	 * The installment number comes from the ledger entry's composite id, while the debit key comes
	 * from the DTO. A paid installment is left as it is; the reversal event is only looked up when
	 * it is not paid.
	 */
	public void estornoParcelaLivroDividaAtiva(LivroParcelaTributo livroParcelaTributo, DebitoIdDTO idDebito) {
		DebitoParcela parcela = findByDebitoParcela(idDebito,
				livroParcelaTributo.getId().getDebitoParcelaTributo().getParcela());
		boolean isPago = parcela.getSituacaoDebito().isPago();
		SituacaoParcela novaSituacaoParcela = (!isPago) ? situacaoParcelaService.getNovaSituacaoParcela(
				TipoEventoSituacaoParcelaEnum.ESTORNO_BAIXA_INSCRICAO_DIVIDA_ATIVA, parcela.getSituacaoDebito())
				: parcela.getSituacaoDebito();

		// Clears the ledger, its year, the page and the inscription number, and sets the legal
		// situation back to NO_EXERCICIO; the situation date is not updated here.
		if (Boolean.FALSE.equals(isPago)) {
			parcela.setLivro(null);
			parcela.setExercicioLivro(null);
			parcela.setSituacaoLegal(SituacaoLegal.NO_EXERCICIO);
			parcela.setNumeroFolha(null);
			parcela.setNumeroInscricao(null);
			parcela.setSituacaoDebito(novaSituacaoParcela);

			this.debitoParcelaRepository.save(parcela);
		}
	}

	/**
	 * For a combined debit it always uses installment 1. It applies BAIXA_CANCELAMENTO and saves
	 * without checking whether the situation changed, and without touching the situation date.
	 */
	public void estornoParcelaLivroDividaAtivaEnglobado(DebitoIdDTO idDebitoEnglobado) {
		DebitoParcela parcela = findByDebitoParcela(idDebitoEnglobado, 1L);
		parcela.setSituacaoDebito(situacaoParcelaService.getNovaSituacaoParcela(
				TipoEventoSituacaoParcelaEnum.BAIXA_CANCELAMENTO, parcela.getSituacaoDebito()));
		this.debitoParcelaRepository.save(parcela);
	}

	/**
	 * The target situation comes from the caller instead of from SituacaoParcelaService. The note
	 * is added only when the situation changes, so a repeated kiosk payment neither duplicates it
	 * nor saves again.
	 */
	public void updateDebitoParcelaPagamentoTotem(final DebitoParcela debitoParcela,
												  final SituacaoParcela situacaoParcelaPagoTotem, final String observacao) {
		if (!debitoParcela.getSituacaoDebito().getId().equals(situacaoParcelaPagoTotem.getId())) {
			debitoParcela.setSituacaoDebito(situacaoParcelaPagoTotem);
			debitoParcela.setDataSituacao(LocalDate.now());

			// The note is not saved on its own; it goes into the installment's observation
			// collection before the installment is saved.
			DebitoParcelaObservacaoId debitoParcelaObservacaoId = DebitoParcelaObservacaoId.create(debitoParcela);
			DebitoParcelaObservacao parcelaObservacao = new DebitoParcelaObservacao();
			parcelaObservacao.setId(debitoParcelaObservacaoId);
			parcelaObservacao.setDataInclusao(LocalDate.now());
			parcelaObservacao.setUsuario(SecurityUtils.getUserAise());
			parcelaObservacao.setObservacao(observacao);
			debitoParcela.getObservacoes().add(parcelaObservacao);

			debitoParcelaRepository.save(debitoParcela);
		}
	}

	/**
	 * Same note-building as the kiosk payment, but unconditional: each call adds a note dated
	 * today, by the current user, and saves.
	 */
	public void addDescricaoDebitoParcelaPagamento(final DebitoParcela debitoParcela, final String observacao) {
		final DebitoParcelaObservacaoId debitoParcelaObservacaoId = DebitoParcelaObservacaoId.create(debitoParcela);
		DebitoParcelaObservacao parcelaObservacao = new DebitoParcelaObservacao();
		parcelaObservacao.setId(debitoParcelaObservacaoId);
		parcelaObservacao.setDataInclusao(LocalDate.now());
		parcelaObservacao.setUsuario(SecurityUtils.getUserAise());
		parcelaObservacao.setObservacao(observacao);
		debitoParcela.getObservacoes().add(parcelaObservacao);

		debitoParcelaRepository.save(debitoParcela);
	}

	public List<DebitoParcela> findByIdPeticao(Long idPeticao) {
		return this.debitoParcelaRepository.findByIdPeticao(idPeticao);
	}

	/**
	 * Walks every CDA item of the document and every installment of each item's debit, setting the
	 * protest id and today's situation date and saving each installment one at a time.
	 */
	public void updateParcelaProtesto(Documento documento, final Long idProtesto,
									  final JobExecution jobExecution) {
		List<DocumentoItemDividaAtiva> documentoItemDividaAtivas = documentoItemDividaAtivaService.findByDocumentoId(
				documento.getId());

		try {
			documentoItemDividaAtivas.forEach(cda -> cda.getDebito().getParcelas().forEach(parcela -> {
				parcela.setIdProtesto(idProtesto);
				parcela.setDataSituacao(LocalDate.now());
				debitoParcelaRepository.save(parcela);
			}));
		} catch (Exception ex) {
			// Without a job execution the error is rethrown as a validation error naming the
			// document id. With one, it is stored as a GeracaoProtestoErro linked to that batch
			// execution, and the method returns normally.
			if (!Objects.nonNull(jobExecution)) {
				throw new EloValidationException(
						String.format("Erro ao atualizar parcelas da CDA %d. %s", documento.getId(), ex.getMessage()));
			}
			GeracaoProtestoErro geracaoProtestoErro = new GeracaoProtestoErro();
			geracaoProtestoErro.setErro(String.format("Erro ao atualizar parcelas da CDA %d. %s", documento.getId(),
					ex.getMessage()));
			geracaoProtestoErro.setBatchJobExecutionSimulacao(BatchJobExecution.of(jobExecution));
			geracaoProtestoErroRepository.save(geracaoProtestoErro);
		}
	}

	public Page<DebitoParcelaDTO> findValidDebtsForInclusion(final Long tipoCadastro, final Long cadastroGeral,
			final String search, final Pageable pageable) {
		return debitoParcelaRepositoryImpl.findDebitosSemVinculoCda(tipoCadastro, cadastroGeral, search, pageable);
	}

	/**
	 * Applies BAIXA_CANCELAMENTO and saves only if the situation changes; no installment agreement
	 * is touched.
	 */
	public void cancelarParcelaAberta(DebitoParcela debitoParcela) {
		SituacaoParcela situacaoParcelaCancelado = situacaoParcelaService
				.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.BAIXA_CANCELAMENTO,
						debitoParcela.getSituacaoDebito());

		if (!debitoParcela.getSituacaoDebito().getId().equals(situacaoParcelaCancelado.getId())) {
			debitoParcela.setSituacaoDebito(situacaoParcelaCancelado);
			debitoParcela.setDataSituacao(LocalDate.now());
			debitoParcelaRepository.save(debitoParcela);
		}
	}

	/**
	 * Same INSCRICAO transition as abrirParcela, but it never reopens a settled installment
	 * agreement.
	 */
	public void abrirParcelaSemReabrirParcelamento(DebitoParcela debitoParcela) {
		SituacaoParcela situacaoParcelaAberta = situacaoParcelaService.getNovaSituacaoParcela(
				TipoEventoSituacaoParcelaEnum.INSCRICAO, debitoParcela.getSituacaoDebito());

		if (!debitoParcela.getSituacaoDebito().getId().equals(situacaoParcelaAberta.getId())) {
			debitoParcela.setSituacaoDebito(situacaoParcelaAberta);
			debitoParcela.setDataSituacao(LocalDate.now());
			debitoParcelaRepository.save(debitoParcela);
		}
	}
}
