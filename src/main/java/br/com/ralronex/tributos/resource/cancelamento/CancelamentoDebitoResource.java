/*
 * Publishes REST endpoints under /api/cancelamentos-debito that cancel a debt by installment or by
 * tax, and that look up the open installments, taxes and totals a client needs to build such a
 * cancellation. Every endpoint hands its work straight to one of three injected services:
 * CancelamentoDebitoService for lookups and cancellations, DebitoParcelaTributoService for the
 * queries, and TarefaAssincronaService only to look for a running task. The async variants return
 * a Callable, so Spring MVC frees the request thread and later runs the duplicate check, the user
 * check and the service call on its executor, answering with an empty body once they finish.
 */
package br.com.ralronex.tributos.resource.cancelamento;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;
import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebitoPk;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.CancelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.TributoDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoParcelasFormDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;
import br.com.ralronex.tributos.params.DebitoFilterParams;
import br.com.ralronex.tributos.params.DebitoTributosPorcentagemParams;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;
import br.com.ralronex.tributos.service.exception.UserNotFoundException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Essa classe garante os endpoints da entidade representada por {@link CancelamentoDebito}
 */
@RestController
@RequestMapping("/api/cancelamentos-debito")
public class CancelamentoDebitoResource extends ReadOnlyResource<CancelamentoDebito, CancelamentoDebitoPk> {

	private final CancelamentoDebitoService cancelamentoDebitoService;
	private final DebitoParcelaTributoService debitoParcelasTributoService;
	private final TarefaAssincronaService tarefaAssincronaService;

	/**
	 * Dependencies arrive by constructor injection and are stored as given, with no null checks.
	 */
	public CancelamentoDebitoResource(CancelamentoDebitoService cancelamentoDebitoService,
			DebitoParcelaTributoService debitoParcelasTributoService,
			TarefaAssincronaService tarefaAssincronaService) {
		this.cancelamentoDebitoService = cancelamentoDebitoService;
		this.debitoParcelasTributoService = debitoParcelasTributoService;
		this.tarefaAssincronaService = tarefaAssincronaService;
	}

	/**
	 * Rebuilds the composite key from three path segments in the order entidade, exercicio, id, so
	 * /pk/1/10/7 looks up key (1, 10, 7), then maps the entity to a DTO before returning it.
	 */
	@GetMapping("/pk/{entidade}/{exercicio}/{id}")
	public ResponseEntity<CancelamentoDebitoDTO> findOne(@PathVariable Long entidade, @PathVariable Long exercicio, @PathVariable Long id) {
		CancelamentoDebito cancelamentoDebito =
				cancelamentoDebitoService.findOne(new CancelamentoDebitoPk(entidade, exercicio, id));
		return ResponseEntity.ok(CancelamentoDebitoDTO.from(cancelamentoDebito));
	}

	@PostMapping("/por-parcela")
	public ResponseEntity<CancelamentoDebito> cancelamentoDebitoPorParcela(
			@RequestBody @Valid CancelamentoParcelasFormDTO cancelamento) {
		return ResponseEntity.ok(cancelamentoDebitoService.cancelamentoDebitoPorParcela(cancelamento));
	}

	@PostMapping("/por-tributo")
	public ResponseEntity<CancelamentoDebito> cancelamentoDebitoPorTributo(
			@RequestBody @Valid CancelamentoTributosFormDTO cancelamento) {
		return ResponseEntity.ok(cancelamentoDebitoService.cancelamentoDebitoPorTributo(cancelamento));
	}

