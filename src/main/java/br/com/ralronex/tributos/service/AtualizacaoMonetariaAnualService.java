/*
 * Applies an annual monetary adjustment to one parcelamento of a reajuste batch. It loads the open
 * installment-tax debts and picks a rate, either the batch's own percentage or the correction
 * index in force on January 1 of the item's year. Each positive debt is multiplied by one plus
 * that rate, and the increase is added to a mirrored correction-tax entry. One audit item is
 * written per debt and one observation per debt key. The method runs in its own transaction. Any
 * exception marks that transaction rollback-only and returns the item with ERROR status and the
 * exception text instead of propagating.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.DebitoObservacao;
import br.com.ralronex.tributos.domain.DebitoObservacaoId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.DebitoTributo;
import br.com.ralronex.tributos.domain.DebitoTributoId;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.IndiceCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetariaItem;
import br.com.ralronex.tributos.domain.parcelamento.AtualizacaoMonetariaItemId;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajuste;
import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajusteItem;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.dto.DividaTributoEspelhoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SituacaoReajusteParcelamentoLoteItem;
import br.com.ralronex.tributos.exception.DebitoParcelaTributoEmptyException;
import br.com.ralronex.tributos.exception.FormaCorrecaoException;
import br.com.ralronex.tributos.exception.ParametrosParcelamentoException;
import br.com.ralronex.tributos.repository.parcelamento.AtualizacaoMonetariaItemRepository;
import br.com.ralronex.tributos.repository.parcelamento.LoteParcelamentoReajusteItemRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoException;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.Month;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionAspectSupport;

@RequiredArgsConstructor
@Service
@Slf4j
public class AtualizacaoMonetariaAnualService {

  private final DebitoParcelaTributoService debitoParcelaTributoService;

  private final DebitoObservacaoService debitoObservacaoService;

  private final LoteParcelamentoReajusteItemRepository loteParcelamentoReajusteItemRepository;

  private final AtualizacaoMonetariaItemRepository atualizacaoMonetariaItemRepository;
  private final DebitoTributoService debitoTributoService;

  private final ContextService contextService;

  /**
   * Grouping key for observations: a debt identified without its tax code, so all taxes of one
   * debt collapse into a single entry.
   */
  record ChaveDebito(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral, Long divida, Long subDivida) {}

  /**
   * REQUIRES_NEW gives each call its own transaction, so the rollback-only flag set in the catch
   * discards only this agreement's writes. The outcome is written onto the returned item, which
   * this method does not save.
   */
  @Transactional(propagation = Propagation.REQUIRES_NEW)
  public LoteParcelamentoReajusteItem atualizaMonetariamenteParcelamanto(LoteParcelamentoReajusteItem item, Long idAtualizacaoMonetaria, List<DividaTributoEspelhoDTO> dividaTributoEspelhoDTOS) {
    try {
      LoteParcelamentoReajuste loteParcelamentoReajuste = item.getLoteParcelamentoReajuste();
      Parcelamento parcelamento = item.getParcelamento();

      log.info("Iniciando atualizacao monetaria do parcelamento {} - {}/{}", parcelamento.getId(), parcelamento.getNumeroContrato(), parcelamento.getAnoContrato());

      // Only open debts are loaded, filtered by the batch's correction form.
      List<DebitoParcelaTributo> debitoParcelaTributos = debitoParcelaTributoService.findDebitoParcelaTributoAbertoByParcelamento(parcelamento.getId(), loteParcelamentoReajuste.getFormaCorrecaoProcessar());

      // An agreement with no open debts ends in the catch below with ERROR status.
      if (debitoParcelaTributos.isEmpty()) {
        throw new DebitoParcelaTributoEmptyException(
            String.format("Nenhum débito parcela tributo em aberto foi encontrado para o parcelamento %d/%d",
                parcelamento.getNumeroContrato(), parcelamento.getAnoContrato())
        );
      }

      log.info("{} DebitoParcelaTributos encontrados", debitoParcelaTributos.size());

      BigDecimal valorIndiceValor;

      //Verificar valor percentual do reajuste
      if (Objects.nonNull(loteParcelamentoReajuste.getValorPercentualAjuste()) &&
        loteParcelamentoReajuste.getValorPercentualAjuste().signum() > 0) {
        // A positive batch percentage takes priority over the index. It is turned into a fraction
        // at four decimals, so 4.5 becomes 0.0450, while the raw percentage is what gets recorded
        // as applied.
        valorIndiceValor =
          loteParcelamentoReajuste.getValorPercentualAjuste().divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);
        item.setMensagem(String.format("Valor índice [%.4f]: Aplicado ao contrato de parcelamento %d/%d",
          loteParcelamentoReajuste.getValorPercentualAjuste(), parcelamento.getNumeroContrato(), parcelamento.getAnoContrato()));
        item.setValorPercentAplicado(loteParcelamentoReajuste.getValorPercentualAjuste());
      } else {
        // On the index route every item uses the value in force on January 1 of its year. A
        // missing parameter, correction form or index value raises an exception that ends in
        // ERROR.
        LocalDate data = LocalDate.of(item.getAno().intValue(), Month.JANUARY, 1);
        ParamParcelamento paramParcelamento = Optional
          .ofNullable(parcelamento.getParamParcelamento())
          .orElseThrow(() ->
            new ParametrosParcelamentoException(
              HttpStatus.NOT_FOUND,
              String.format("Não encontrato Parâmeto para o Parcelamento [Id: %d]", parcelamento.getId()))
          );
        FormaCorrecao formaCorrecao = Optional.ofNullable(paramParcelamento.getFormaCorrecao())
          .orElseThrow(() -> FormaCorrecaoException.notFound(parcelamento.getId()));
        IndiceComposto indiceComposto = CalculoCorrecaoUtils.getIndiceCompostoByData(formaCorrecao, data);
        IndiceCorrecao indiceCorrecao = indiceComposto.getIndiceCorrecao();
        ValorIndice valorIndice = Optional.ofNullable(indiceCorrecao.getValorIndiceByData(data)).orElseThrow(() -> CalculoCorrecaoException.valorIndiceNotDefined(data, indiceComposto.getIndiceCorrecao()));

        // A null index value counts as zero, which leaves the debts unchanged. Unlike the
        // percentage branch, the index value is used without dividing by 100.
        valorIndiceValor = Optional.ofNullable(valorIndice.getValor()).orElse(BigDecimal.ZERO);
        item.setMensagem(String.format("Forma de Correção [%s] - Índice de Correção [%s] - Valor índice [%09.4f]: Aplicado ao parcelamento [id: %d]",
          formaCorrecao.getDescricao(), indiceCorrecao.getDescricao(), valorIndiceValor, parcelamento.getId()));
        item.setValorPercentAplicado(valorIndiceValor);
      }

      // Example: a rate of 0.0450 gives a factor of 1.0450. A debt of 200.00 then becomes
      // 209.000000, with an increase of 9.000000, because multiply adds the scales and does not
      // round.
      final BigDecimal fatorAjustado = BigDecimal.ONE.add(valorIndiceValor);
      // Stops a second adjustment of the same contract for the same year and batch percentage. The
      // check runs after the message was set above, so on a repeat the catch replaces that message
      // with the exception text.
      final Boolean hasReajusteParaContrato = this.loteParcelamentoReajusteItemRepository
              .hasReajusteParaContrato(item.getParcelamento().getId(), loteParcelamentoReajuste.getValorPercentualAjuste(), item.getAno());
      if (Boolean.TRUE.equals(hasReajusteParaContrato)) {
        throw new EloValidationException(String.format("Parcelamento %d/%d já possui reajuste aplicado. Reajuste não será aplicado novamente.",
                parcelamento.getNumeroContrato(), parcelamento.getAnoContrato()));
      }

      // Debts with a null or non-positive value are skipped entirely: no adjustment, no mirror-tax
      // update and no audit item.
      debitoParcelaTributos.forEach(debito -> {
        BigDecimal valorDebito = debito.getValor();
        if (Objects.nonNull(valorDebito) && valorDebito.signum() > 0) {
          // Kept for the audit item, because the debt's value is replaced just below.
          BigDecimal valorOriginal = debito.getValor();
          BigDecimal valorAjustado = valorDebito.multiply(fatorAjustado);
          BigDecimal valorAjuste = valorDebito.multiply(valorIndiceValor);

          debito.setValor(valorAjustado);
          debito.setValorAtualizacao(valorAjuste);

          // The increase goes to the correction tax configured in the mirror list for this debt's
          // divida and tributo, taking the first match with a non-null correction. No match aborts
          // the whole agreement.
          String tributoCorrecaoEspelho = dividaTributoEspelhoDTOS.stream()
              .filter(dte ->
                  dte.getDivida().equals(debito.getDivida()) &&
                      dte.getTributo().equals(debito.getTributo()) &&
                      Objects.nonNull(dte.getCorrecao()))
              .map(DividaTributoEspelhoDTO::getCorrecao)
              .findFirst()
              .orElseThrow(() -> new EloValidationException(String.format(
                  "Não foi possível encontrar configuração de tributo para divida %d, tributo %s e exercicio %d",
                  debito.getDivida(), debito.getTributo(), contextService.getExercicioAtual())));

          // Same key as the debt, with the correction tax code in place of the debt's own tax.
          DebitoTributoId idDebitoTributo = DebitoTributoId
              .builder()
              .entidade(debito.getEntidade())
              .exercicio(debito.getExercicio())
              .tipoCadastro(debito.getTipoCadastro())
              .cadastroGeral(debito.getCadastroGeral())
              .divida(debito.getDivida())
              .subDivida(debito.getSubDivida())
              .tributo(tributoCorrecaoEspelho)
              .build();

          // Loads that tax entry or builds a new one, then adds the increase to its current value,
          // treating null as zero.
          DebitoTributo debitoTributo = resolveDebitoTributo(idDebitoTributo);
          debitoTributo.setValorTributo(
              Optional.ofNullable(debitoTributo.getValorTributo()).orElse(BigDecimal.ZERO).add(valorAjuste));
          debitoTributoService.save(debitoTributo, null);

          createItemReajuste(debito, idAtualizacaoMonetaria, valorOriginal);
        }
      });

      // Every fetched debt is saved together after the loop, including skipped ones that kept
      // their old values.
      debitoParcelaTributoService.saveAll(debitoParcelaTributos);

      // Collects the distinct debt keys among debts with a positive value after adjustment. Only
      // the keys are used afterwards; the summed increases are not passed on, so each key gets
      // exactly one observation.
      Map<ChaveDebito, BigDecimal> somaPorDebito =
          debitoParcelaTributos.stream()
              .filter(tributo -> Objects.nonNull(tributo.getValor()) && tributo.getValor().signum() > 0)
              .collect(
                  Collectors.groupingBy(
                      d -> new ChaveDebito(
                          d.getEntidade(),
                          d.getExercicio(),
                          d.getTipoCadastro(),
                          d.getCadastroGeral(),
                          d.getDivida(),
                          d.getSubDivida()
                      ),
                      Collectors.mapping(
                          DebitoParcelaTributo::getValorAtualizacao,
                          Collectors.reducing(BigDecimal.ZERO, BigDecimal::add)
                      )
                  )
              );

      somaPorDebito.forEach((chave, soma) -> adicionarObservacao(chave.entidade, chave.exercicio,
              chave.tipoCadastro, chave.cadastroGeral, chave.divida, chave.subDivida, item, idAtualizacaoMonetaria));

      // SUCCESS is set only when every step above completed without an exception.
      item.setSituacaoReajusteParcelamentoLote(SituacaoReajusteParcelamentoLoteItem.SUCCESS);
      log.info("Finalizado atualizacao monetaria do parcelamento {}", parcelamento.getId());
    } catch (Exception e) {
      log.error("Nao foi possivel finalizar a atualizacao monetária", e);
      // Because the exception is swallowed, this flag is what discards the agreement's writes. It
      // relies on the transaction opened by REQUIRES_NEW.
      TransactionAspectSupport.currentTransactionStatus().setRollbackOnly();
      item.setSituacaoReajusteParcelamentoLote(SituacaoReajusteParcelamentoLoteItem.ERROR);
      // The full exception class name plus its message replaces any earlier message on the item.
      item.setMensagem(e.getClass().getName() + ": " + e.getMessage());
    }

    return item;
  }


  /**
   * Writes one audit row per adjusted debt, keyed by the run id and the debt, holding the new
   * value, the original value and the increase.
   */
  private void createItemReajuste(DebitoParcelaTributo debitoParcelaTributo,
      Long idAtualizacaoMonetaria, BigDecimal valorOriginal) {

    AtualizacaoMonetariaItem item = new AtualizacaoMonetariaItem();
    item.setId(AtualizacaoMonetariaItemId.of(
        idAtualizacaoMonetaria, debitoParcelaTributo));

    item.setValor(debitoParcelaTributo.getValor());
    item.setValorOriginal(valorOriginal);
    item.setValorAtualizacao(debitoParcelaTributo.getValorAtualizacao());

    atualizacaoMonetariaItemRepository.save(item);
  }

  /**
   * The observation key leaves its last component null. The text pairs the run id with the item's
   * current message, so every key of one agreement gets the same text.
   */
  private void adicionarObservacao(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral, Long divida,
      Long subdivida, LoteParcelamentoReajusteItem item, Long idAtualizacaoMonetaria) {
    DebitoObservacao observacao = new DebitoObservacao();
    observacao.setId(DebitoObservacaoId.of(entidade, exercicio, tipoCadastro, cadastroGeral, divida, subdivida, null));
    observacao.setObservacao(
        String.format("Atualização monetária %d: %s", idAtualizacaoMonetaria, item.getMensagem())
    );
    debitoObservacaoService.save(observacao);
  }

  private DebitoTributo resolveDebitoTributo(DebitoTributoId idDebitoTributo) {
    return debitoTributoService.findById(idDebitoTributo)
        .orElseGet(() -> createDebitoTributo(idDebitoTributo));
  }

  /**
   * The new tax entry gets ordem 99 and no value. It is not saved here; the caller adds the
   * increase and saves it.
   */
  private DebitoTributo createDebitoTributo(DebitoTributoId idDebitoTributo) {
    DebitoTributo debitoTributo = new DebitoTributo();
    debitoTributo.setId(idDebitoTributo);
    debitoTributo.setOrdem(99L);

    log.trace("Criando debito tributo com a chave {}", idDebitoTributo.formatLog());
    return debitoTributo;
  }
}
