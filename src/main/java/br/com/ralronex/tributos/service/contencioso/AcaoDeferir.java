/*
 * Records a granted ruling on the selected debts of a contencioso, in two variants, one that
 * cancels and one that keeps. Both variants validate that the contencioso is open and stamp the
 * parecer onto the chosen debts. Through the base class, both also move those debts' parcelas out
 * of appeal status, close the contencioso when no debt still awaits a parecer, and save it. The
 * cancel variant also collects the selected parcelas into a cancellation form and hands it to the
 * cancellation service, but only when the parecer is DEFERIDO.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.dto.CancelamentoDebitoParcelaDTO;
import br.com.ralronex.tributos.dto.cancelamento.CancelamentoParcelasFormDTO;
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
public class AcaoDeferir extends AcaoExararAbstract implements
    AcaoExararCancelarDebito, AcaoExararManterDebito {

  /**
   * All four dependencies go straight to the base class, which keeps them as protected fields that
   * every action shares.
   */
  protected AcaoDeferir(
      ContenciosoRepository contenciosoRepository,
      CancelamentoDebitoService cancelamentoDebitoService,
      DebitoParcelaService debitoParcelaService,
      SituacaoParcelaService situacaoParcelaService) {
    super(contenciosoRepository, cancelamentoDebitoService, debitoParcelaService,
        situacaoParcelaService);
  }

  @Override
  public Contencioso exararCancelarDebito(ContenciosoDebitosExararDTO dto, Contencioso contencioso) {
    // Validation runs first, so a contencioso in any other situation throws before any debt or
    // parcela is touched.
    validaContenciosoEmAberto(contencioso);

    // Only debts flagged as selected in the DTO are affected; unselected debts keep their
    // situation and can keep the contencioso open.
    List<ContenciosoDebitoDTO> contenciosoDebitosDTOSelected = dto.getDebitos()
        .stream()
        .filter(ContenciosoDebitoDTO::isSelected)
        .collect(Collectors.toList());

    // With CANCELAR_DEBITO, the base class takes each parcela's new event from its own
    // situacaoDebito, even in second instance.
    atualizaStatusDoContenciosoEParcelas(dto, contencioso, contenciosoDebitosDTOSelected,
        OpcoesExararDebito.CANCELAR_DEBITO);

    // This runs after the status update has already saved the new situation of each matching debt
    // parcela.
    cancelaParcelaPorParcela(dto, contenciosoDebitosDTOSelected);

    // The check covers every debt of the contencioso, not only the selected ones.
    encerraContenciosoSeNenhumDebitoAguardaParecer(contencioso);

    // The contencioso changed in memory is saved only here, and the instance returned by the
    // repository is what the caller receives.
    return contenciosoRepository.save(contencioso);

  }

  @Override
  public Contencioso exararManterDebito(ContenciosoDebitosExararDTO dto, Contencioso contencioso) {
    validaContenciosoEmAberto(contencioso);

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
   * Builds one form from the ruling DTO and appends one entry per selected parcela of each
   * selected debt; a selected parcela under an unselected debt is never seen. Example: two
   * selected debts with 3 and 1 selected parcelas give a form with 4 entries.
   */
  private void cancelaParcelaPorParcela(ContenciosoDebitosExararDTO dto,
      List<ContenciosoDebitoDTO> contenciosoDebitosDTOSelected) {
    CancelamentoParcelasFormDTO cancelamentoParcelasDTO = CancelamentoParcelasFormDTO.from(dto);

    contenciosoDebitosDTOSelected.forEach((debitoDTO) -> debitoDTO.getParcelas().forEach(parcela -> {

      if (parcela.isSelected()) {
        CancelamentoDebitoParcelaDTO cancelamentoParcelaDTO = CancelamentoDebitoParcelaDTO.from(
            debitoDTO, parcela);
        cancelamentoParcelasDTO.getParcelas().add(cancelamentoParcelaDTO);
      }
    }));

    // The form is always built, but it reaches the service only for a DEFERIDO parecer; with any
    // other parecer it is discarded and nothing is cancelled.
    if (SituacaoContenciosoDebito.DEFERIDO.equals(dto.getParecer())) {
      cancelamentoDebitoService.cancelamentoDebitoPorParcela(cancelamentoParcelasDTO);
    }
  }

}