	@PostMapping("/por-tributo/async")
	public Callable<Void> cancelamentoDebitoPorTributoAsync(
			@RequestBody @Valid CancelamentoTributosFormDTO cancelamento) {
		return () -> {
			// Refuses to start a second run for the same key value, built as
			// entidade/exercicio/dataCancelamento; with entidade 1 and exercicio 10 the value is
			// "1/10/" followed by the string form of the cancellation date. The tax and
			// installment endpoints share the key name but pass different task types.
			final boolean existeTarefaEmExecucao =
					tarefaAssincronaService.existsProcessoEmExecucao(
							TipoTarefaAssincrona.CANCELAMENTO_DEBITO,
							"CHAVE_CANCELAMENTO_DEBITO",
							String.format("%s/%s/%s", cancelamento.getEntidade(), cancelamento.getExercicio(), cancelamento.getDataCancelamento()));
			if (existeTarefaEmExecucao)
				throw new EloValidationException("Já existe um cancelamento de débito em execução para o(s) tributo(s) selecionado(s).");
			// The user is read inside the Callable and after the duplicate check; a missing user
			// id aborts before any cancellation starts, and the user DTO is passed to the service
			// together with the form.
			final UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();
			if (Objects.isNull(userSecurityDTO.getUserId())) {
				throw new UserNotFoundException("Usuário logado não encontrado.");
			}
			cancelamentoDebitoService.cancelamentoDebitoPorTributoAsync(cancelamento, userSecurityDTO);
			// The Void result leaves the response body empty, so errors reach the client only
			// through the exceptions thrown above or by the service.
			return null;
		};
	}

	@PostMapping("/por-parcela/async")
	public Callable<Void> cancelamentoDebitoPorParcelaAsync(
			@RequestBody @Valid CancelamentoParcelasFormDTO cancelamento) {
		return () -> {
			// Same guard as the tax variant, with the per-installment task type and the same key
			// name and value format.
			final boolean existeTarefaEmExecucao =
					tarefaAssincronaService.existsProcessoEmExecucao(
							TipoTarefaAssincrona.CANCELAMENTO_DEBITO_POR_PARCELA,
							"CHAVE_CANCELAMENTO_DEBITO",
							String.format("%s/%s/%s", cancelamento.getEntidade(), cancelamento.getExercicio(), cancelamento.getDataCancelamento()));
			if (existeTarefaEmExecucao)
				throw new EloValidationException("Já existe um cancelamento de débito em execução para o(s) tributo(s) selecionado(s).");
			final UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();
			if (Objects.isNull(userSecurityDTO.getUserId())) {
				throw new UserNotFoundException("Usuário logado não encontrado.");
			}
			cancelamentoDebitoService.cancelamentoDebitoPorParcelaAsync(cancelamento, userSecurityDTO);
			return null;
		};
	}

	/**
	 * Returns one page of open installment taxes for the filter; the filter travels as a JSON body
	 * while the paging comes from the query parameters bound to Pageable.
	 */
	@PostMapping("/por-parcela/parcelas")
	public ResponseEntity<Page<CancelamentoDebitoTributoDTO>> findByDebitoAndAberto(@RequestBody DebitoFilterParams debito,
	                                                                                 Pageable pageable) {
		return ResponseEntity.ok().body(debitoParcelasTributoService.findByDebitoAndAberto(debito, pageable));
	}

	/**
	 * Returns a single BigDecimal total for the same filter type that the paged query takes, so a
	 * client can show a sum without loading every page.
	 */
	@PostMapping("/por-parcela/parcelas/total")
	public ResponseEntity<BigDecimal> getTotalValorByDebitoAndAberto(@RequestBody DebitoFilterParams debito) {
		return ResponseEntity.ok(debitoParcelasTributoService.getTotalValorByDebitoAndAberto(debito));
	}

	/**
	 * Lists the taxes found for the filtered debt as TributoDTOs, with no paging.
	 */
	@PostMapping("/por-tributo/tributos")
	public ResponseEntity<List<TributoDTO>> getDebitoTributoDescricao(@RequestBody DebitoFilterParams params) {
		return ResponseEntity.ok(debitoParcelasTributoService.getDebitoTributoDescricao(params));
	}

	@PostMapping("/por-tributo/parcelas")
	public ResponseEntity<List<CancelamentoDebitoTributoDTO>> getDebitoParcelaTributoCancelamento(
			@RequestBody @Valid DebitoTributosPorcentagemParams params) {
		return ResponseEntity.ok(debitoParcelasTributoService.getDebitoParcelaTributoCancelamento(params));
	}
}
