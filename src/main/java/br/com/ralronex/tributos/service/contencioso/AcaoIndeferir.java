/*
 * Records a denied ruling through the keep path only, so it never cancels debts. It runs the same
 * base-class steps as the other keep actions. Those steps validate the situation, stamp the
 * parecer on the selected debts and revert their appealed parcelas. Then the contencioso is closed
 * when no debt awaits a parecer, and saved. The factory routes both INDEFERIDO and
 * DEFCONTENCIOSOPARCIAL here.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.tributos.domain.Contencioso;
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
public class AcaoIndeferir extends AcaoExararAbstract implements
    AcaoExararManterDebito {

  protected AcaoIndeferir(
      ContenciosoRepository contenciosoRepository, CancelamentoDebitoService cancelamentoDebitoService,
      DebitoParcelaService debitoParcelaService, SituacaoParcelaService situacaoParcelaService) {
    super(contenciosoRepository, cancelamentoDebitoService, debitoParcelaService, situacaoParcelaService);
  }

  @Override
  public Contencioso exararManterDebito(ContenciosoDebitosExararDTO dto, Contencioso contencioso) {

    // This throws EloValidationException unless the contencioso is ABERTO or EM_SEGUNDA_INSTANCIA.
    validaContenciosoEmAberto(contencioso);

    List<ContenciosoDebitoDTO> contenciosoDebitosDTOSelected = dto.getDebitos().stream()
        .filter(ContenciosoDebitoDTO::isSelected).collect(Collectors.toList());

    // Only parcelas recorded as RECURSO_ADMINISTRATIVO or SUBJUDICE are changed, and only when the
    // matching debt parcela is found.
    atualizaStatusDoContenciosoEParcelas(dto, contencioso, contenciosoDebitosDTOSelected,
        OpcoesExararDebito.MANTER_DEBITO);

    // Every debt in the contencioso is checked here, so a single unselected debt still awaiting a
    // parecer keeps it open.
    encerraContenciosoSeNenhumDebitoAguardaParecer(contencioso);

    return contenciosoRepository.save(contencioso);
  }
}
