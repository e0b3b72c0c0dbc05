/*
 * Runs the checks that a debt cancellation or estorno form must pass and throws
 * EloValidationException or CancelamentoDebitoException at the first one that fails. Both public
 * entry points lead into one private method, which checks in order: the month and day are open;
 * optionally, no estorno targets debts in dívida ativa or in court; and no parcel's exercício is
 * after the cancellation year. It then checks the rule for estorno of earlier years, reparcelled
 * debts and existing CDAs. Last come the all-situations rule with an optional state-specific
 * validator, and the protest status of each parcel. Several of these checks are switched on or off
 * by general parameters read through ParametroGeralService.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoDeducaoEnum;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.EntidadeDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;
import br.com.ralronex.tributos.service.cancelamento.validacancelamentodebito.ValidaCancelamentoPorEstado;
import br.com.ralronex.tributos.service.exception.CancelamentoDebitoException;
import br.com.ralronex.tributos.service.impl.EntidadeServiceImpl;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor(onConstructor_ = @Autowired )
public class ValidaCancelamentoDebitoService {

	private final ParametroGeralService parametroGeralService;
	private final CertidaoDividaAtivaService certidaoDividaAtivaService;
	private final DebitoService debitoService;
	private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
	private final ProtestoService protestoService;
  private final DebitoParcelaTributoService debitoParcelaTributoService;
  private final EntidadeServiceImpl entidadeService;
	/**
	 * Every ValidaCancelamentoPorEstado bean injected by Spring. getServiceValidacaoPorEstado
	 * takes the first one whose accept returns true, so list order decides between beans that
	 * accept the same state.
	 */
	private final List<ValidaCancelamentoPorEstado> serviceValidacaoPorEstado;
  /**
   * Situação legal filter value meaning all situations;
   * validateCancelamentoDebitoSituacaoLegalTodas enforces its rules only when the form carries
   * this value.
   */
  private static final Long TODAS_SITUACOES_LEGAL = 3L;

  /**
   * Full validation, including the rule that blocks estorno of debts in dívida ativa or in court.
   */
  public void validaCancelamento(CancelamentoTributosFormDTO form) {
    validaCancelamento(form, true);
  }

  /**
   * Same checks, except that the estorno rule for dívida ativa or court debts is skipped.
   */
  public void validaCancelamentoSemDividaAtiva(CancelamentoTributosFormDTO form) {
    validaCancelamento(form, false);
  }

  private void validaCancelamento(CancelamentoTributosFormDTO form, boolean validaDividaAtiva) {
    // validaMesEDia reads the year and month of the cancellation date, so in this flow that date
    // must be non-null.
    final Long empresa = form.getEntidade();
    /**
     * Verifica se o mês está aberto na tributação
     */
    validaDataMovimentacaoService.validaMesEDia(empresa, form.getDataCancelamento());

    if(validaDividaAtiva) {
      // Valida apenas para estorno, para cancelmento não deve ser validado
      validateEstornoDebitoEmDividaAtiva(form);
    }

    validaSeParcelasSaoAnterioresADataCancelamento(form.getDataCancelamento(), form.getParcelas());

    validaMotivoDeducao(form);

    validaDebitoParcelado(form);

    validaCertidaoDividaAtivaDebito(form);

    // When a situação legal filter is set, the state of the principal entity picks an optional
    // extra validator; Optional.get requires the principal entity info to be present.
    if (form.getSituacaoLegal() != null) {
      Optional<EntidadeDTO> entidade = entidadeService.getInfoEntidadePrincipal();
      validateCancelamentoDebitoSituacaoLegalTodas(form);
      getServiceValidacaoPorEstado(entidade.get().getUnidadeFederacao()).ifPresent(service -> service.validate(form));
    }

    // Runs last: each listed item's id is loaded as a DebitoParcelaTributo, and its DebitoParcela
    // goes to the protest check, with one lookup per item.
    form.getParcelas().stream()
      .map(tributo -> debitoParcelaTributoService.findOne(tributo.getId()))
      .map(DebitoParcelaTributo::getDebitoParcela)
      .forEach(protestoService::validaDebitoProtestado);
  }
	
	private void validateEstornoDebitoEmDividaAtiva(CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
		// Blocks only when the motivo's tipo de dedução is ESTORNO and the form's situação legal
		// equals the DIVIDA_ATIVA or JUIZO code, converted to Long so equals compares like types.
		// Any other situação, or a null one, passes.
		if (TipoDeducaoEnum.ESTORNO.getValue().equals(cancelamentoTributosFormDTO.getMotivoCancelamento().getTipoDeducao().getId())
				&& (Long.valueOf(SituacaoLegal.DIVIDA_ATIVA.getCodigo().intValue()).equals(cancelamentoTributosFormDTO.getSituacaoLegal())
						|| Long.valueOf(SituacaoLegal.JUIZO.getCodigo().intValue()).equals(cancelamentoTributosFormDTO.getSituacaoLegal()))) {
			throw new EloValidationException("Cancelamento não permitido, débitos em dívida ativa/ajuizados não podem ser estornados");
		}
	}

  /**
   * The mixed-situation flag and the type flags are computed before the early return, so an empty
   * parcel list throws IndexOutOfBoundsException whatever the filter value. With the filter at 3
   * and mixed situations, CANCELAMENTO and ESTORNO are refused.
   */
  public void validateCancelamentoDebitoSituacaoLegalTodas(CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
    Boolean existeSituacaoLegalDiferente = existeSituacaoLegalDiferenteEntreDebitos(cancelamentoTributosFormDTO.getParcelas());
    Boolean isCancelamento = cancelamentoTributosFormDTO.getTipoDeducao().getId().equals(TipoDeducaoEnum.CANCELAMENTO.getValue());
    Boolean isEstorno =  cancelamentoTributosFormDTO.getTipoDeducao().getId().equals(TipoDeducaoEnum.ESTORNO.getValue());

    if (!cancelamentoTributosFormDTO.getSituacaoLegal().equals(TODAS_SITUACOES_LEGAL)) {
      return;
    }

    if (existeSituacaoLegalDiferente && (isCancelamento || isEstorno)) {
      throw new EloValidationException("Cancelamento não permitido, existe mais de uma situação legal no mesmo cancelamento, incompativel com os Tipo de Dedução, Cancelamento ou Estorno. Para prosseguir você deverá separar em dois cancelamentos distintos.");
    }

    if (!existeSituacaoLegalDiferente) {
      // All parcels share one situação here, so anyMatch is true exactly when that shared value
      // equals DIVIDA_ATIVA, which refuses an ESTORNO.
      boolean isDividaAtiva = cancelamentoTributosFormDTO.getParcelas().stream().anyMatch(parcela -> parcela.getSituacaoLegal().equals(SituacaoLegal.DIVIDA_ATIVA));

      if (isEstorno && isDividaAtiva) {
        throw new EloValidationException("Não é permitido estorno de parcelas em dívida ativa.");
      }

    }
  }

  /**
   * Skipped when PERMITE_CANCELAMENTO_DEBITO_PARCELADO is true. Otherwise the items are grouped by
   * debt and each debt is loaded once. A missing debt, or one flagged as reparcelado, aborts with
   * that debt's exercício, dívida, subdívida, tipo de cadastro and cadastro geral.
   */
  private void validaDebitoParcelado(CancelamentoTributosFormDTO cancelamentoTributosFormDTO) {
    if (!parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.PERMITE_CANCELAMENTO_DEBITO_PARCELADO)) {
      Map<DebitoIdDTO, List<CancelamentoDebitoTributoDTO>> debitos = CancelamentoDebitoTributoDTO.getItensCanceladosByDebitos(cancelamentoTributosFormDTO.getParcelas());

      debitos.forEach((debitoIdDTO, listaCancelamentoDebitoTributoDTO) -> {
        Debito debito = debitoService.findOne(debitoIdDTO.getIdDebito());

        if (Objects.isNull(debito)) {
          throw CancelamentoDebitoException.debitoNotFound(debitoIdDTO.getExercicio(), debitoIdDTO.getDivida(), debitoIdDTO.getSubDivida(), debitoIdDTO.getTipoCadastro(), debitoIdDTO.getCadastroGeral());
        }

        // getReparcelado is unboxed, so every loaded debt needs a non-null flag.
        if (debito.getReparcelado()) {
          throw CancelamentoDebitoException.debitoReparcelado(debitoIdDTO.getExercicio(), debitoIdDTO.getDivida(), debitoIdDTO.getSubDivida(), debitoIdDTO.getTipoCadastro(), debitoIdDTO.getCadastroGeral());
        }
      });
    }
  }

	/**
	 * Active only when VALIDA_CDA_VALIDA_NO_CANCELAMENTO is true. It groups the items by parcel
	 * and refuses the first parcel that already has any certidão de dívida ativa.
	 */
	private void validaCertidaoDividaAtivaDebito(CancelamentoTributosFormDTO form) {
		if (parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_CDA_VALIDA_NO_CANCELAMENTO)) {
      Map<DebitoParcelaId, List<CancelamentoDebitoTributoDTO>> debitoParcelas =  form.getItensCanceladosByParcelas();

      debitoParcelas.forEach((debitoParcelaId, listaCancelamentoDebitoTributoDTO) -> {
        List<CertidaoDividaAtivaDTO> certidoes = certidaoDividaAtivaService.findByDebitoParcela(debitoParcelaId);

        if (!certidoes.isEmpty()) {
          throw CancelamentoDebitoException.debitoCertidaoDividaAtiva(debitoParcelaId.getExercicio(), debitoParcelaId.getDivida(), debitoParcelaId.getSubDivida(), debitoParcelaId.getTipoCadastro(), debitoParcelaId.getCadastroGeral());
        }
      });
    }
	}


  /**
   * Takes the first item's situação legal as the reference and returns true if any item differs
   * from it. For example, situations A, A, B give true and A, A give false. An empty list throws
   * from get(0).
   */
  public Boolean existeSituacaoLegalDiferenteEntreDebitos(List<CancelamentoDebitoTributoDTO> debitos) {
    CancelamentoDebitoTributoDTO primeiroDebito = debitos.get(0);
    return debitos.stream().anyMatch(debito -> !debito.getSituacaoLegal().equals(primeiroDebito.getSituacaoLegal()));
  }

  public Optional<ValidaCancelamentoPorEstado> getServiceValidacaoPorEstado(String estado) {
    return serviceValidacaoPorEstado.stream()
      .filter(service -> service.accept(estado))
      .findFirst();
  }

  /**
   * Compares years only. With cancellation year Y, a parcel of exercício Y+1 is refused, while any
   * parcel of year Y passes whatever its month. A null date falls back to today.
   */
  public void validaSeParcelasSaoAnterioresADataCancelamento(LocalDate dataBaseCancelamento, List<CancelamentoDebitoTributoDTO> parcelas) {
	  LocalDate dataCancelamento = Objects.requireNonNullElse(dataBaseCancelamento, LocalDate.now());

	  boolean existeParcelaPosteriorADataCancelamento = parcelas.stream().anyMatch(parcela -> parcela.getExercicio() > dataCancelamento.getYear());

	  if(existeParcelaPosteriorADataCancelamento) {
	    throw new EloValidationException("Não é possível executar a rotina para débito posteriores à data de cancelamento");
    }
  }

  /**
   * Refuses an estorno when any parcel's exercício is before the base year (the cancellation date,
   * or today if it is null), unless ESTORNO_DEBITO_EXERCICIO_ANTERIOR allows it. Other tipos de
   * dedução pass this check.
   */
  private void validaMotivoDeducao(CancelamentoTributosFormDTO dto) {
    LocalDate dataBaseCancelamento = Objects.requireNonNullElse(dto.getDataCancelamento(), LocalDate.now());

    boolean temParcelaDeExercicioAnterior = dto.getParcelas().stream().anyMatch(parcela -> parcela.getExercicio() < dataBaseCancelamento.getYear());

    boolean isTipoDeducaoEstorno = isMotivoDeducaoEstorno(dto.getMotivoCancelamento());

    boolean permiteEstornoExercicioAnterior = permiteEstornoExercicioAnterior();

    if (temParcelaDeExercicioAnterior && isTipoDeducaoEstorno && !permiteEstornoExercicioAnterior) {
      throw new EloValidationException("Não é possível estornar débitos de exercícios anteriores!");
    }
  }

  private boolean permiteEstornoExercicioAnterior() {
    return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.ESTORNO_DEBITO_EXERCICIO_ANTERIOR);
  }

  private boolean isMotivoDeducaoEstorno(MotivoDeducao motivoDeducao) {
    return TipoDeducaoEnum.ESTORNO.getValue().equals(motivoDeducao.getTipoDeducao().getId());
  }


}
