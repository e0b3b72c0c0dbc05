/*
 * Records a withdrawal ruling, which supports only the keep path and never cancels anything. It
 * validates that the contencioso is open and stamps the parecer on the selected debts. Through the
 * base class, it then reverts their parcelas from appeal status using the MANTER_DEBITO event
 * rule, closes the contencioso once no debt awaits a parecer, and saves it.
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
public class AcaoDesistir extends AcaoExararAbstract implements
    AcaoExararManterDebito {

  public AcaoDesistir(ContenciosoRepository contenciosoRepository,
      CancelamentoDebitoService cancelamentoDebitoService,
      DebitoParcelaService debitoParcelaService,
      SituacaoParcelaService situacaoParcelaService) {
    super(contenciosoRepository, cancelamentoDebitoService, debitoParcelaService,
        situacaoParcelaService);
  }

  @Override
  public Contencioso exararManterDebito(ContenciosoDebitosExararDTO dto, Contencioso contencioso) {
    // This throws for a contencioso that is neither ABERTO nor EM_SEGUNDA_INSTANCIA, before
    // anything changes.
    validaContenciosoEmAberto(contencioso);

    List<ContenciosoDebitoDTO> contenciosoDebitosDTOSelected = dto.getDebitos()
        .stream()
        .filter(ContenciosoDebitoDTO::isSelected)
        .collect(Collectors.toList());

    // With MANTER_DEBITO in a second-instance contencioso, parcelas return to the situation they
    // had at the end of the first instance.
    atualizaStatusDoContenciosoEParcelas(dto, contencioso, contenciosoDebitosDTOSelected,
        OpcoesExararDebito.MANTER_DEBITO);

    // If other unselected debts still await a parecer, the contencioso stays in its current
    // situation.
    encerraContenciosoSeNenhumDebitoAguardaParecer(contencioso);

    return contenciosoRepository.save(contencioso);
  }

}
