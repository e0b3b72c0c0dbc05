/*
 * Records a partially granted ruling on the selected debts of a contencioso, in the same two
 * variants as the full grant, one that cancels and one that keeps. Here cancellation works per
 * tributo, not per whole parcela. Both variants validate that the contencioso is open and update
 * the debts and parcelas through the base class. They then close the contencioso if no debt awaits
 * a parecer, and save it. Only the cancel variant, and only under a DEFPARCIAL parecer, sends the
 * selected partial parcelas to the cancellation service.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.dto.CancelamentoDebitoTributoDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoTributosFormDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosExararDTO;
import br.com.ralronex.tributos.enums.OpcoesExararDebito;
import br.com.ralronex.tributos.repository.ContenciosoRepository;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class AcaoDeferirParcial extends AcaoExararAbstract implements
    AcaoExararCancelarDebito, AcaoExararManterDebito {

  protected AcaoDeferirParcial(
      ContenciosoRepository contenciosoRepository,
      CancelamentoDebitoService cancelamentoDebitoService,
      DebitoParcelaService debitoParcelaService,
      SituacaoParcelaService situacaoParcelaService) {
    super(contenciosoRepository, cancelamentoDebitoService, debitoParcelaService,
        situacaoParcelaService);
  }

  @Override
  public Contencioso exararCancelarDebito(ContenciosoDebitosExararDTO dto, Contencioso contencioso) {
    // This throws before any change unless the contencioso is ABERTO or EM_SEGUNDA_INSTANCIA.
    validaContenciosoEmAberto(contencioso);

    List<ContenciosoDebitoDTO> contenciosoDebitosDTOSelected = dto.getDebitos()
        .stream()
        .filter(ContenciosoDebitoDTO::isSelected)
        .collect(Collectors.toList());

    // All parcelas of the matched debts get their situation updated here, whatever their own
    // selection flag is; the per-tributo selection only matters for the cancellation below.
    atualizaStatusDoContenciosoEParcelas(dto, contencioso, contenciosoDebitosDTOSelected,
        OpcoesExararDebito.CANCELAR_DEBITO);

    // This is called after the debt parcelas have been saved with their new situation.
    cancelaParcelaPorTributos(dto, contenciosoDebitosDTOSelected);

    // This may set ENCERRADO on the in-memory contencioso, which the following save persists.
    encerraContenciosoSeNenhumDebitoAguardaParecer(contencioso);

    return contenciosoRepository.save(contencioso);
  }

  @Override
  public Contencioso exararManterDebito(ContenciosoDebitosExararDTO dto, Contencioso contencioso) {
    validaContenciosoEmAberto(contencioso);
    // Unselected debts are left out and keep whatever situation they had.
    List<ContenciosoDebitoDTO> contenciosoDebitosDTOSelected = dto.getDebitos()
        .stream()
        .filter(ContenciosoDebitoDTO::isSelected)
        .collect(Collectors.toList());

    atualizaStatusDoContenciosoEParcelas(dto, contencioso, contenciosoDebitosDTOSelected,
        OpcoesExararDebito.MANTER_DEBITO);

    encerraContenciosoSeNenhumDebitoAguardaParecer(contencioso);

    return contenciosoRepository.save(contencioso);

  }

  /**
   * Flattens the partial parcelas of every selected debt, keeps those flagged selected, and adds
   * them to the form as they are, without conversion. Example: selected debts with partial lists
   * of sizes 2 and 3, where 1 and 2 are selected, give 3 form entries.
   */
  private void cancelaParcelaPorTributos(ContenciosoDebitosExararDTO dto,
      List<ContenciosoDebitoDTO> contenciosoDebitosDTOSelected) {
    CancelamentoTributosFormDTO cancelamentoTributosDTO = CancelamentoTributosFormDTO.from(dto);

    contenciosoDebitosDTOSelected.stream()
        .flatMap(debitoDTO -> debitoDTO.getParcelasParcial().stream()
            .filter(CancelamentoDebitoTributoDTO::isSelected))
        .forEach(parcelaParcial -> cancelamentoTributosDTO.getParcelas().add(parcelaParcial));

    // The form reaches the service only under a DEFPARCIAL parecer; otherwise it is dropped.
    if (SituacaoContenciosoDebito.DEFPARCIAL.equals(dto.getParecer())) {
      cancelamentoDebitoService.cancelamentoDebitoPorTributo(cancelamentoTributosDTO);
    }

  }

}
