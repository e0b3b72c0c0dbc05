/*
 * Builds, stores and confirms credit refunds. A summary DTO is turned into a refund whose items
 * each hold per-tax debit lines, and an optional monetary correction is computed for those debits
 * through the acréscimo calculation service. Saving and updating both go through
 * createDevolucaoCredito, which builds the items first and then writes the header fields.
 * Confirmation is a separate later call: it checks the refund date against the daily movement,
 * records a movement on any linked credit, raises the returned amount on each matching
 * payment-debit row, may move the parcel to a new situation, and finally marks the refund
 * DEVOLVIDO. The services share no mutable state; all state lives in the entities passed between
 * methods.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.PagamentoDebito;
import br.com.ralronex.tributos.domain.PagamentoDebitoId;
import br.com.ralronex.tributos.domain.PagamentoId;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.SituacaoDevolucaoCredito;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCredito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebito;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoDebitoId;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItem;
import br.com.ralronex.tributos.domain.devolucaocredito.DevolucaoCreditoItemId;
import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.domain.pagamentocredito.PagamentoCredito;
import br.com.ralronex.tributos.dto.MovimentacaoDiariaDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoRestituicaoDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoRestituicaoResumoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDebitoPorTributoDTO;
import br.com.ralronex.tributos.enums.SituacaoPagamentoDebitoEnum;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;
import br.com.ralronex.tributos.repository.DevolucaoCreditoRepository;
import br.com.ralronex.tributos.repository.PagamentoDebitoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.pagamentocredito.CreditoService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DevolucaoCreditoService extends CrudService<DevolucaoCredito, Long> {
	
	private final MotivoDeducaoService motivoDeducaoService;
	private final PessoaService pessoaService;
	private final CadastroGeralService cadastroGeralService;
	private final DevolucaoCreditoRepository devolucaoCreditoRepository;
	private final ContaBancariaService contaBancariaService;
	private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;
	private final DevolucaoCreditoDebitoService devolucaoCreditoDebitoService;
	private final PagamentoDebitoRepository pagamentoDebitoRepository;
	private final SituacaoParcelaService situacaoParcelaService;
	private final DebitoParcelaService debitoParcelaService;
	private final MovimentacaoDiariaService movimentacaoDiariaService;
	/**
	 * Typed as CreditoService. It loads the PagamentoCredito linked to an item and saves that
	 * credit again after confirmation adds a movement to it.
	 */
	private final CreditoService pagamentoCreditoService;
	private final PagamentoBoletoService pagamentoBoletoService;
	private final PagamentoService pagamentoService;
	private final CalculoAcrescimoService calculoAcrescimoService;
	private final FormaPagamentoService formaPagamentoService;
	private final FormaCorrecaoService formaCorrecaoService;

	/**
	 * An absent search is passed on as an empty string, and each entity in the resulting page is
	 * mapped to a DTO.
	 */
	public Page<DevolucaoCreditoRestituicaoDTO> getDevolucaoCreditos(Optional<String> search, Pageable pageable) {
		return findByRsql(search.orElse(""), pageable).map(DevolucaoCreditoRestituicaoDTO::from);
	}

	/**
	 * Builds the refund items and their debit lines from the DTO and returns them. Nothing is
	 * saved here; the caller attaches the list to the refund. Any missing lookup or failed balance
	 * check throws a validation exception and stops the whole build.
	 */
	public List<DevolucaoCreditoItem> saveItens(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO,
			DevolucaoCredito devolucaoCredito) {
		// The counter is mutated inside the lambda, so it cannot be a plain long. Item numbers
		// start at 1 on every call and follow the DTO list order. For example, two items with
		// three and two debits get item numbers 1 and 2, and debit numbers 1,2,3 and 1,2.
		AtomicLong sequenciaItem = new AtomicLong(1L);

		List<DevolucaoCreditoItem> devolucaoCreditoItems = devolucaoCreditoRestituicaoDTO.getItens().stream()
				.map(item -> {

					DevolucaoCreditoItem devolucaoCreditoItem = new DevolucaoCreditoItem();
					DevolucaoCreditoItemId devolucaoCreditoItemId = new DevolucaoCreditoItemId();

					// The item amount is the sum of its debits' valorADevolver, for example 10.00
					// + 5.50 = 15.50. An item with no debits gets zero.
					BigDecimal valorDevolucao = item.getPagamentoDebitos().stream()
							.map(PagamentoDebitoPorTributoDTO::getValorADevolver).reduce(BigDecimal.ZERO, BigDecimal::add);

					// Both links are optional. A null credit id gives no credit, and a payment
					// number and exercise that are both null give no payment.
					PagamentoCredito pagamentoCredito = getCreditoIfExists(item.getIdCredito());
					Pagamento pagamento = getPagamentoIfExists(item.getEntidade(), item.getPagamento(), item.getExercicioPagamento());

					devolucaoCreditoItem.setCadastroGeral(cadastroGeralService
							.findByTipoCadastroAndCadastroGeral(item.getTipoCadastro(), item.getCadastroGeral())
							.orElseThrow(() -> new EloValidationException("Cadastro Geral não encontrado.")));
					devolucaoCreditoItem.setValorDevolucao(valorDevolucao);
					// Correction values are copied as sent. realizarCorrecao may later zero them
					// or add newly calculated amounts to them.
					devolucaoCreditoItem.setValorCorrecao(item.getValorCorrecao());
					devolucaoCreditoItem.setValorCorrigido(item.getValorCorrigido());
					devolucaoCreditoItem.setEntidade(item.getEntidade());

					// The composite id points back to the parent refund, so the key chain runs
					// refund, then item, then debit.
					devolucaoCreditoItemId.setSequenciaItem(sequenciaItem.getAndIncrement());
					devolucaoCreditoItemId.setDevolucaoCredito(devolucaoCredito);
					devolucaoCreditoItem.setId(devolucaoCreditoItemId);
					devolucaoCreditoItem.setPagamentoCredito(pagamentoCredito);
					devolucaoCreditoItem.setPagamento(pagamento);

					// Debit numbering restarts at 1 for each item.
					AtomicLong sequenciaDebito = new AtomicLong(1L);
					List<DevolucaoCreditoDebito> devolucaoCreditoDebitos = new ArrayList<>();

					item.getPagamentoDebitos().forEach(debitoDTO -> {

						// The DTO's own balance is checked before any lookup, so an amount above
						// the balance fails fast.
						validateSaldoItem(debitoDTO);

						DevolucaoCreditoDebitoId devolucaoCreditoDebitoId = new DevolucaoCreditoDebitoId();
						devolucaoCreditoDebitoId.setDevolucaoCreditoItem(devolucaoCreditoItem);
						devolucaoCreditoDebitoId.setSequenciaDebito(sequenciaDebito.getAndIncrement());

						DevolucaoCreditoDebito devolucaoCreditoDebito = new DevolucaoCreditoDebito();
						devolucaoCreditoDebito.setId(devolucaoCreditoDebitoId);

						devolucaoCreditoDebito.setValorOriginal(debitoDTO.getValorCalculado());
						devolucaoCreditoDebito.setValorDevolvido(debitoDTO.getValorADevolver());
						devolucaoCreditoDebito.setDebitoParcelaTributo(
								debitoParcelaTributoRepository.findById(debitoDTO.getIdDebitoParcelatributo())
										.orElseThrow(() -> new EloValidationException(
												"Debito Parcela Tributo não encontrado.")));

						// The payment-debit row is keyed by boleto id plus the
						// DebitoParcelaTributo resolved just above. The tax lookup must therefore
						// run first.
						devolucaoCreditoDebito
								.setPagamentoDebito(pagamentoDebitoRepository.findOne(PagamentoDebitoId.of(debitoDTO.getIdPagamentoBoleto(),
										devolucaoCreditoDebito.getDebitoParcelaTributo())));
						devolucaoCreditoDebito.setPagamentoBoleto(pagamentoBoletoService.findOne(debitoDTO.getIdPagamentoBoleto()));

						devolucaoCreditoDebitos.add(devolucaoCreditoDebito);
					});

					devolucaoCreditoItem.setDebitos(devolucaoCreditoDebitos);

					return devolucaoCreditoItem;
				})
				.collect(Collectors.toList());

		// Correction runs only after every item exists, because it flattens the debits of all
		// items into one batch.
		realizarCorrecao(devolucaoCreditoRestituicaoDTO, devolucaoCredito, devolucaoCreditoItems);

		return devolucaoCreditoItems;
	}

	private void realizarCorrecao(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO,
								  DevolucaoCredito devolucaoCredito, List<DevolucaoCreditoItem> devolucaoCreditoItems) {
		// Any earlier correction is always removed first, so a recalculation on update does not
		// stack on the old amounts.
		limparCorrecaoExistente(devolucaoCredito, devolucaoCreditoItems);

		if (devolucaoCreditoRestituicaoDTO.efetuarCorrecao()) {
			var formaCorrecao = formaCorrecaoService.findOne(devolucaoCreditoRestituicaoDTO.getFormaCorrecao());
			// Every debit in the batch uses the id of the default payment form.
			var formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty()).getId();
			devolucaoCredito.setDataCorrecao(devolucaoCreditoRestituicaoDTO.getDataCorrecao());
			devolucaoCredito.setFormaCorrecao(formaCorrecao);
			// The DTO's flag is stored on the refund so that a later update knows there is a
			// correction to clear.
			devolucaoCredito.setEfetuarCorrecao(devolucaoCreditoRestituicaoDTO.getEfetuarCorrecao());
			calcularCorrecao(devolucaoCredito, devolucaoCreditoItems, formaPagamento, formaCorrecao);
		}
	}

	private void limparCorrecaoExistente(DevolucaoCredito devolucaoCredito,
										 List<DevolucaoCreditoItem> devolucaoCreditoItems) {
		// The clearing only happens when the refund as currently held has correction on. A new
		// refund reaches this point without any earlier correction set.
		if (devolucaoCredito.efetuarCorrecao()) {
			devolucaoCredito.setDataCorrecao(null);
			devolucaoCredito.setFormaCorrecao(null);
			devolucaoCredito.setEfetuarCorrecao(Boolean.FALSE);

			devolucaoCreditoItems.forEach(item -> {
				// Null amounts count as zero. Example: corrigido 110 and correção 10 become
				// corrigido 100 and correção 0, which gives back the uncorrected value.
				BigDecimal valorCorrecao = Optional.ofNullable(item.getValorCorrecao()).orElse(BigDecimal.ZERO);
				BigDecimal valorCorrigido = Optional.ofNullable(item.getValorCorrigido()).orElse(BigDecimal.ZERO);

				item.setValorCorrecao(BigDecimal.ZERO);
				item.setValorCorrigido(valorCorrigido.subtract(valorCorrecao));

				// Every debit line also loses its correction so the debit values match the item
				// totals.
				item.getDebitos().forEach(
						debito -> debito.setValorCorrecao(BigDecimal.ZERO)
				);
			});
		}
	}

	private void calcularCorrecao(DevolucaoCredito devolucaoCredito, List<DevolucaoCreditoItem> devolucaoCreditoItems, Long formaPagamento, FormaCorrecao formaCorrecao) {
		// Each debit in every item becomes one AcrescimoDTO. The whole list is calculated in one
		// call, and each result is then applied back by tax id.
		List<AcrescimoDTO> acrescimos = getAcrescimos(devolucaoCredito, devolucaoCreditoItems, formaPagamento, formaCorrecao);
		List<AcrescimoDTO> calculados = calculoAcrescimoService.calculaAcrescimos(acrescimos);
		calculados.forEach(acrescimo -> addCorrecao(devolucaoCreditoItems, acrescimo));
	}

	/**
	 * Relies on the refund's dataCorrecao already being set, which realizarCorrecao does just
	 * before calling calcularCorrecao.
	 */
	private static List<AcrescimoDTO> getAcrescimos(DevolucaoCredito devolucaoCredito, List<DevolucaoCreditoItem> devolucaoCreditoItems, Long formaPagamento, FormaCorrecao formaCorrecao) {
		return devolucaoCreditoItems.stream()
				.map(DevolucaoCreditoItem::getDebitos)
				.flatMap(Collection::stream)
				.map(debito -> AcrescimoDTO.of(debito, devolucaoCredito.getDataCorrecao(), formaPagamento, formaCorrecao.getId()))
				.collect(Collectors.toList());
	}

	/**
	 * Finds an item holding a debit with the result's DebitoParcelaTributo id. It sets that
	 * debit's correction and adds the amount to the item's totals. A result whose id matches no
	 * debit is dropped.
	 */
	private static void addCorrecao(List<DevolucaoCreditoItem> devolucaoCreditoItems, AcrescimoDTO acrescimo) {
		devolucaoCreditoItems.stream()
				.filter(item -> item.getDebitos().stream()
						.anyMatch(debito -> Objects.equals(debito.getDebitoParcelaTributo().getId(),
								acrescimo.getIdDebitoParcelaTributo())))
				.findAny()
				.ifPresent(item -> {
					item.getDebitos().forEach(debito -> {
						if (Objects.equals(debito.getDebitoParcelaTributo().getId(), acrescimo.getIdDebitoParcelaTributo()))
							debito.setValorCorrecao(acrescimo.getValorCorrecao());
					});
					// Example: correção 0 and corrigido 100 with a result of 4.20 become correção
					// 4.20 and corrigido 104.20.
					item.setValorCorrecao(item.getValorCorrecao().add(acrescimo.getValorCorrecao()));
					item.setValorCorrigido(item.getValorCorrigido().add(acrescimo.getValorCorrecao()));
				});
	}

	private PagamentoCredito getCreditoIfExists(Long idCredito) {
		if (Objects.isNull(idCredito)) {
			return null;
		}
		return pagamentoCreditoService.findById(idCredito).orElseThrow(() -> new EloValidationException("Não encontrado Crédito com ID " + idCredito));
	}

	/**
	 * The payment and its exercise must be given together. Both null means no payment. Exactly one
	 * null throws, naming the missing part. When both are present, the payment must exist under
	 * the given entity.
	 */
	private Pagamento getPagamentoIfExists(Long entidade, Long pagamento, Long exercicioPagamento) {
		if (Objects.isNull(pagamento) && Objects.isNull(exercicioPagamento)) {
			return null;
		}
		if (Objects.isNull(pagamento)) {
			throw new EloValidationException("Pagamento não informado!");
		}
		if (Objects.isNull(exercicioPagamento)) {
			throw new EloValidationException("Exercício não informado para pagamento: " + pagamento);
		}
		// The key is built in the order entity, exercise, payment number.
		PagamentoId idPagamento = PagamentoId.of(entidade, exercicioPagamento, pagamento);
		return pagamentoService.findById(idPagamento)
				.orElseThrow( () -> new EloValidationException("Não encontrado Pagamento: " + idPagamento.getPagamento() + " do Exercício: " + idPagamento.getExercicioPagamento()));
	}

	/**
	 * A null id builds a new refund, and otherwise the stored one is loaded and overwritten. The
	 * situation sent in the DTO is checked, and when updating, the stored one must be waiting too.
	 */
	public DevolucaoCredito createDevolucaoCredito(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO,
												   Long id){

		// The new instance is only kept when no id is given.
		DevolucaoCredito devolucaoCredito = new DevolucaoCredito();

		if(Objects.nonNull(id)) {
			devolucaoCredito = devolucaoCreditoRepository.findById(id)
					.orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar devolução crédito com id '%d'.", id)));
			if(!SituacaoDevolucaoCredito.AGUARDANDO.equals(devolucaoCredito.getSituacao())){
				throw new EloValidationException("Somente devoluções com a situação aguardando podem ser alteradas");
			}
		}

		// The DTO sends its situation as text, so it is compared with the enum's description and
		// not with the enum itself.
		if(!SituacaoDevolucaoCredito.AGUARDANDO.getDescricao().equals(devolucaoCreditoRestituicaoDTO.getSituacao())){
			throw new EloValidationException("Somente devoluções com a situação aguardando podem ser confirmadas");
		}

		MotivoDeducao motivoDeducao = motivoDeducaoService.findByMotivoId(devolucaoCreditoRestituicaoDTO.getMotivoDesconto().getId());

		ContaBancaria contaBancaria = contaBancariaService.findById(devolucaoCreditoRestituicaoDTO.getContaBancaria().getId())
				.orElseThrow(() -> new EloValidationException("Conta Bancaria não encontrado."));

		Pessoa pessoa = pessoaService.findById(devolucaoCreditoRestituicaoDTO.getPessoa().getId()).orElseThrow(() -> new EloValidationException("Pessoa não encontrado."));

		// Items are built before the header fields are set. saveItens may already have cleared or
		// set the correction fields on this same entity.
		List<DevolucaoCreditoItem> itens = saveItens(devolucaoCreditoRestituicaoDTO , devolucaoCredito);

		// The refund total is taken from the DTO and is not summed from the items built above.
		BigDecimal valorDevolucao = devolucaoCreditoRestituicaoDTO.getValorDevolucao(devolucaoCreditoRestituicaoDTO);

		devolucaoCredito.setDataInclusao(devolucaoCreditoRestituicaoDTO.getDataInclusao());
		// Create and update both leave the refund waiting. Only confirmDevolucao moves it on.
		devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.AGUARDANDO);
		devolucaoCredito.setData(devolucaoCreditoRestituicaoDTO.getData());
		devolucaoCredito.setContaBancaria(contaBancaria);
		devolucaoCredito.setMotivoDesconto(motivoDeducao);
		devolucaoCredito.setObservacao(devolucaoCreditoRestituicaoDTO.getObservacao());
		devolucaoCredito.setObsNotificacao(devolucaoCreditoRestituicaoDTO.getObsNotificacao());
		devolucaoCredito.setObsParecer(devolucaoCreditoRestituicaoDTO.getObsParecer());
		devolucaoCredito.setBancoCredito(devolucaoCreditoRestituicaoDTO.getBancoCredito());
		devolucaoCredito.setAgenciaCredito(devolucaoCreditoRestituicaoDTO.getAgenciaCredito());
		devolucaoCredito.setContaCredito(devolucaoCreditoRestituicaoDTO.getContaCredito());
		devolucaoCredito.setContaOperacao(devolucaoCreditoRestituicaoDTO.getContaOperacao());
		devolucaoCredito.setPessoaCredito(pessoa);
		// The held item collection is cleared and refilled instead of replaced, so on update the
		// old items leave the same collection the entity already holds.
		devolucaoCredito.getItens().clear();
		devolucaoCredito.getItens().addAll(itens);
		devolucaoCredito.setValorDevolucao(valorDevolucao);
		devolucaoCredito.setEntidade(devolucaoCreditoRestituicaoDTO.getEntidade());
		devolucaoCredito.setExercicio(devolucaoCreditoRestituicaoDTO.getExercicio());
		devolucaoCredito.setTipo(devolucaoCreditoRestituicaoDTO.getTipo());
		devolucaoCredito.setProcessoSei(devolucaoCreditoRestituicaoDTO.getProcessoSei());

		return devolucaoCredito;
	}

	public DevolucaoCredito saveDevolucaoCredito(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO){

		// A null id makes createDevolucaoCredito build a new refund.
		return devolucaoCreditoRepository.save(createDevolucaoCredito(devolucaoCreditoRestituicaoDTO , null));
	}

	public DevolucaoCredito updateDevolucaoCredito(DevolucaoCreditoRestituicaoResumoDTO devolucaoCreditoRestituicaoDTO,
												   Long id) {

		// The stored refund must exist and be waiting, or createDevolucaoCredito throws before
		// anything is changed.
		return devolucaoCreditoRepository.save(createDevolucaoCredito(devolucaoCreditoRestituicaoDTO , id));
	}

	public DevolucaoCredito confirmDevolucao(Long id) {
		
		DevolucaoCredito devolucaoCredito = devolucaoCreditoRepository.findById(id).orElseThrow( () -> new EloValidationException("Devolução crédito não encontrado."));
				
		// The date check must come first, because validateDataDevolucao calls toString on the
		// date.
		if(Objects.isNull(devolucaoCredito.getData())) {
			throw new EloValidationException("É preciso adicionar uma data para a restituição!");
		}

		if(validateDataDevolucao(devolucaoCredito.getData())) {
			throw new EloValidationException("A movimentação já foi fechada para o dia informado!");
		}

		// The situation is checked last, after both date checks have passed.
		if(!devolucaoCredito.getSituacao().equals(SituacaoDevolucaoCredito.AGUARDANDO)){
			throw new EloValidationException("Somente devoluções com a situação aguardando podem ser confirmadas");
		}
		
		// Each item with a linked credit records a movement on that credit. For every debit, the
		// payment-debit rows are updated before the parcel situation is decided. A validation
		// exception thrown midway stops the loop before the status change below.
		devolucaoCredito.getItens().forEach( item -> {
			if(Objects.nonNull(item.getPagamentoCredito())) {
				updatePagamentoCredito(item);
			}
			item.getDebitos().forEach( debito -> {
				updateValorDevolvidoPagamentoDebito(debito);
				updateSituacaoParcela(debito);
			});
		});
		
		// Only set after every item and debit has been processed without error.
		devolucaoCredito.setSituacao(SituacaoDevolucaoCredito.DEVOLVIDO);
		
		devolucaoCreditoRepository.save(devolucaoCredito);
		
		return devolucaoCredito;
	}
	
	private void updatePagamentoCredito(DevolucaoCreditoItem devolucaoCreditoItem) {
		var credito = devolucaoCreditoItem.getPagamentoCredito();
		// The movement is recorded with the user returned by SecurityUtils.getUserAise.
		credito.novaMovimentacao(devolucaoCreditoItem, SecurityUtils.getUserAise());
		pagamentoCreditoService.save(credito);
	}
	
	// Retorna true quando a movimentação diária da data existe e não está aberta
	private boolean validateDataDevolucao(LocalDate data) {
		// The date is sent as its ISO text, for example 2024-03-05 for the fifth of March.
		MovimentacaoDiariaDTO dia = movimentacaoDiariaService.findSituacaoByDataMovimento(data.toString());
		// A day with no situation code counts as not closed, so confirmation may go ahead.
		if(Objects.isNull(dia.getCodigoSituacao())) return Boolean.FALSE;
		return !SituacaoMovimentacaoDiaria.ABERTO.getCodigo().equals(dia.getCodigoSituacao());
	}
	
	private void updateSituacaoParcela(DevolucaoCreditoDebito debito) {
		
		Boolean deveAtualizarSituacao = verificarSeDeveAtualizarSituacao(debito);
		
		// The parcel's situation only changes when the refunded amount for this tax covers the
		// original value.
		if(Boolean.TRUE.equals(deveAtualizarSituacao)) {	
			atualizarSituacaoDebitoParcela(debito.getDebitoParcelaTributo().getDebitoParcela());
		}
	}
	
	/**
	 * There are three cases. If another boleto still has an unreturned payment for the same tax,
	 * the parcel is left alone. If this debit returns its full original value, the parcel changes.
	 * Otherwise earlier refunds plus this one must add up to the original. Example: original 100
	 * with 60 returned before and 40 now gives 100, so the parcel changes; with 30 now it gives
	 * 90, so it does not.
	 */
	private Boolean verificarSeDeveAtualizarSituacao(DevolucaoCreditoDebito debito) {

		if (possuiPagamentoDuplicadoComSaldo(debito)) {
			return Boolean.FALSE;
		}

		// compareTo ignores scale, so 100.00 and 100 count as equal.
		if(Boolean.TRUE.equals(debito.getValorDevolvido().compareTo(debito.getValorOriginal()) == 0)) {
			return Boolean.TRUE;
		}
		
		BigDecimal valorTotalDevolvido = calcularValorTotalDevolvido(debito);
		
		return valorTotalDevolvido.compareTo(debito.getValorOriginal()) == 0;
	}
	
	private BigDecimal calcularValorTotalDevolvido(DevolucaoCreditoDebito debito) {

		// The earlier returned total comes from DevolucaoCreditoDebitoService for this
		// DebitoParcelaTributo, and this debit's amount is added to it.
		BigDecimal valorTotalAnterior = devolucaoCreditoDebitoService.findAllValorDevolvido(debito.getDebitoParcelaTributo());
		
		return valorTotalAnterior.add(debito.getValorDevolvido());
	}
	
	private void atualizarSituacaoDebitoParcela(DebitoParcela debitoParcela) {

		// The next situation is looked up for a payment reversal event applied to the parcel's
		// current situation. The situation date is set to today.
		debitoParcela.setSituacaoDebito(
			situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.ESTORNO_PAGAMENTO, debitoParcela.getSituacaoDebito())
		);
		debitoParcela.setDataSituacao(LocalDate.now());
		debitoParcelaService.save(debitoParcela, null);
	}
	
	private void updateValorDevolvidoPagamentoDebito(DevolucaoCreditoDebito debito) {

		// Only the boleto's payment-debit rows for this debit's tax are updated, and they are all
		// saved together.
		List<PagamentoDebito> pagamentosAtualizados = debito.getPagamentoBoleto().getPagamentosDebito().stream()
			.filter(p -> p.getId().getDebitoParcelaTributo().equals(debito.getDebitoParcelaTributo()))
			.map(p -> atualizarPagamentoDebito(p, debito))
			.collect(Collectors.toList());

		pagamentoDebitoRepository.saveAll(pagamentosAtualizados);
	}
	
	private PagamentoDebito atualizarPagamentoDebito(
			PagamentoDebito pagamento,
			DevolucaoCreditoDebito debito
	) {

		// The available balance is paid minus already returned minus adjustment, with a null
		// adjustment counted as zero. Example: paid 100, returned 30 and adjustment 10 leave 60.
		// Returning 70 throws.
		BigDecimal saldoParaDevolucao = pagamento.getValorPago()
				.subtract(pagamento.getValorDevolvido())
				.subtract(Optional.ofNullable(pagamento.getValorAcerto()).orElse(BigDecimal.ZERO));

		BigDecimal valorDevolvido = debito.getValorDevolvido();

		if (valorDevolvido.compareTo(saldoParaDevolucao) > 0) {
			throw new EloValidationException(
					"O valor a ser devolvido não pode ser maior que o saldo disponível para " +
							"devolução. Saldo disponível: " + saldoParaDevolucao
			);
		}

		// Continuing the example, returning 60 raises the returned total to 90.
		BigDecimal novoValorDevolvido = pagamento.getValorDevolvido().add(valorDevolvido);

		pagamento.setValorDevolvido(novoValorDevolvido);

		// A zero total means nothing has been returned, so the row stays NORMAL. Otherwise 90 of
		// 100 gives DEVOLVIDOPARCIAL, and 100 of 100 gives DEVOLVIDO.
		if (novoValorDevolvido.compareTo(BigDecimal.ZERO) == 0) {
			pagamento.setSituacao(SituacaoPagamentoDebitoEnum.NORMAL);
		} else {
			boolean devolucaoParcial = novoValorDevolvido.compareTo(pagamento.getValorPago()) < 0;
			pagamento.setSituacao(devolucaoParcial
					? SituacaoPagamentoDebitoEnum.DEVOLVIDOPARCIAL
					: SituacaoPagamentoDebitoEnum.DEVOLVIDO);
		}

		return pagamento;
	}


	/**
	 * Checks the balance the DTO reports, before any entity is built. An amount equal to the
	 * balance passes. With a balance of 50, an amount of 50.00 passes and 50.01 throws with the
	 * debit's identifying fields.
	 */
	private void validateSaldoItem(PagamentoDebitoPorTributoDTO item){
		
		if(item.getSaldoADevolver().compareTo(item.getValorADevolver()) < 0) {
			
			String infoDebito = String.format("Cadastro: %d/%d, Exercício: %d, Dívida: %d, Sub: %d, Parcela: %d, Tributo: %s",
					item.getTipoCadastro(),
					item.getCadastroGeral(),
					item.getExercicioDebito(),
					item.getDivida(),
					item.getSubDivida(),
					item.getParcela(),
					item.getTributo());
			
			throw new EloValidationException("O valor da devolução não pode ser maior do que o valor do saldo. Referente ao débito com " + infoDebito);
		}
	}

	/**
	 * True when any payment-debit row for the same tax under another boleto still has paid greater
	 * than returned. The parcel is then treated as still paid.
	 */
	private boolean possuiPagamentoDuplicadoComSaldo(DevolucaoCreditoDebito debito) {
		List<PagamentoDebito> pagamentos = pagamentoDebitoRepository.findByIdDebitoParcelaTributo(debito.getDebitoParcelaTributo());

		Long idPagamentoAtual = debito.getPagamentoBoleto().getId();

		return pagamentos.stream()
				.anyMatch(p ->
						!p.getId().getIdPagamentoBoleto().equals(idPagamentoAtual)
								&& p.getValorPago().compareTo(p.getValorDevolvido()) > 0
				);
	}

}
