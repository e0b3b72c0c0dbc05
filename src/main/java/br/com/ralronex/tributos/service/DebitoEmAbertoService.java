/*
 * Serves queries for open tax debits and debit statements, and most methods pass their filters
 * straight to DebitoEmAbertoRepository. The statement query reads a general parameter on whether
 * non-constituted debits are visible. For a past reference date on a debtor-type card, it also
 * runs four extra repository queries at the same time on the injected executor and appends their
 * rows. The taxpayer query uses the default payment form and the context's main entity and current
 * exercise, computes surcharges through CalculoAcrescimoService, then groups the results by
 * installment.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroDebitoPorContribuinteDTO;
import br.com.ralronex.tributos.dto.FiltroExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.repository.DebitoEmAbertoRepository;
import br.com.ralronex.tributos.repository.SituacaoParcelaRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class DebitoEmAbertoService {

	private final DebitoEmAbertoRepository debitoEmAbertoRepository;
	private final FormaPagamentoService formaPagamentoService;
	private final CalculoAcrescimoService calculoAcrescimoService;
	private final ParametroGeralService parametroGeralService;
	private final ContextService contextService;
	private final SituacaoParcelaRepository situacaoParcelaRepository;
	/**
	 * Executor chosen by the qualifier name; in this class it runs only the four reference-date
	 * queries in loadExtratoDebitosByFiltro.
	 */
	private final Executor debitoEmAbertoAsyncExecutor;

	public DebitoEmAbertoService(DebitoEmAbertoRepository debitoEmAbertoRepository, FormaPagamentoService formaPagamentoService, CalculoAcrescimoService calculoAcrescimoService,
			ParametroGeralService parametroGeralService, ContextService contextService, SituacaoParcelaRepository situacaoParcelaRepository,
			@Qualifier("debitoEmAbertoAsyncExecutor") final Executor debitoEmAbertoAsyncExecutor) {
		this.debitoEmAbertoRepository = debitoEmAbertoRepository;
		this.formaPagamentoService = formaPagamentoService;
		this.calculoAcrescimoService = calculoAcrescimoService;
		this.parametroGeralService = parametroGeralService;
		this.contextService = contextService;
		this.situacaoParcelaRepository = situacaoParcelaRepository;
		this.debitoEmAbertoAsyncExecutor = debitoEmAbertoAsyncExecutor;
	}

	public List<DebitoEmAbertoDTO> loadDebitoEmAberto(String filtro, Boolean geraBoletoSomenteConstituidos) {
		return debitoEmAbertoRepository.loadDebitoEmAberto(filtro, geraBoletoSomenteConstituidos);
	}

	/**
	 * Passes the extra exibirDebitosZerados flag to the repository along with the two-argument
	 * overload's inputs.
	 */
	public List<DebitoEmAbertoDTO> loadDebitoEmAberto(String filtro, Boolean geraBoletoSomenteConstituidos, boolean exibirDebitosZerados) {
		return debitoEmAbertoRepository.loadDebitoEmAberto(filtro, geraBoletoSomenteConstituidos, exibirDebitosZerados);
	}

	public List<ExtratoDebitoDTO> loadExtratoDebitosByIdCadastro(String filtro) {
		return debitoEmAbertoRepository.loadExtratoDebitosByFilter(filtro);
	}

	public List<ExtratoDebitoDTO> loadExtratoTotaisByFilter(String filtro, Long tipoCadastro, Long cadastroGeral) {
		return debitoEmAbertoRepository.loadExtratoTotaisByFilter(filtro, tipoCadastro, cadastroGeral);
	}

	public List<ExtratoDebitoDTO> loadExtratoDebitosByFiltro(FiltroExtratoDebitoDTO filtro) {
		// The visibility parameter is read once and given to the base query and to each of the
		// four extra queries, so every row follows the same setting.
		Boolean visualizaDebitosNaoConstituidos = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VISUALIZA_DEBITO_NAO_CONSTITUIDO);
		var retorno = debitoEmAbertoRepository.loadExtratoDebitosByFiltro(filtro, visualizaDebitosNaoConstituidos);

		// Extra rows are added only when the reference date is strictly before today and the card
		// is of debtor statement type; a null date, today's date or a future date skips this
		// block.
		if (Objects.nonNull(filtro.getDataReferencia()) && filtro.getDataReferencia().isBefore(LocalDate.now()) && filtro.getFiltroCard().isTipoExtratoDebitoDevedor()) {
			TipoSituacaoParcela tipoSituacaoParcelaAberto = TipoSituacaoParcela.ABERTO;
			// The first ABERTO situation by id is resolved before any async work starts; if none
			// exists, an EloValidationException ends the call, and its message carries the enum's
			// numeric code.
			SituacaoParcela situacaoParcelaAberto = situacaoParcelaRepository
					.findFirstByTipoSituacaoParcelaOrderById(tipoSituacaoParcelaAberto)
					.orElseThrow(
							() -> new EloValidationException(
									String.format("Situação da parcela com código %d não encontrada.", tipoSituacaoParcelaAberto.getValue())));

			// The four queries share filtro, the visibility flag and the open situation, and they
			// run in parallel on the dedicated executor rather than the common pool.
			var parcelamentoFuture = CompletableFuture.supplyAsync(() -> debitoEmAbertoRepository.loadExtratoParcelamentoByCustomDataReferencia(filtro, visualizaDebitosNaoConstituidos, situacaoParcelaAberto), debitoEmAbertoAsyncExecutor);
			var pagamentoFuture = CompletableFuture.supplyAsync(() -> debitoEmAbertoRepository.loadExtratoPagamentoByCustomDataReferencia(filtro, visualizaDebitosNaoConstituidos, situacaoParcelaAberto), debitoEmAbertoAsyncExecutor);
			var daFuture = CompletableFuture.supplyAsync(() -> debitoEmAbertoRepository.loadExtratoDAByCustomDataReferencia(filtro, visualizaDebitosNaoConstituidos, situacaoParcelaAberto), debitoEmAbertoAsyncExecutor);
			var cancelamentoFuture = CompletableFuture.supplyAsync(() -> debitoEmAbertoRepository.loadExtratoCancelamentoByCustomDataReferencia(filtro, visualizaDebitosNaoConstituidos, situacaoParcelaAberto), debitoEmAbertoAsyncExecutor);

			// Waits for all four; if any query throws, join raises a CompletionException and
			// nothing is appended to retorno.
			CompletableFuture.allOf(parcelamentoFuture, pagamentoFuture, daFuture, cancelamentoFuture).join();

			// Rows are appended after the base rows in a fixed order: installment plans, payments,
			// DA, then cancellations. These joins return at once because every future is already
			// complete.
			retorno.addAll(parcelamentoFuture.join());
			retorno.addAll(pagamentoFuture.join());
			retorno.addAll(daFuture.join());
			retorno.addAll(cancelamentoFuture.join());
		}

		// For a reference date after today, every row, base or extra, is flagged to ignore a
		// missing correction index; this and the block above never both run, since one needs a
		// past date and the other a future one.
		if (Objects.nonNull(filtro.getDataReferencia()) && filtro.getDataReferencia().isAfter(LocalDate.now())) {
			retorno.forEach(ed -> ed.setIgnorarIndiceCorrecaoNaoLocalizado(Boolean.TRUE));
		}

		return retorno;
	}

	/**
	 * Wraps the result of the two-argument open-debit query in a totalizer DTO built from the
	 * list.
	 */
	public DebitosEmAbertoComTotalizadorDTO loadDebitosAbertosAgrupados(String filtro, Boolean geraBoletoSomenteConstituidos) {
		var debitosEmAberto = loadDebitoEmAberto(filtro, geraBoletoSomenteConstituidos);
		return new DebitosEmAbertoComTotalizadorDTO(debitosEmAberto);
	}

	public List<DebitoEmAbertoDTO> loadDebitosContribuinte(Long idPessoa, FiltroDebitoPorContribuinteDTO filtro) {
		// The default payment form, fetched with an empty Optional, is passed to the repository
		// query, and its id is passed to the surcharge calculation.
		var formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
		var debitos = debitoEmAbertoRepository.findDebitosPorContribuinte(contextService.getEntidadePrincipal(), contextService.getExercicioAtual(), formaPagamento, idPessoa, filtro);
		var debitosCalculados = calculoAcrescimoService.calculaAcrescimos(debitos, formaPagamento.getId(), Boolean.TRUE);
		// The calculated debits are then grouped per installment by CalculaAcrescimoBaseDTO.
		return CalculaAcrescimoBaseDTO.agruparPorParcela(debitosCalculados);
	}
}
