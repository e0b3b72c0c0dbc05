/*
 * Holds the steps that every ruling action shares. An action first validates the contencioso's
 * situation, then matches the selected DTO debts to the entity's debts and writes the parecer and
 * motive onto them. Next it recomputes the situation of each live debt parcela that is under
 * appeal, and finally marks the contencioso ENCERRADO when no debt awaits a parecer. The protected
 * dependencies are the shared state. These methods change entities and save debt parcelas, but
 * they leave saving the contencioso to the subclass.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.ContenciosoDebitoParcela;
import br.com.ralronex.tributos.domain.ContenciosoSituacaoEnum;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoDebitosExararDTO;
import br.com.ralronex.tributos.enums.OpcoesExararDebito;
import br.com.ralronex.tributos.repository.ContenciosoRepository;
import br.com.ralronex.tributos.service.DebitoParcelaService;
import br.com.ralronex.tributos.service.SituacaoParcelaService;
import br.com.ralronex.tributos.service.cancelamento.CancelamentoDebitoService;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public abstract class AcaoExararAbstract {

  /**
   * The Lombok constructor takes these in declaration order, so every subclass's super call must
   * pass them in this same order.
   */
  protected ContenciosoRepository contenciosoRepository;
  protected CancelamentoDebitoService cancelamentoDebitoService;
  protected DebitoParcelaService debitoParcelaService;
  protected SituacaoParcelaService situacaoParcelaService;

  /**
   * Only ABERTO and EM_SEGUNDA_INSTANCIA pass; any other situation, including null, throws
   * EloValidationException.
   */
  protected void validaContenciosoEmAberto(Contencioso contencioso) {

    List<ContenciosoSituacaoEnum> situacoesPermitidas = Arrays.asList(ContenciosoSituacaoEnum.ABERTO,
        ContenciosoSituacaoEnum.EM_SEGUNDA_INSTANCIA);

    if (!situacoesPermitidas.contains(contencioso.getSituacao())) {
      throw new EloValidationException("Contencioso deve estar com a situação ABERTO "
          + "ou EM SEGUNDA INSTANCIA para poder ser exarado");
    }

  }

  protected void atualizaStatusDoContenciosoEParcelas(ContenciosoDebitosExararDTO dto,
      Contencioso contencioso, List<ContenciosoDebitoDTO> contenciosoDebitosDTOSelected,
      OpcoesExararDebito opcoesExararDebito) {
    // Each entity debt is compared against every selected DTO through equalsToDto. A DTO debt with
    // no matching entity debt is silently ignored.
    List<ContenciosoDebito> contenciosoDebitosSelected = contencioso
        .getDebitos()
        .stream()
        .filter(d -> contenciosoDebitosDTOSelected.stream().anyMatch(d::equalsToDto))
        .collect(Collectors.toList());

    // Each matched debt receives the same parecer and motive from the ruling DTO.
    contenciosoDebitosSelected.forEach(debitoContencioso -> {
      debitoContencioso.setSituacao(dto.getParecer());
      debitoContencioso.setMotivoParecer(dto.getMotivoParecer());

      // Every parcela of a matched debt is processed, regardless of any parcela-level selection in
      // the DTO.
      debitoContencioso
          .getParcelas()
          .forEach(parcela -> updateSituacaoParcelaAntiga(parcela, contencioso,
              opcoesExararDebito));
    });

  }

  protected void updateSituacaoParcelaAntiga(ContenciosoDebitoParcela parcela,
      Contencioso contencioso,
      OpcoesExararDebito opcoesExararDebito) {
    // Looks up the live debt parcela by the seven parts of the contencioso parcela's composite
    // key; when it is absent, the parcela is skipped without error.
    Optional<DebitoParcela> debitoParcela =
        debitoParcelaService.findByDebitoParcela(
            parcela.getId().getEntidade(),
            parcela.getId().getExercicio(),
            parcela.getId().getTipoCadastro().getValue(),
            parcela.getId().getCadastroGeral(),
            parcela.getId().getDivida(),
            parcela.getId().getSubDivida(),
            parcela.getId().getParcela());

    debitoParcela.ifPresent(e -> {
      // The test reads the situation recorded on the contencioso parcela, not on the live debt
      // parcela, and parcelas in any status other than these two are left unchanged.
      if (parcela.getSituacaoAtual().getTipoSituacaoParcela()
          == TipoSituacaoParcela.RECURSO_ADMINISTRATIVO
          || parcela.getSituacaoAtual().getTipoSituacaoParcela() == TipoSituacaoParcela.SUBJUDICE) {

        SituacaoParcela novaSituacao =
            generateNovaSituacao(parcela, contencioso, opcoesExararDebito);

        // The situation date is set to the current day whenever a new situation is applied.
        e.setSituacaoDebito(novaSituacao);
        e.setDataSituacao(LocalDate.now());

        // Each debt parcela is saved one by one, with null passed as the second argument.
        debitoParcelaService.save(e, null);
      }
    });

  }

  // Em segunda instância, manter o débito volta à situação do fim da primeira instância
  protected TipoEventoSituacaoParcelaEnum generateSituacao(Contencioso contencioso,
      OpcoesExararDebito opcoesExararDebito,
      ContenciosoDebitoParcela contenciosoDebitoParcela) {
    // Example: in instance 1 with MANTER_DEBITO, or in any instance with CANCELAR_DEBITO, the
    // event comes from the id of the parcela's situacaoDebito; the first-instance snapshot is read
    // only for instance 2 with MANTER_DEBITO.
    return ((contencioso.getInstancia() == 2) && (opcoesExararDebito
        .equals(OpcoesExararDebito.MANTER_DEBITO))) ? TipoEventoSituacaoParcelaEnum
        .fromValue(contenciosoDebitoParcela.getSituacaoFimPrimeiraInstancia().getId()) :
        TipoEventoSituacaoParcelaEnum
            .fromValue(contenciosoDebitoParcela.getSituacaoDebito().getId());
  }

  protected SituacaoParcela generateNovaSituacao(
      ContenciosoDebitoParcela contenciosoDebitoParcela,
      Contencioso contencioso, OpcoesExararDebito opcoesExararDebito) {

    TipoEventoSituacaoParcelaEnum situacao =
        generateSituacao(contencioso, opcoesExararDebito, contenciosoDebitoParcela);

    // The service derives the resulting situation from the chosen event combined with the
    // parcela's current situation.
    return situacaoParcelaService
        .getNovaSituacaoParcela(
            situacao, contenciosoDebitoParcela.getSituacaoAtual());
  }

  /**
   * A contencioso with an empty debt list also ends up ENCERRADO. This method only changes the
   * entity and does not save it.
   */
  protected void encerraContenciosoSeNenhumDebitoAguardaParecer(Contencioso contencioso) {
    if (contencioso.getDebitos().stream()
        .noneMatch(e -> SituacaoContenciosoDebito.AGUARDANDOPARECER.equals(e.getSituacao()))) {
      contencioso.setSituacao(ContenciosoSituacaoEnum.ENCERRADO);
    }

  }
}
