/*
 * Computes the correction, multa and juros owed on each debt item (an AcrescimoDTO), then its
 * discounts and honorário, writing every result back onto that same DTO. The list-based
 * calculaAcrescimos overloads load the shared configuration once into a
 * ListasNecessariasCalculaAcrescimoDTO. That configuration holds entity corrections, correction
 * formas, payment forms, monetary changes, holidays, general flags, the custom correction and the
 * blocking rule. Each element then goes through the per-item overload in this order: currency
 * conversion, monetary changes, correction, multa, juros, custom post-processing, rounding,
 * discounts and honorário. Correction, multa and juros can each use a composed base that includes
 * the others, so they call each other with the composition flag negated. The per-item
 * ParametroCalculoAcrescimoDTO is changed inside the correction loop and restored before that loop
 * returns, because the later multa and juros steps read it.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import br.com.ralronex.tributos.domain.BaseCorrecaoMonetaria;
import br.com.ralronex.tributos.domain.BaseJurosCorrecao;
import br.com.ralronex.tributos.domain.BaseMultaCorrecao;
import br.com.ralronex.tributos.domain.ConfigHonorario;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaFormaPagamentoTributo;
import br.com.ralronex.tributos.domain.EntidadeCorrecaoIndiceEnum;
import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.acrescimo.FormaCalculo;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.TipoCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoBaseDTO;
import br.com.ralronex.tributos.dto.acrescimo.CalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.acrescimo.DividaFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.acrescimo.EntidadeCorrecaoDTO;
import br.com.ralronex.tributos.dto.acrescimo.ParametroCalculoAcrescimoDTO;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DiaUtilService;
import br.com.ralronex.tributos.service.FeriadoService;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.MudancaMonetariaService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TributoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoException;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.custom.CustomCorrecao;
import br.com.ralronex.tributos.service.acrescimo.calculo.multa.CalculoMultaComum;
import br.com.ralronex.tributos.service.acrescimo.calculo.multa.CalculoMultaEspecialService;
import br.com.ralronex.tributos.service.honorarios.ConfigHonorarioService;
import br.com.ralronex.tributos.service.regrabloqueio.RegraBloqueio;
import br.com.ralronex.tributos.util.CalculoUtils;
import br.com.ralronex.tributos.util.CalculoValoresConstants;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.Month;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.hibernate.Hibernate;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.web.server.ResponseStatusException;

@Slf4j
@Service
@RequiredArgsConstructor
public class CalculoAcrescimoService {
  /**
   * Day number checked by verificaPagamentoNoPrimeiroDiaDoMesSelic; a payment date on day 1 keeps
   * the correction loop running for one more pass.
   */
  private static final Integer PRIMEIRO_DIA_DO_MES = 1;
  /**
   * Passed to getValorFinal on the fallback paths that return an amount already stored on the DTO,
   * so those amounts are clamped at zero but never rescaled.
   */
  private static final Boolean NAO_ARREDONDA = Boolean.FALSE;

  /**
   * Every percentage here is applied as value × percent / 100. Dividing by 100 always gives a
   * terminating decimal, so the unscaled BigDecimal.divide calls cannot throw and keep full
   * precision: 200 × 2.5 / 100 gives 5.0.
   */
  private static final BigDecimal DIVISOR_100 = BigDecimal.valueOf(100);

  /**
   * Single-payment form types. possuiDesconto and calculaValorDesconto grant discounts for them
   * without the business-day cutoff; podeCalcularAcrescimos keeps its own list with the same two
   * members and uses it to block additions.
   */
  private static final Set<TipoFormaPagamento> COTA_UNICA = EnumSet.of(TipoFormaPagamento.COTA_UNICA, TipoFormaPagamento.TRES_PARCELAS);

  /**
   * Calculation forms whose period correction is taken on the plain base value. Any other form has
   * the correction already summed added to its base, which compounds it inside the
   * calcularCorrecao loop.
   */
  private final List<FormaCalculo> formasCalculos = Arrays.asList(FormaCalculo.VALOR_ATUAL, FormaCalculo.ACUMULADO);
  private final CalculoAcrescimoParamatroService calculoAcrescimoParamatroService;
  private final CalculoMultaEspecialService calculoMultaEspecialService;
  private final DiaUtilService diaUtilService;
  private final MudancaMonetariaService mudancaMonetariaService;
  private final FormaPagamentoService formaPagamentoService;
  private final FormaCorrecaoService formaCorrecaoService;
  private final TributoService tributoService;
  private final ContextService contextService;
  private final FeriadoService feriadoService;
  private final ParametroGeralService parametroGeralService;
  /**
   * Used only by createNecessariasCalculaAcrescimoBatch for its fetch-join query.
   */
  private final EntityManager entityManager;
  private final ConfigHonorarioService configHonorarioService;
  /**
   * Injected implementations. getCustomCorrecao and getRegraBloqueio each pick the one that
   * accepts the principal entity's CNPJ and has the highest index.
   */
  private final List<CustomCorrecao> customCorrecoes;
  private final List<RegraBloqueio> regrasBloqueio;

  /**
   * Final step for computed amounts. A negative result becomes zero, so -3.20 returns 0. When
   * arredondaPorPartesNoCalculo is TRUE the value is rounded HALF_UP to QUANTIDADE_CASAS_DECIMAIS
   * places; FALSE or null leaves the scale as it is.
   */
  private BigDecimal getValorFinal(BigDecimal valor, Boolean arredondaPorPartesNoCalculo) {
    if (valor.compareTo(BigDecimal.ZERO) < 0)
      return BigDecimal.ZERO;

    return Boolean.TRUE.equals(arredondaPorPartesNoCalculo)
        ? valor.setScale(CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS, RoundingMode.HALF_UP)
        : valor;
  }

  /**
   * Builds the correction base when it is composed, following the entity's BaseCorrecaoMonetaria.
   * PRINCIPAL_MULTA adds calcularMulta, PRINCIPAL_JUROS adds calcularJuros and
   * PRINCIPAL_JUROS_MULTA adds both; any other setting returns the value unchanged.
   */
  private BigDecimal calculaBaseCompostaCorrecao(
      AcrescimoDTO dados,
      BigDecimal valorParaCalculo,
      Boolean calculaBaseComposta,
      ParametroCalculoAcrescimoDTO parametros,
      List<Feriado> feriados
  ) {
    if (parametros.getEntidadeCorrecao().getBaseCorrecaoMonetaria().equals(BaseCorrecaoMonetaria.PRINCIPAL_MULTA) ||
        parametros.getEntidadeCorrecao().getBaseCorrecaoMonetaria().equals(BaseCorrecaoMonetaria.PRINCIPAL_JUROS_MULTA)) {
      // The flag is passed negated, so a composing correction asks for multa and juros without
      // composition. calcularMulta then works on the plain original value instead of calling back
      // into this chain.
      valorParaCalculo = valorParaCalculo.add(calcularMulta(dados, !calculaBaseComposta, parametros, feriados));
    }

    if (parametros.getEntidadeCorrecao().getBaseCorrecaoMonetaria().equals(BaseCorrecaoMonetaria.PRINCIPAL_JUROS) ||
        parametros.getEntidadeCorrecao().getBaseCorrecaoMonetaria().equals(BaseCorrecaoMonetaria.PRINCIPAL_JUROS_MULTA)) {
      valorParaCalculo = valorParaCalculo.add(calcularJuros(dados, !calculaBaseComposta, parametros, feriados));
    }
    return valorParaCalculo;
  }

  /**
   * Moves the correction loop's base date to the start of the next index period. The only caller
   * passes the index it has just stored as lastIndiceComposto, so both arguments are the same
   * object. Under the usual equals contract, the date therefore advances unless that index has
   * sobreporPeriodo set.
   */
  private LocalDate atualizaDataBaseCalculo(
      IndiceComposto lastIndiceComposto,
      IndiceComposto indiceComposto,
      LocalDate dataBaseCalculo,
      LocalDate dataPagamento,
      FormaCorrecao entidadeFormaCorrecao
  ) {
    if (isNull(lastIndiceComposto)
        || indiceComposto.equals(lastIndiceComposto) && !indiceComposto.getSobreporPeriodo()) {
      // DIARIO adds one day and ANUAL one year. A period no case matches leaves the date
      // unchanged; the loop then throws unless VARIACAO or VALOR_ATUAL moves the date afterwards.
      switch (indiceComposto.getIndiceCorrecao().getPeriodoCorrecao()) {
        case DIARIO:
          return dataBaseCalculo.plusDays(1);
        case MENSAL:
          // When the entity's own forma uses INDICE_MENSAL_INCOMPLETO, it wins over the index's
          // forma: 2023-03-15 becomes 2023-04-01.
          if (nonNull(entidadeFormaCorrecao) && TipoCorrecao.INDICE_MENSAL_INCOMPLETO.equals(entidadeFormaCorrecao.getTipoCorrecao())) {
            return dataBaseCalculo.plusMonths(1).withDayOfMonth(1);
          }
          // Otherwise the index's replacement forma, or its own forma, decides.
          // INDICE_MENSAL_INCOMPLETO jumps to day 1 of the next month, INDICE_MENSAL_ACUMULADO
          // asks CalculoCorrecaoUtils with FALSE, and anything else adds one calendar month, which
          // LocalDate clamps (2023-01-31 becomes 2023-02-28).
          FormaCorrecao formaCorrecao = Optional.ofNullable(indiceComposto.getNovaFormaCorrecao()).orElse(indiceComposto.getFormaCorrecao());
          return TipoCorrecao.INDICE_MENSAL_INCOMPLETO.equals(formaCorrecao.getTipoCorrecao())
              ? dataBaseCalculo.plusMonths(1).withDayOfMonth(1)
              : TipoCorrecao.INDICE_MENSAL_ACUMULADO.equals(formaCorrecao.getTipoCorrecao())
                  ? CalculoCorrecaoUtils.getDataBaseIndiceMensal(dataBaseCalculo, dataPagamento, FALSE)
                  : dataBaseCalculo.plusMonths(1);
        case ANUAL:
          return dataBaseCalculo.plusYears(1);
      }
    }
    return dataBaseCalculo;
  }

  /**
   * True when the index in force on dataPagamento, as found by
   * CalculoCorrecaoUtils.getIndiceCompostoByData, calculates by VALOR_ATUAL.
   */
  private boolean isIndiceCompostoEqualToValorAtual(FormaCorrecao formaCorrecao, LocalDate dataPagamento) {
    IndiceComposto indiceComposto = CalculoCorrecaoUtils.getIndiceCompostoByData(formaCorrecao, dataPagamento);
    return FormaCalculo.VALOR_ATUAL.equals(indiceComposto.getIndiceCorrecao().getFormaCalculo());
  }

  private boolean isFormaCorrecaoEqualToDataLancamento(FormaCorrecao formaCorrecao) {
    return TipoCorrecao.DATA_LANCAMENTO.equals(formaCorrecao.getTipoCorrecao());
  }

  private boolean formaCorrecaoHasIntervaloMesesEqualToZero(FormaCorrecao formaCorrecao) {
    return formaCorrecao.getMeses() == 0;
  }

  /**
   * Lets the correction loop start although the base date already equals the payment date. All of
   * these must hold: a DATA_LANCAMENTO forma, a zero months interval, the
   * isCalculaAcrescimoIndiceCorrecaoValorAtual flag, a VALOR_ATUAL index on the payment date, and
   * equal dates. It is consulted only before the first pass.
   */
  private boolean calculaAcrescimoDebitoIndiceCorrecaoEqualToValorAtualAndTipoCorrecaoEqualToDataLancamento(
      LocalDate dataBaseCalculo,
      LocalDate dataPagamento,
      ParametroCalculoAcrescimoDTO parametroCalculoAcrescimo
  ) {
    return isFormaCorrecaoEqualToDataLancamento(parametroCalculoAcrescimo.getFormaCorrecao())
        && formaCorrecaoHasIntervaloMesesEqualToZero(parametroCalculoAcrescimo.getFormaCorrecao())
        && parametroCalculoAcrescimo.isCalculaAcrescimoIndiceCorrecaoValorAtual()
        && isIndiceCompostoEqualToValorAtual(parametroCalculoAcrescimo.getFormaCorrecao(), dataPagamento)
        && dataBaseCalculo.isEqual(dataPagamento);
  }

  /**
   * When the index names an entidadeCorrecaoSequencia, replaces the current entity correction with
   * the entry in getAllEntidadeCorrecao that has the item's exercise, the item's entity and that
   * sequence. The first match wins, and no match keeps the current entry. calcularCorrecao puts
   * the original entry back before it returns.
   */
  private void atualizarEntidadeCorrecao(AcrescimoDTO dados, ParametroCalculoAcrescimoDTO parametros, IndiceComposto indiceComposto) {
    if (nonNull(indiceComposto.getEntidadeCorrecaoSequencia())) {
      // Copied to an effectively final local so the lambda below can capture it.
      final var finalIndiceComposto = indiceComposto;
      final var novaEntidadeCorrecao = parametros.getAllEntidadeCorrecao().stream()
          .filter(dto -> dto.getExercicio().equals(dados.getExercicio())
              && dto.getEntidade().equals(dados.getEntidade())
              && dto.getSequencia().equals(finalIndiceComposto.getEntidadeCorrecaoSequencia()))
          .findFirst().orElse(null);
      if (nonNull(novaEntidadeCorrecao)) {
        parametros.setEntidadeCorrecao(novaEntidadeCorrecao);
      }
    }
  }

  /**
   * True only for an INDICE_MENSAL_INCOMPLETO forma when the base date has reached a payment date
   * that falls on day 1, for example both 2023-05-01. The loop then does one more pass instead of
   * stopping at equal dates.
   */
  private Boolean verificaPagamentoNoPrimeiroDiaDoMesSelic(
      LocalDate dataBaseCalculo,
      LocalDate dataPagamento,
      TipoCorrecao tipoCorrecao
  ) {
    return TipoCorrecao.INDICE_MENSAL_INCOMPLETO.equals(tipoCorrecao) &&
        dataBaseCalculo.equals(dataPagamento) &&
        dataPagamento.getDayOfMonth() == PRIMEIRO_DIA_DO_MES;
  }

  /**
   * Computes the item's correction by walking from a start date to the payment date one index
   * period at a time, summing each period's amount. utilizaCorrecaoEspecial switches to the
   * entity's correcaoEspecial forma, applied on a base that already includes the regular
   * correction. entidadeCorrecaoIndice tells the loop whether it serves juros, so it can stop when
   * a switched entity does not apply juros. With calculaBaseComposta it also writes the composed
   * base into dados.valor.
   */
  private BigDecimal calcularCorrecao(
      AcrescimoDTO dados,
      Boolean calculaBaseComposta,
      ParametroCalculoAcrescimoDTO parametros,
      List<Feriado> feriados,
      boolean utilizaCorrecaoEspecial,
      EntidadeCorrecaoIndiceEnum entidadeCorrecaoIndice
  ) {
    FormaCorrecao formaCorrecao = utilizaCorrecaoEspecial
        ? parametros.getEntidadeCorrecao().getCorrecaoEspecial()
        : parametros.getFormaCorrecao();
    // Saved so every return after the loop can restore the forma and entity that the loop replaces
    // in parametros; multa and juros read parametros after this call.
    FormaCorrecao formaCorrecaoInicial = parametros.getFormaCorrecao();
    EntidadeCorrecaoDTO entidadeCorrecaoInicial = parametros.getEntidadeCorrecao();
    // Correction applies only when the entity's correction index covers the item's SituacaoLegal
    // and the item either has no tributo or its tributo has incideCorrecao set. Otherwise the
    // correction already on dados is returned.
    if (parametros.getEntidadeCorrecao().getEntidadeCorrecaoIndiceCorrecao().incideNaSituacao(dados.getSituacaoLegal())
        && (!nonNull(dados.getTributo()) || parametros.getTributo().getIncideCorrecao())) {
      // Under DATA_VENCIMENTO, an item that is not yet due at the reference date gets no new
      // correction.
      if (TipoCorrecao.DATA_VENCIMENTO.equals(formaCorrecao.getTipoCorrecao())
          && dados.getDataVencimento().isAfter(dados.getDataReferencia())) {
        return getValorFinal(dados.getValorCorrecao(), NAO_ARREDONDA);
      }

      // Special correction is taken over the original value plus the regular correction already
      // stored on dados. calculaAcrescimos therefore has to set valorCorrecao before calcularJuros
      // reaches calculaJurosCorrecaoEspecial.
      BigDecimal valorParaCalculo = utilizaCorrecaoEspecial
          ? dados.getValorOriginal().add(dados.getValorCorrecao())
          : dados.getValorOriginal();
      // A composed base adds multa and/or juros, and is also written to dados.valor, which later
      // steps read as the item's principal.
      if (calculaBaseComposta) {
        valorParaCalculo = calculaBaseCompostaCorrecao(dados, valorParaCalculo, calculaBaseComposta, parametros, feriados);
        dados.setValor(valorParaCalculo);
      }

      // With composition, the sum starts from the correction already on dados; without it, the sum
      // starts from zero.
      BigDecimal valorRetorno = calculaBaseComposta ? dados.getValorCorrecao() : BigDecimal.ZERO;

      // The start date comes from the custom correction's processDataCalculo. It uses the index's
      // replacement forma when the index in force at the reference date has one.
      IndiceComposto indiceComposto = CalculoCorrecaoUtils.getIndiceCompostoByData(formaCorrecao, dados.getDataReferencia());
      LocalDate dataBaseCalculo = getDataCorrecao(
          dados,
          nonNull(indiceComposto.getNovaFormaCorrecao()) ? indiceComposto.getNovaFormaCorrecao() : parametros.getFormaCorrecao(),
          parametros.getCustomCorrecao(),
          parametros.getEntidadeCorrecao().getMesJuros(),
          feriados);

      // For INDICE_MENSAL_INCOMPLETO, when the item's divida is registered on the entity, the
      // first period starts next month: 2023-03-15 becomes 2023-04-01.
      if (TipoCorrecao.INDICE_MENSAL_INCOMPLETO.equals(parametros.getFormaCorrecao().getTipoCorrecao())
          && parametros.getEntidadeCorrecao().possuiDividaCadastrada(dados.getDivida().getDivida())) {
        dataBaseCalculo = dataBaseCalculo.plusMonths(1).with(TemporalAdjusters.firstDayOfMonth());
      }

      // dataBaseCalculoInicial marks the first pass for the alternative monthly date check; the
      // loop's end date comes from CalculoCorrecaoUtils.novaDataPagamento.
      final LocalDate dataBaseCalculoInicial = dataBaseCalculo;
      LocalDate dataPagamento = CalculoCorrecaoUtils.novaDataPagamento(
          formaCorrecao, dataBaseCalculo, dados.getDataVencimento(), dados.getDataReferencia(), parametros.getCustomCorrecao());

      IndiceComposto lastIndiceComposto = null;
      // The loop is entered when the start is before the end date, or in either of the equal-date
      // cases covered by the two helpers. The second helper is not checked again at the end of a
      // pass.
      boolean calculaCorrecao = dataBaseCalculo.isBefore(dataPagamento) ||
          verificaPagamentoNoPrimeiroDiaDoMesSelic(dataBaseCalculo, dataPagamento, parametros.getFormaCorrecao().getTipoCorrecao()) ||
          calculaAcrescimoDebitoIndiceCorrecaoEqualToValorAtualAndTipoCorrecaoEqualToDataLancamento(dataBaseCalculo, dataPagamento, parametros);
      TipoCorrecao tipoCorrecaoEfetivo;
      while (calculaCorrecao) {
        final LocalDate dataBaseCalculoAnterior = dataBaseCalculo;
        // Each pass takes the index in force at the current base date. A replacement forma found
        // there stays in effect for the rest of the loop and is written to parametros.
        indiceComposto = CalculoCorrecaoUtils.getIndiceCompostoByData(formaCorrecao, dataBaseCalculo);
        if (nonNull(indiceComposto.getNovaFormaCorrecao())) {
          formaCorrecao = indiceComposto.getNovaFormaCorrecao();
          parametros.setFormaCorrecao(formaCorrecao);
        }
        atualizarEntidadeCorrecao(dados, parametros, indiceComposto);
        // When serving juros, if the entity switched in above does not apply juros to this
        // SituacaoLegal, the loop stops with what it has summed so far, restoring parametros
        // first.
        if (EntidadeCorrecaoIndiceEnum.JUROS.equals(entidadeCorrecaoIndice) &&
            !parametros.getEntidadeCorrecao().getEntidadeCorrecaoIndiceJuros().incideNaSituacao(dados.getSituacaoLegal())) {
          parametros.setFormaCorrecao(formaCorrecaoInicial);
          parametros.setEntidadeCorrecao(entidadeCorrecaoInicial);
          break;
        }

        // On the first pass only, an index that uses the alternative monthly date moves the base
        // date. If that reaches the end date, no period is left, and the loop stops without adding
        // a period.
        if (dataBaseCalculoInicial.equals(dataBaseCalculo) && indiceComposto.utilizaDataAlternativaIndiceMensal()) {
          dataBaseCalculo = CalculoCorrecaoUtils.getDataBaseIndiceMensal(dataBaseCalculo, dataPagamento, TRUE);
          if (dataBaseCalculo.equals(dataPagamento)) {
            parametros.setFormaCorrecao(formaCorrecaoInicial);
            parametros.setEntidadeCorrecao(entidadeCorrecaoInicial);
            break;
          }
        }
        FormaCalculo formaCalculo = indiceComposto.getIndiceCorrecao().getFormaCalculo();
        // The index value is looked up using the previous pass's index, and only then is
        // lastIndiceComposto advanced. The ignorarIndiceCorrecaoNaoLocalizado flag on dados is
        // passed on to the lookup.
        ValorIndice valorIndiceCorrecao = CalculoCorrecaoUtils.getValorIndice(
            formaCorrecao, lastIndiceComposto, indiceComposto, dataBaseCalculo, dados.getIgnorarIndiceCorrecaoNaoLocalizado());
        lastIndiceComposto = indiceComposto;

        // Adds this period's amount from the form's CalculoCorrecao. For a form outside
        // formasCalculos the base grows by the amount summed so far: with base 1000 and 50 already
        // summed, the period is computed on 1050. VALOR_ATUAL and ACUMULADO keep 1000.
        valorRetorno = valorRetorno.add(formaCalculo.getCalculoCorrecao().calculoValorCorrecao(
            valorParaCalculo.add(!formasCalculos.contains(formaCalculo) ? valorRetorno : BigDecimal.ZERO),
            dataBaseCalculo,
            dataPagamento,
            indiceComposto,
            valorIndiceCorrecao,
            parametros.getCorrecoesMonetarias()));

        // Advances the base date, with the entity's forma as an override; see
        // atualizaDataBaseCalculo.
        dataBaseCalculo = atualizaDataBaseCalculo(lastIndiceComposto, indiceComposto, dataBaseCalculo, dataPagamento, parametros.getEntidadeCorrecao().getFormaCorrecao());
        // VARIACAO and VALOR_ATUAL jump to the day after the index's dataFinal, whatever the call
        // above returned, so one pass covers the whole index span.
        if (FormaCalculo.VARIACAO.equals(formaCalculo) || FormaCalculo.VALOR_ATUAL.equals(formaCalculo)) {
          dataBaseCalculo = indiceComposto.getDataFinal().plusDays(1);
        }

        // Prevents an endless loop: if the date did not move forward and is still before the end
        // date, CalculoCorrecaoException.periodoSemAvanco is thrown.
        if (!dataBaseCalculo.isAfter(dataBaseCalculoAnterior) && dataBaseCalculo.isBefore(dataPagamento)) {
          throw CalculoCorrecaoException.periodoSemAvanco(indiceComposto, dataBaseCalculo);
        }
        // The type used for the day-1 check on the next pass is INDICE_MENSAL_INCOMPLETO when the
        // current forma has it. Otherwise it is the entity forma's type, falling back to the
        // current forma's type.
        tipoCorrecaoEfetivo = TipoCorrecao.INDICE_MENSAL_INCOMPLETO.equals(formaCorrecao.getTipoCorrecao())
            ? formaCorrecao.getTipoCorrecao()
            : Optional.ofNullable(parametros.getEntidadeCorrecao().getFormaCorrecao())
                  .map(FormaCorrecao::getTipoCorrecao)
                  .orElse(formaCorrecao.getTipoCorrecao());
        calculaCorrecao = dataBaseCalculo.isBefore(dataPagamento) ||
            verificaPagamentoNoPrimeiroDiaDoMesSelic(dataBaseCalculo, dataPagamento, tipoCorrecaoEfetivo);
      }
      // With composition and a forma whose getAgregaAoValorDoPrincipal is set, the correction is
      // folded into dados.valor and zero is returned, so it is not reported separately.
      if (calculaBaseComposta && formaCorrecao.getAgregaAoValorDoPrincipal()) {
        dados.setValor(dados.getValor().add(getValorFinal(valorRetorno, parametros.getEntidadeCorrecao().getArredondaPorPartesNoCalculo())));
        parametros.setFormaCorrecao(formaCorrecaoInicial);
        parametros.setEntidadeCorrecao(entidadeCorrecaoInicial);
        return BigDecimal.ZERO;
      }
      // Restores parametros, then returns the sum through getValorFinal, using the restored
      // entity's rounding flag.
      parametros.setFormaCorrecao(formaCorrecaoInicial);
      parametros.setEntidadeCorrecao(entidadeCorrecaoInicial);
      return getValorFinal(valorRetorno, parametros.getEntidadeCorrecao().getArredondaPorPartesNoCalculo());
    }
    // Correction does not apply, so the existing value is returned, clamped at zero.
    return getValorFinal(dados.getValorCorrecao(), NAO_ARREDONDA);
  }

  /**
   * Delegates to the custom correction, which owns the start-date rule; it receives the entity's
   * mesJuros as TipoJuros, along with the holidays.
   */
  private LocalDate getDataCorrecao(AcrescimoDTO dados, FormaCorrecao formaCorrecao, CustomCorrecao customCorrecao, TipoJuros tipoJuros, List<Feriado> feriados) {
    return customCorrecao.processDataCalculo(dados, formaCorrecao, tipoJuros, feriados);
  }

  /**
   * Builds the juros base following the entity's BaseJurosCorrecao. PRINCIPAL_CORRECAO adds the
   * correction, PRINCIPAL_MULTA adds multa and PRINCIPAL_CORRECAO_MULTA adds both; the flag is
   * negated as in the other composed bases.
   */
  private BigDecimal calculaBaseCompostaJuros(CalculaAcrescimoDTO calculaAcrescimoDTO, BigDecimal valorParaCalculo) {
    ParametroCalculoAcrescimoDTO parametros = calculaAcrescimoDTO.getParametros();
    List<Feriado> feriados = calculaAcrescimoDTO.getFeriados();
    AcrescimoDTO dados = calculaAcrescimoDTO.getDados();

    if (parametros.getEntidadeCorrecao().getBaseJuros().equals(BaseJurosCorrecao.PRINCIPAL_CORRECAO) ||
        parametros.getEntidadeCorrecao().getBaseJuros().equals(BaseJurosCorrecao.PRINCIPAL_CORRECAO_MULTA)) {
      // The correction is requested with the JUROS marker, so its loop stops if a switched entity
      // does not apply juros; it is never the special correction here.
      valorParaCalculo = valorParaCalculo.add(calcularCorrecao(
          dados, !calculaAcrescimoDTO.getCalculaBaseComposta(), parametros, feriados, Boolean.FALSE, EntidadeCorrecaoIndiceEnum.JUROS));
    }
    if (parametros.getEntidadeCorrecao().getBaseJuros().equals(BaseJurosCorrecao.PRINCIPAL_MULTA) ||
        parametros.getEntidadeCorrecao().getBaseJuros().equals(BaseJurosCorrecao.PRINCIPAL_CORRECAO_MULTA)) {
      valorParaCalculo = valorParaCalculo.add(calcularMulta(dados, !calculaAcrescimoDTO.getCalculaBaseComposta(), parametros, feriados));
    }
    return valorParaCalculo;
  }

  /**
   * Chooses one juros strategy, in this order. First, keep the existing value
   * (shouldUseJurosValorFinal). Next, split by exercise years when that is enabled and mesJuros is
   * not APOS_VENCIMENTO. Next, juros plus special correction when the entity uses it. Otherwise,
   * one span from the due date to the reference date.
   */
  protected BigDecimal calcularJuros(AcrescimoDTO dados, Boolean calculaBaseComposta, ParametroCalculoAcrescimoDTO parametros, List<Feriado> feriados) {
    CalculaAcrescimoDTO calculaAcrescimoDTO = CalculaAcrescimoDTO.builder()
        .dados(dados)
        .feriados(feriados)
        .calculaBaseComposta(calculaBaseComposta)
        .parametros(parametros)
        .build();

    // Throws IllegalArgumentException through Spring's Assert if the entity lacks mesJuros or
    // juroMora; the juros formulas below read both.
    validateEntidadeCorrecaoParaCalculoDeJuros(parametros.getEntidadeCorrecao());
    BigDecimal juros;
    if (shouldUseJurosValorFinal(dados, parametros, calculaAcrescimoDTO)) {
      juros = getValorFinal(dados.getValorJuros(), NAO_ARREDONDA);
    } else if (parametros.isUsaCalculoJurosPorExercicio() && !parametros.getEntidadeCorrecao().getMesJuros().equals(TipoJuros.APOS_VENCIMENTO)) {
      juros = calculaJurosPorExercicio(calculaAcrescimoDTO);
    } else if (parametros.getEntidadeCorrecao().utilizaCorrecaoEspecial()) {
      juros = calculaJurosCorrecaoEspecial(calculaAcrescimoDTO);
    } else {
      juros = calculaJurosExercicioAtual(calculaAcrescimoDTO);
    }
    return juros;
  }

  private boolean shouldUseJurosValorFinal(AcrescimoDTO dados, ParametroCalculoAcrescimoDTO parametros, CalculaAcrescimoDTO calculaAcrescimoDTO) {
    // UNICO_NA_PARCELA with an INDICE_MENSAL_ACUMULADO forma is recalculated, even on or before
    // the due date.
    if (TipoJuros.UNICO_NA_PARCELA.equals(parametros.getEntidadeCorrecao().getMesJuros()) &&
        TipoCorrecao.INDICE_MENSAL_ACUMULADO.equals(parametros.getFormaCorrecao().getTipoCorrecao())) {
      return FALSE;
    }

    // Otherwise juros keep the value already on dados in three cases: the reference date is on or
    // before the due date, the juros index does not cover the SituacaoLegal, or the item's tributo
    // has incideJuros off.
    return !dados.getDataReferencia().isAfter(dados.getDataVencimento())
        || !parametros.getEntidadeCorrecao().getEntidadeCorrecaoIndiceJuros().incideNaSituacao(dados.getSituacaoLegal())
        || (nonNull(dados.getTributo()) && !calculaAcrescimoDTO.getParametros().getTributo().getIncideJuros());
  }

  /**
   * Adds the special correction to the regular single-span juros. The correction is computed
   * without composition and with the JUROS marker, so it is reported inside juros.
   */
  private BigDecimal calculaJurosCorrecaoEspecial(CalculaAcrescimoDTO calculaAcrescimoDTO) {
    AcrescimoDTO dados = calculaAcrescimoDTO.getDados();
    ParametroCalculoAcrescimoDTO parametros = calculaAcrescimoDTO.getParametros();
    List<Feriado> feriados = calculaAcrescimoDTO.getFeriados();

    BigDecimal correcaoEspecial = calcularCorrecao(dados, Boolean.FALSE, parametros, feriados, Boolean.TRUE, EntidadeCorrecaoIndiceEnum.JUROS);
    BigDecimal juros = calculaJurosExercicioAtual(calculaAcrescimoDTO);
    return juros.add(correcaoEspecial);
  }


  /**
   * Builds the multa base following BaseMultaCorrecao. PRINCIPAL_CORRECAO adds the correction,
   * PRINCIPAL_JUROS adds juros and PRINCIPAL_CORRECAO_JUROS adds both.
   */
  private BigDecimal calculaBaseCompostaMulta(
      AcrescimoDTO dados,
      BigDecimal valorParaCalculo,
      Boolean calculaBaseComposta,
      ParametroCalculoAcrescimoDTO parametros,
      List<Feriado> feriados
  ) {
    if (parametros.getEntidadeCorrecao().getBaseMulta().equals(BaseMultaCorrecao.PRINCIPAL_CORRECAO) ||
        parametros.getEntidadeCorrecao().getBaseMulta().equals(BaseMultaCorrecao.PRINCIPAL_CORRECAO_JUROS)) {
      valorParaCalculo = valorParaCalculo.add(calcularCorrecao(
          dados, !calculaBaseComposta, parametros, feriados, Boolean.FALSE, EntidadeCorrecaoIndiceEnum.MULTA));

    }
    if (parametros.getEntidadeCorrecao().getBaseMulta().equals(BaseMultaCorrecao.PRINCIPAL_JUROS) ||
        parametros.getEntidadeCorrecao().getBaseMulta().equals(BaseMultaCorrecao.PRINCIPAL_CORRECAO_JUROS)) {
      valorParaCalculo = valorParaCalculo.add(calcularJuros(dados, !calculaBaseComposta, parametros, feriados));
    }
    return valorParaCalculo;
  }

  /**
   * Computes multa as a percentage of its base. The percentage depends on days late, counted by
   * DiaUtilService using the entity's multaDias setting and the holidays.
   */
  private BigDecimal calcularMulta(AcrescimoDTO dados, Boolean calculaBaseComposta, ParametroCalculoAcrescimoDTO parametros, List<Feriado> feriados) {
    // Multa applies only when the entity's multa index covers the SituacaoLegal and either there
    // is no tributo or the tributo has incideMulta set; otherwise the stored multa is returned.
    if (parametros.getEntidadeCorrecao().getEntidadeCorrecaoIndiceMulta().incideNaSituacao(dados.getSituacaoLegal())
        && (!nonNull(dados.getTributo()) || parametros.getTributo().getIncideMulta())) {
      LocalDate dataVencimento = dados.getDataVencimento();

      BigDecimal valorParaCalculo = dados.getValorOriginal();
      if (calculaBaseComposta) {
        // With composition, if the index in force at the reference date switches to an
        // INDICE_MENSAL_INCOMPLETO forma, days late are counted from the original due date, the
        // one before verificaDataVencimento moved it to a business day. The result of this
        // three-argument lookup is null-checked.
        IndiceComposto indiceComposto = CalculoCorrecaoUtils.getIndiceCompostoByData(parametros.getFormaCorrecao(), dados.getDataReferencia(), true);

        if (nonNull(indiceComposto)
            && nonNull(indiceComposto.getNovaFormaCorrecao())
            && TipoCorrecao.INDICE_MENSAL_INCOMPLETO.equals(indiceComposto.getNovaFormaCorrecao().getTipoCorrecao())) {
          dataVencimento = dados.getDataVencimentoOriginal();
        }

        valorParaCalculo = calculaBaseCompostaMulta(dados, valorParaCalculo, calculaBaseComposta, parametros, feriados);
      }


      Long diasAtraso = diaUtilService.countDiasAtraso(dataVencimento, dados.getDataReferencia(), parametros.getEntidadeCorrecao().getMultaDias(), feriados);
      // Zero or negative days late keeps the multa already on dados.
      if (diasAtraso <= 0) {
        return getValorFinal(dados.getValorMulta(), NAO_ARREDONDA);
      }

      // The common percentage depends on the days late, isDividaAtivaOrJuizo, whether the item is
      // parcelado, and its divida ativa date.
      final var percentualMultaComum = CalculoMultaComum.calculaValorMulta(
          parametros.getEntidadeCorrecao().getCorrecaoMulta(),
          diasAtraso,
          dados.getSituacaoLegal().isDividaAtivaOrJuizo(),
          dados.getParcelado(),
          dados.getDataDividaAtiva()
      );

      BigDecimal percentualMulta = percentualMultaComum;

      // Unless sobreporMulta is set, the special percentage is added. It counts from the due date
      // on dados, not from the local dataVencimento chosen above.
      if (!parametros.getEntidadeCorrecao().getSobreporMulta()) {
        final var percentualMultaEspecial = calculoMultaEspecialService.calculaValorMultaEspecial(
            parametros.getEntidadeCorrecao().getCorrecaoMultaEspecial(),
            dados.getDataVencimento(), dados.getDataReferencia(),
            parametros.getEntidadeCorrecao().getMultaDias(),
            feriados);
        percentualMulta = percentualMultaComum.add(percentualMultaEspecial);
      }

      // Example: a base of 500 with 2 plus 0.5 percent gives 500 × 2.5 / 100 = 12.5.
      final BigDecimal valorRetorno = valorParaCalculo
          .multiply(percentualMulta)
          .divide(DIVISOR_100);

      return getValorFinal(valorRetorno, parametros.getEntidadeCorrecao().getArredondaPorPartesNoCalculo());
    }
    return getValorFinal(dados.getValorMulta(), NAO_ARREDONDA);
  }

  /**
   * Public lookup that rejects a missing entity or exercise with HTTP 400 before delegating to
   * CalculoAcrescimoParamatroService.
   */
  public EntidadeCorrecaoDTO getEntidadeCorrecao(Long entidade, Long exercicio, Optional<Long> divida) {
    if (isNull(entidade) || isNull(exercicio)) {
      throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível realizar o cálculo pois não foram informados os dados da entidade e do exercício.");
    }
    return calculoAcrescimoParamatroService.getEntidadeCorrecao(entidade, exercicio, divida);
  }

  public List<EntidadeCorrecaoDTO> getAllEntidadesCorrecoes(Long entidade) {
    return calculoAcrescimoParamatroService.getAllEntidadesCorrecoes(entidade);
  }

  /**
   * Gate for correction, multa and juros. The forma's type must be DATA_CORRECAO, DATA_LANCAMENTO,
   * INDICE_MENSAL_ACUMULADO or INDICE_MENSAL_INCOMPLETO, or DATA_VENCIMENTO with the reference
   * after the due date. The payment form must not be COTA_UNICA or TRES_PARCELAS. Items that fail
   * the gate still get discounts and honorário.
   */
  private Boolean podeCalcularAcrescimos(AcrescimoDTO dados, ParametroCalculoAcrescimoDTO parametros) {
    TipoCorrecao tipoCorrecaoAtual = parametros.getFormaCorrecao().getTipoCorrecao();
    TipoFormaPagamento tipoFormaPagamentoAtual = parametros.getFormaPagamento().getTipoFormaPagamento();
    List<TipoCorrecao> tipoCorrecoesPermitidos = Arrays.asList(
        TipoCorrecao.DATA_CORRECAO,
        TipoCorrecao.DATA_LANCAMENTO,
        TipoCorrecao.INDICE_MENSAL_ACUMULADO,
        TipoCorrecao.INDICE_MENSAL_INCOMPLETO
    );
    List<TipoFormaPagamento> tipoFormaPagamentoNaoPermitidos = Arrays.asList(
        TipoFormaPagamento.COTA_UNICA,
        TipoFormaPagamento.TRES_PARCELAS
    );
    boolean isTipoCorrecaoPorDataVencimento = TipoCorrecao.DATA_VENCIMENTO.equals(tipoCorrecaoAtual);
    boolean isDataReferenciaDepoisDoVencimento = dados.getDataReferencia().isAfter(dados.getDataVencimento());
    boolean isCalculoTipoCorrecaoPorDataVencimento = isTipoCorrecaoPorDataVencimento && isDataReferenciaDepoisDoVencimento;
    boolean isTipoCorrecaoPermitido = tipoCorrecoesPermitidos.contains(tipoCorrecaoAtual);
    boolean isTipoFormaPagamentoPermitido = !tipoFormaPagamentoNaoPermitidos.contains(tipoFormaPagamentoAtual);

    return (isCalculoTipoCorrecaoPorDataVencimento || isTipoCorrecaoPermitido) && isTipoFormaPagamentoPermitido;
  }

  /**
   * When the due date is not a business day and the reference date lies between it and the next
   * business day, inclusive, the due date moves to that business day and the original is kept.
   * Example: due on a Saturday with the next business day a Monday; a Monday reference moves the
   * due date, so there are no days late, while a Tuesday reference leaves it.
   */
  private void verificaDataVencimento(AcrescimoDTO dados, List<Feriado> feriados) {
    if (!diaUtilService.diaUtil(dados.getDataVencimento(), feriados)) {
      LocalDate proximoDiaUtil = diaUtilService.diaUtilProximo(dados.getDataVencimento(), feriados);

      if (nonNull(proximoDiaUtil) &&
          !dados.getDataVencimento().isAfter(dados.getDataReferencia()) &&
          !dados.getDataReferencia().isAfter(proximoDiaUtil)) {
        dados.setDataVencimentoOriginal(dados.getDataVencimento());
        dados.setDataVencimento(proximoDiaUtil);
      }
    }
  }

  /**
   * When the boleto due date is not a business day and the reference date is exactly the next
   * business day, the reference is set back to the boleto date, so paying on that business day
   * counts as paying on time.
   */
  private void verificaDataPagamento(AcrescimoDTO dados, List<Feriado> feriados) {
    if (nonNull(dados.getDataVencimentoBoleto()) && !diaUtilService.diaUtil(dados.getDataVencimentoBoleto(), feriados)) {
      LocalDate proximoDiaUtil = diaUtilService.diaUtilProximo(dados.getDataVencimentoBoleto(), feriados);

      if (nonNull(proximoDiaUtil) && proximoDiaUtil.isEqual(dados.getDataReferencia())) {
        dados.setDataReferencia(dados.getDataVencimentoBoleto());
      }
    }
  }

  /**
   * Finds the payment-form tributo row whose tributo code equals the item's, ignoring case.
   * Returns null when there is no DividaFormaPagamento or no match.
   */
  private DividaFormaPagamentoTributo getDividaFormaPagamentoTributo(AcrescimoDTO dados, ParametroCalculoAcrescimoDTO parametros) {
    if (nonNull(parametros.getDividaFormaPagamento())) {
      return parametros.getDividaFormaPagamento().getFormasPagamentoTributo().stream()
          .filter(tributo -> tributo.getId().getTributo().compareToIgnoreCase(dados.getTributo()) == 0)
          .findFirst()
          .orElse(null);
    }
    return null;
  }

  /**
   * Operator precedence groups this as follows. A DividaFormaPagamento must exist, and then either
   * a single-payment form has its vencimento on or after the reference date (or
   * aplicaDescontoCotaUnica is TRUE), or any other form has proximoDiaUtil on or after the
   * reference date.
   */
  private Boolean possuiDesconto(AcrescimoDTO dados, ParametroCalculoAcrescimoDTO parametros, LocalDate proximoDiaUtil) {
    return nonNull(parametros.getDividaFormaPagamento()) &&
        (COTA_UNICA.contains(parametros.getFormaPagamento().getTipoFormaPagamento()) &&
            ((parametros.getDividaFormaPagamento().getVencimento().compareTo(dados.getDataReferencia()) >= 0) || (TRUE.equals(dados.getAplicaDescontoCotaUnica())))
            || (!COTA_UNICA.contains(parametros.getFormaPagamento().getTipoFormaPagamento()) &&
            (proximoDiaUtil.compareTo(dados.getDataReferencia()) >= 0)));
  }

  /**
   * Fills the discount fields of dados in three stages, each adding to the last. First,
   * installment percentages from dados when valorParaPagamento is TRUE. Second, percentages from
   * the tributo row of the DividaFormaPagamento. Third, the divida's per-day discount.
   */
  private void calculaValorDesconto(AcrescimoDTO dados, ParametroCalculoAcrescimoDTO parametros, List<Feriado> feriados, RegraBloqueio regraBloqueio,
                                    Map<String, Divida> cacheDividas) {
    // The cutoff is the due date itself when it is a business day, otherwise the next business
    // day.
    LocalDate proximoDiaUtil = diaUtilService.diaUtil(dados.getDataVencimento(), feriados) ? dados.getDataVencimento() : diaUtilService.diaUtilProximo(dados.getDataVencimento(), feriados);
    if (TRUE.equals(dados.getValorParaPagamento())) {
      // Installment percentages apply up to that cutoff, or at any date for single-payment forms.
      boolean calculaDesconto = !dados.getDataReferencia().isAfter(proximoDiaUtil) || COTA_UNICA.contains(parametros.getFormaPagamento().getTipoFormaPagamento());
      if(calculaDesconto){
        // Each amount is dados.valor × percent / 100, rounded by CalculoUtils.arredonda. The
        // multa, juros and juros financiamento percentages apply only when the item's
        // classificacaoTributo matches.
        if (dados.getDescontoParcelamento().compareTo(BigDecimal.ZERO) > 0) {
          dados.setValorDescontoPrincipal(CalculoUtils.arredonda(dados.getValor().multiply(dados.getDescontoParcelamento()).divide(DIVISOR_100)));
          // When the blocking rule refuses the principal discount for this divida and tributo, the
          // method returns at once and skips all later stages; the principal discount just set is
          // kept.
          if (TRUE.equals(regraBloqueio.bloqueiaDesconto(dados.getDivida().getDivida(), dados.getTributo()))) {
            return;
          }
        }
        if (ClassificacaoTributo.MULTA.getValue().equals(dados.getClassificacaoTributo()) && dados.getDescontoMultaParcelamento().compareTo(BigDecimal.ZERO) > 0) {
          dados.setValorDescontoMulta(CalculoUtils.arredonda(dados.getValor().multiply(dados.getDescontoMultaParcelamento()).divide(DIVISOR_100)));
        }
        if (ClassificacaoTributo.JUROS.getValue().equals(dados.getClassificacaoTributo()) && dados.getDescontoJurosParcelamento().compareTo(BigDecimal.ZERO) > 0) {
          dados.setValorDescontoJuros(CalculoUtils.arredonda(dados.getValor().multiply(dados.getDescontoJurosParcelamento()).divide(DIVISOR_100)));
        }
        if (ClassificacaoTributo.JUROS_FINANCIAMENTO.getValue().equals(dados.getClassificacaoTributo()) && dados.getDescontoJurosFinanParcelamento().compareTo(BigDecimal.ZERO) > 0) {
          dados.setValorDescontoJurosFinan(CalculoUtils.arredonda(dados.getValor().multiply(dados.getDescontoJurosFinanParcelamento()).divide(DIVISOR_100)));
        }
      }
    }
    DividaFormaPagamentoTributo dividaFormaPagamentoTributo = getDividaFormaPagamentoTributo(dados, parametros);
    // The second stage needs a tributo row that has a discount and a payment form id above zero.
    // Its amounts are added to those the first stage set.
    if (nonNull(dividaFormaPagamentoTributo) &&
        dividaFormaPagamentoTributo.possuiDesconto() &&
        parametros.getFormaPagamento().getId().compareTo(0L) > 0) {
      // The principal discount also needs possuiDesconto, and, for an item whose parcelado is not
      // FALSE, an ignoraDescontoPrincipalParcelamento of FALSE.
      if (deveAplicarDescontoPrincipal(dados, parametros, proximoDiaUtil, dividaFormaPagamentoTributo.getIgnoraDescontoPrincipalParcelamento())) {
        dados.setValorDescontoPrincipal(dados.getValorDescontoPrincipal()
            .add(CalculoUtils.arredonda((dados.getValor().multiply(dividaFormaPagamentoTributo.getDesconto()).divide(DIVISOR_100)))));
      }
      // Juros, multa and correction discounts are each taken on their own computed amount: juros
      // of 40 with 25 percent adds 10.
      if (dividaFormaPagamentoTributo.getDescontoJuros().compareTo(BigDecimal.ZERO) > 0) {
        dados.setValorDescontoJuros(dados.getValorDescontoJuros()
            .add(CalculoUtils.arredonda((dados.getValorJuros().multiply(dividaFormaPagamentoTributo.getDescontoJuros()).divide(DIVISOR_100)))));
      }
      if (dividaFormaPagamentoTributo.getDescontoMulta().compareTo(BigDecimal.ZERO) > 0) {
        dados.setValorDescontoMulta(dados.getValorDescontoMulta()
            .add(CalculoUtils.arredonda((dados.getValorMulta().multiply(dividaFormaPagamentoTributo.getDescontoMulta()).divide(DIVISOR_100)))));
      }
      if (dividaFormaPagamentoTributo.getDescontoCorrecao().compareTo(BigDecimal.ZERO) > 0) {
        dados.setValorDescontoCorrecao(dados.getValorDescontoCorrecao()
            .add(CalculoUtils.arredonda((dados.getValorCorrecao().multiply(dividaFormaPagamentoTributo.getDescontoCorrecao()).divide(DIVISOR_100)))));
      }
    }
    // Reached in every case except the blocking-rule return above.
    calculaDividaDescontoPorDia(dados, cacheDividas);
  }

  /**
   * Adds a per-day percentage from the divida's descontosPorDia to all four discount fields, each
   * taken over its own amount.
   */
  private void calculaDividaDescontoPorDia(AcrescimoDTO dados, Map<String, Divida> cacheDividas) {
    // The cache key is entity-exercise-divida. computeIfAbsent stores nothing when the loader
    // returns null, so a missing divida is looked up again for every item.
    final var key = String.format("%d-%d-%d", dados.getEntidade(), dados.getExercicio(), dados.getDivida().getDivida());
    final var divida = cacheDividas.computeIfAbsent(key, k ->
        calculoAcrescimoParamatroService.getDivida(dados.getEntidade(), dados.getExercicio(), dados.getDivida().getDivida()));
    if (divida != null && !divida.getDescontosPorDia().isEmpty()) {
      final var novoPercentualDesconto = getPercentualDescontoPorDia(divida, dados.getDataLancamento());
      if (novoPercentualDesconto.compareTo(BigDecimal.ZERO) > 0) {
        dados.setValorDescontoPrincipal(dados.getValorDescontoPrincipal()
            .add(CalculoUtils.arredonda(dados.getValor().multiply(novoPercentualDesconto).divide(DIVISOR_100))));
        dados.setValorDescontoJuros(dados.getValorDescontoJuros()
            .add(CalculoUtils.arredonda(dados.getValorJuros().multiply(novoPercentualDesconto).divide(DIVISOR_100))));
        dados.setValorDescontoMulta(dados.getValorDescontoMulta()
            .add(CalculoUtils.arredonda(dados.getValorMulta().multiply(novoPercentualDesconto).divide(DIVISOR_100))));
        dados.setValorDescontoCorrecao(dados.getValorDescontoCorrecao()
            .add(CalculoUtils.arredonda(dados.getValorCorrecao().multiply(novoPercentualDesconto).divide(DIVISOR_100))));
      }
    }
  }

  private BigDecimal getPercentualDescontoPorDia(Divida divida, LocalDate dataLancamento) {
    // Days are counted from dataLancamento to LocalDate.now(), the system date, not the
    // calculation's reference date. Divida.getPercentualDescontoPorDia maps that count to a
    // percentage.
    final var diasAposOLancamento = DateUtils.daysBetween(dataLancamento, LocalDate.now());
    return divida.getPercentualDescontoPorDia(diasAposOLancamento);
  }

  private boolean deveAplicarDescontoPrincipal(AcrescimoDTO dados, ParametroCalculoAcrescimoDTO parametros, LocalDate proximoDiaUtil,
                                               Boolean isIgnoraDescontoPrincipalParcelamento) {
    return (possuiDesconto(dados, parametros, proximoDiaUtil) &&
        (FALSE.equals(dados.getParcelado()) || FALSE.equals(isIgnoraDescontoPrincipalParcelamento)));
  }

  @Transactional(readOnly = true)
  public AcrescimoDTO calculaAcrescimos(
      AcrescimoDTO dados,
      List<EntidadeCorrecaoDTO> entidadeCorrecaoDTOS,
      List<FormaCorrecao> formaCorrecoes,
      List<FormaPagamento> formaPagamentos,
      List<MudancaMonetaria> mudancasMonetarias,
      List<Feriado> feriados,
      Map<String, Tributo> cacheTributos,
      Map<String, DividaFormaPagamentoDTO> cacheDividaFormaPagamentos,
      Map<String, Divida> cacheDividas,
      boolean usaCalculoJurosPorExercicio,
      boolean calculaAcrescimoIndiceCorrecaoValorAtual,
      boolean jurosFixoSelicMesmoMes,
      boolean naoUtilizaJurosParcelaUm,
      ConfigHonorario configHonorario,
      CustomCorrecao customCorrecao,
      RegraBloqueio regraBloqueio
  ) {
    if (!isNull(dados.getTipoSituacaoParcela()) && !dados.getTipoSituacaoParcela().isAberto()) {
      return dados;
    }
    // parametros is built fresh for every item, so the forma and entity swaps inside
    // calcularCorrecao cannot carry over from one item to the next.
    ParametroCalculoAcrescimoDTO parametros = getParamsCalculoCorrecao(dados, entidadeCorrecaoDTOS, formaCorrecoes, formaPagamentos, mudancasMonetarias, usaCalculoJurosPorExercicio, calculaAcrescimoIndiceCorrecaoValorAtual, jurosFixoSelicMesmoMes, naoUtilizaJurosParcelaUm);
    parametros.setCustomCorrecao(customCorrecao);

    // Currency conversion uses the launch and due dates, and runs before the monetary changes.
    if (parametros.getFormaCorrecao().getConverteMoeda()) {
      dados.setValor(CalculoCorrecaoUtils.converteMoeda(dados.getValor(), dados.getDataLancamento(), dados.getDataVencimento(), parametros.getFormaCorrecao()));
      log.trace("Converteu moeda");
    }

    // Each monetary change is applied, in list order, to the value left by the previous one.
    if (!isNull(parametros.getCorrecoesMonetarias())) {
      parametros.getCorrecoesMonetarias().forEach(mudancaMonetaria -> {
        final var valorAnterior = dados.getValor();

        final var valorCorrigido = CalculoCorrecaoUtils.aplicaCorrecaoMonetaria(
            mudancaMonetaria,
            valorAnterior,
            dados.getDataLancamento(),
            dados.getDataReferencia()
        );

        dados.setValor(valorCorrigido);

        log.trace("Calculou Correcao monetaria {}. Valor anterior: {}, valorCorrigido: {}", mudancaMonetaria.getId(), valorAnterior, valorCorrigido);
      });
    }

    // The value after these conversions becomes valorOriginal, the plain base for correction,
    // multa and juros. The due date is saved so it can be restored after the business-day shift.
    dados.setValorOriginal(dados.getValor());
    dados.setDataVencimentoOriginal(dados.getDataVencimento());

    if (podeCalcularAcrescimos(dados, parametros)) {
      // The tributo, cached by entity-exercise-tributo, is loaded only for items that pass the
      // gate; the incidence checks read it.
      getParamsCalculoTributo(parametros, dados, cacheTributos);

      verificaDataVencimento(dados, feriados);
      log.trace("Verificou Data de vencimento ");

      verificaDataPagamento(dados, feriados);
      log.trace("Verificou Data de pagamento ");

      // Order matters here. Correction comes first because special correction and composed bases
      // read dados.valorCorrecao; then multa, then juros. Each fallback path returns the value
      // already on dados.
      dados.setValorCorrecao(calcularCorrecao(dados, TRUE, parametros, feriados, FALSE, EntidadeCorrecaoIndiceEnum.CORRECAO));
      log.trace("Calculou Correção");

      dados.setValorMulta(calcularMulta(dados, TRUE, parametros, feriados));
      log.trace("Calculou Multa");

      dados.setValorJuros(calcularJuros(dados, TRUE, parametros, feriados));
      log.trace("Calculou Juros");

      // A custom correction can post-process each of the three amounts and the principal, keyed by
      // the item's forma and launch date.
      if (nonNull(parametros.getCustomCorrecao())) {
        dados.setValorCorrecao(parametros.getCustomCorrecao().processValorCorrecaoAfterCalc(dados.getFormaCorrecao(), dados.getDataLancamento(), dados.getValorCorrecao()));
        dados.setValorMulta(parametros.getCustomCorrecao().processValorCorrecaoAfterCalc(dados.getFormaCorrecao(), dados.getDataLancamento(), dados.getValorMulta()));
        dados.setValorJuros(parametros.getCustomCorrecao().processValorCorrecaoAfterCalc(dados.getFormaCorrecao(), dados.getDataLancamento(), dados.getValorJuros()));
        dados.setValor(parametros.getCustomCorrecao().processValorCorrecaoAfterCalc(dados.getFormaCorrecao(), dados.getDataLancamento(), dados.getValor()));
      }

      // Final rounding to CalculoUtils' precision happens here, after any per-part rounding inside
      // the calculations.
      dados.setValorCorrecao(CalculoUtils.arredonda(dados.getValorCorrecao()));
      dados.setValorMulta(CalculoUtils.arredonda(dados.getValorMulta()));
      dados.setValorJuros(CalculoUtils.arredonda(dados.getValorJuros()));

      // With getAgregaAoJuros, a positive correction is moved into juros: a correction of 12.00
      // and juros of 30.00 become 0 and 42.00.
      if (parametros.getFormaCorrecao().getAgregaAoJuros() && dados.getValorCorrecao().compareTo(BigDecimal.ZERO) > 0) {
        dados.setValorJuros(dados.getValorJuros().add(dados.getValorCorrecao()));
        dados.setValorCorrecao(BigDecimal.ZERO);
        log.trace("Ativou a condição de agregar a correção ao valor dos juros");
      }

      dados.setValor(CalculoUtils.arredonda(dados.getValor()));
      log.trace("Arredondou valor");
      // Undoes the business-day shift from verificaDataVencimento, so the returned due date is the
      // stored one.
      dados.setDataVencimento(dados.getDataVencimentoOriginal());
    }

    // Discounts run whether or not the gate let additions be calculated. The DividaFormaPagamento
    // is loaded, and cached, only here.
    if(dados.getCalculaValorDesconto()){
      getParamsCalculoDividaFormaPagamento(parametros, dados, cacheDividaFormaPagamentos);
      calculaValorDesconto(dados, parametros, feriados, regraBloqueio, cacheDividas);
      log.trace("Calculou desconto");
    }

    // Honorário runs last because its base subtracts dados.getValorDesconto().
    if (deveCalcularHonorario(configHonorario, dados)) {
      dados.setValorHonorario(getValorHonorario(dados, configHonorario));
    }

    return dados;
  }

  /**
   * Honorário applies only when there is a config whose geraHonorarioPeticao is FALSE, the item's
   * parcelado is FALSE (null does not count as FALSE), and at least one percentage is positive.
   */
  public boolean deveCalcularHonorario(ConfigHonorario configHonorario, AcrescimoDTO dados) {
    return nonNull(configHonorario)
           && FALSE.equals(configHonorario.getGeraHonorarioPeticao())
           && FALSE.equals(dados.getParcelado())
           && (configHonorario.getPercentualAJ() > 0 || configHonorario.getPercentualDA() > 0);
  }

  /**
   * Returns valor × percentual / 100 at two decimals with HALF_EVEN: 1000.50 at 1.0 percent is
   * 10.005, which rounds to 10.00.
   */
  public BigDecimal calcularPorcentagem(BigDecimal valor, Double percentual) {
    return valor
        .multiply(BigDecimal.valueOf(percentual))
        .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN);
  }

  /**
   * The percentage comes from SituacaoLegal: JUIZO uses percentualAJ, DIVIDA_ATIVA uses
   * percentualDA, and any other situation gives zero. The base is the principal minus discount;
   * with calcularValorAcrescimosHono TRUE it is the principal plus juros, multa and correction,
   * minus discount.
   */
  private BigDecimal getValorHonorario(AcrescimoDTO dados, ConfigHonorario configHonorario) {
    Double percentual = 0.0;
    BigDecimal valorCalculo = dados.getValor().subtract(dados.getValorDesconto());
    if (dados.getSituacaoLegal().equals(SituacaoLegal.JUIZO)) {
      percentual = configHonorario.getPercentualAJ();
    }
    if (dados.getSituacaoLegal().equals(SituacaoLegal.DIVIDA_ATIVA)) {
      percentual = configHonorario.getPercentualDA();
    }
    if (TRUE.equals(configHonorario.getCalcularValorAcrescimosHono())) {
      valorCalculo = dados.getValor()
          .add(dados.getValorJuros())
          .add(dados.getValorMulta())
          .add(dados.getValorCorrecao())
          .subtract(dados.getValorDesconto());
    }
    if (percentual > 0.0) {
      return calcularPorcentagem(valorCalculo, percentual);
    } else {
      return BigDecimal.ZERO;
    }
  }

  /**
   * Batch over AcrescimoDTOs: loads the configuration once, calculates each element in place and
   * returns the same list. An empty list returns at once without loading anything.
   */
  @Transactional
  public List<AcrescimoDTO> calculaAcrescimos(List<AcrescimoDTO> dados) {
    if (dados.isEmpty()) {
      return dados;
    }

    final var listasNecessarias = createNecessariasCalculaAcrescimo();
    final var entidadesCorrecoes = listasNecessarias.getEntidadesCorrecoes();
    final var formasCorrecoes = listasNecessarias.getFormasCorrecoes();
    final var formasPagamentos = listasNecessarias.getFormasPagamentos();
    final var mudancasMonetarias = listasNecessarias.getMudancasMonetarias();
    final var feriados = listasNecessarias.getFeriados();
    final var cacheTributos = listasNecessarias.getCacheTributos();
    final var cacheDividaFormaPagamentos = listasNecessarias.getCacheDividaFormaPagamentos();
    final var usaCalculoJurosPorExercicio = Boolean.TRUE.equals(listasNecessarias.getUsaCalculoJurosPorExercicio());
    final var calculaAcrescimoIndiceCorrecaoValorAtual = Boolean.TRUE.equals(listasNecessarias.getEntidadeCalculaAcrescimoIndiceCorrecaoValorAtual());
    final var jurosFixoSelicMesmoMes = Boolean.TRUE.equals(listasNecessarias.getJurosFixoSelicMesmoMes());
    final var naoUtilizaJurosParcelaUm = Boolean.TRUE.equals(listasNecessarias.getNaoUtilizaJurosParcelaUm());
    final var configHonorario = listasNecessarias.getConfigHonorario();
    final var customCorrecao = listasNecessarias.getCustomCorrecao();
    final var regraBloqueio = listasNecessarias.getRegraBloqueio();

    // Every item shares the same caches from listasNecessarias, so tributos, payment-form rows and
    // dividas are fetched once per key.
    for (AcrescimoDTO dto : dados) {
      calculaAcrescimos(
          dto,
          entidadesCorrecoes,
          formasCorrecoes,
          formasPagamentos,
          mudancasMonetarias,
          feriados,
          cacheTributos,
          cacheDividaFormaPagamentos,
          listasNecessarias.getCacheDividas(),
          usaCalculoJurosPorExercicio,
          calculaAcrescimoIndiceCorrecaoValorAtual,
          jurosFixoSelicMesmoMes,
          naoUtilizaJurosParcelaUm,
          configHonorario,
          customCorrecao,
          regraBloqueio
      );
    }

    return dados;
  }

  /**
   * Uses the flag values held by the lists.
   */
  @Transactional
  public AcrescimoDTO calculaAcrescimos(AcrescimoDTO dto, Optional<ListasNecessariasCalculaAcrescimoDTO> lncaDTO) {
    return calculaAcrescimos(dto, lncaDTO, null, null, null);
  }

  /**
   * Non-null flag arguments override the matching values from the lists; the lists are created
   * when the Optional is empty.
   */
  @Transactional
  public AcrescimoDTO calculaAcrescimos(AcrescimoDTO dto, Optional<ListasNecessariasCalculaAcrescimoDTO> lncaDTO,
                                        Boolean usaCalculoJurosPorExercicio, Boolean calculaAcrescimoIndiceCorrecaoValorAtual, Boolean jurosFixoSelicMesmoMes) {
    final var listasNecessarias = lncaDTO.orElseGet(this::createNecessariasCalculaAcrescimo);
    final var naoUtilizaJurosParcelaUm = Boolean.TRUE.equals(listasNecessarias.getNaoUtilizaJurosParcelaUm());

    return calculaAcrescimos(
        dto,
        listasNecessarias.getEntidadesCorrecoes(),
        listasNecessarias.getFormasCorrecoes(),
        listasNecessarias.getFormasPagamentos(),
        listasNecessarias.getMudancasMonetarias(),
        listasNecessarias.getFeriados(),
        listasNecessarias.getCacheTributos(),
        listasNecessarias.getCacheDividaFormaPagamentos(),
        listasNecessarias.getCacheDividas(),
        (isNull(usaCalculoJurosPorExercicio)) ? listasNecessarias.getUsaCalculoJurosPorExercicio() : usaCalculoJurosPorExercicio,
        (isNull(calculaAcrescimoIndiceCorrecaoValorAtual)) ? listasNecessarias.getEntidadeCalculaAcrescimoIndiceCorrecaoValorAtual() : calculaAcrescimoIndiceCorrecaoValorAtual,
        (isNull(jurosFixoSelicMesmoMes)) ? listasNecessarias.getJurosFixoSelicMesmoMes() : jurosFixoSelicMesmoMes,
        naoUtilizaJurosParcelaUm,
        listasNecessarias.getConfigHonorario(),
        listasNecessarias.getCustomCorrecao(),
        listasNecessarias.getRegraBloqueio()
    );
  }

  /**
   * Uses the context's current date as the reference date.
   */
  public <T extends CalculaAcrescimoBaseDTO> List<T> calculaAcrescimos(List<T> params, Long formaPagamento, Boolean valorParaPagamento) {
    return calculaAcrescimos(params, formaPagamento, contextService.getDataAtual(), valorParaPagamento);
  }

  /**
   * Loads each configuration list itself, wraps them in a ListasNecessariasCalculaAcrescimoDTO and
   * delegates. A null dataReferencia is replaced with the context's current date.
   */
  @Transactional(readOnly = true)
  public <T extends CalculaAcrescimoBaseDTO> List<T> calculaAcrescimos(List<T> params, Long formaPagamento, LocalDate dataReferencia, Boolean valorParaPagamento) {
    if (params.isEmpty()) {
      return new ArrayList<>();
    }
    final var entidadesCorrecoes = getEntidadesCorrecoes(contextService.getEntidadePrincipalInfo().getId());
    log.trace("carregou entidade correção");
    final var formasCorrecoes = getFormasCorrecoes();
    log.trace("carregou forma correção");
    final var formasPagamentos = getFormasPagamento();
    log.trace("carregou forma pagamento");
    final var mudancasMonetarias = getMudancasMonetarias();
    log.trace("carregou mudança monetaria");
    final var feriados = getFeriados();
    log.trace("carregou feriados");
    final var configHonorario = getConfiguracaoHonorarioByExercicio(contextService.getExercicioAtual());
    log.trace("Carregou Honorários");
    final var usaCalculoJurosPorExercicio = usaCalculoJurosPorExercicio();
    log.trace("Carregou Parâmetro - usaCalculoJurosPorExercicio");
    final var calculaAcrescimoIndiceCorrecaoValorAtual = entidadeCalculaAcrescimoIndiceCorrecaoValorAtual();
    log.trace("Carregou Parâmetro - calculaAcrescimoIndiceCorrecaoValorAtual");
    final var jurosFixoSelicMesmoMes = jurosFixoSelicMesmoMes();
    log.trace("Carregou Parâmetro - jurosFixoSelicMesmoMes");
    final var customCorrecao = getCustomCorrecao();
    log.trace("Carregou Custom Correcao");
    final var regraBloqueio = getRegraBloqueio();
    log.trace("Carregou Regra Bloqueio");
    final var naoUtilizaJurosParcelaUm = naoUtilizaJurosParcelaUm();
    log.trace("Carregou Parâmetro - naoUtilizaJurosParcelaUm");

    final ListasNecessariasCalculaAcrescimoDTO dtos = new ListasNecessariasCalculaAcrescimoDTO(
        entidadesCorrecoes, formasCorrecoes, formasPagamentos, mudancasMonetarias,
        feriados, configHonorario, usaCalculoJurosPorExercicio, calculaAcrescimoIndiceCorrecaoValorAtual,
        jurosFixoSelicMesmoMes, customCorrecao, regraBloqueio, naoUtilizaJurosParcelaUm);

    return calculaAcrescimos(params, formaPagamento,
        Optional.ofNullable(dataReferencia).orElseGet(contextService::getDataAtual),
        dtos, valorParaPagamento);
  }

  /**
   * Converts each CalculaAcrescimoBaseDTO into an AcrescimoDTO for the given payment form,
   * reference date and valorParaPagamento, calculates it, and copies the results back onto the
   * input item. A null dto makes it load the configuration. Items come back in input order in a
   * new list.
   */
  @Transactional(readOnly = true)
  public <T extends CalculaAcrescimoBaseDTO> List<T> calculaAcrescimos(List<T> params, Long formaPagamento,
                                                                       LocalDate dataReferencia, ListasNecessariasCalculaAcrescimoDTO dto,
                                                                       Boolean valorParaPagamento) {
    if (params.isEmpty())
      return new ArrayList<>();

    final var parametrosAcrescimos = Optional.ofNullable(dto)
        .orElseGet(this::createNecessariasCalculaAcrescimo);

    final var useCalculoJurosPorExercicio = Boolean.TRUE.equals(parametrosAcrescimos.getUsaCalculoJurosPorExercicio());
    final var calculaAcrescimoIndiceCorrecaoValorAtual = Boolean.TRUE.equals(parametrosAcrescimos.getEntidadeCalculaAcrescimoIndiceCorrecaoValorAtual());
    final var jurosFixoSelicMesmoMes = Boolean.TRUE.equals(parametrosAcrescimos.getJurosFixoSelicMesmoMes());
    final var naoUtilizaJurosParcelaUm = Boolean.TRUE.equals(parametrosAcrescimos.getNaoUtilizaJurosParcelaUm());
    final var configHonorario = parametrosAcrescimos.getConfigHonorario();
    final var customCorrecao = parametrosAcrescimos.getCustomCorrecao();
    final var regraBloqueio = parametrosAcrescimos.getRegraBloqueio();
    // The counter only numbers the trace log lines.
    AtomicLong i = new AtomicLong(0);
    int total = params.size();

    return params
        .stream()
        .map(debito -> {
          log.trace("iniciou item numero {}/{}", i.get(), total);
          // Items whose situation is not open are returned unchanged, before any conversion.
          final TipoSituacaoParcela tipoSituacaoParcela = TipoSituacaoParcela.fromValue(debito.getTipoSituacaoParcela());
          if (!tipoSituacaoParcela.isAberto())
            return debito;

          final AcrescimoDTO valorAcrescimo = calculaAcrescimos(
              AcrescimoDTO.of(debito, formaPagamento, dataReferencia, valorParaPagamento),
              parametrosAcrescimos.getEntidadesCorrecoes(),
              parametrosAcrescimos.getFormasCorrecoes(),
              parametrosAcrescimos.getFormasPagamentos(),
              parametrosAcrescimos.getMudancasMonetarias(),
              parametrosAcrescimos.getFeriados(),
              parametrosAcrescimos.getCacheTributos(),
              parametrosAcrescimos.getCacheDividaFormaPagamentos(),
              parametrosAcrescimos.getCacheDividas(),
              useCalculoJurosPorExercicio,
              calculaAcrescimoIndiceCorrecaoValorAtual,
              jurosFixoSelicMesmoMes,
              naoUtilizaJurosParcelaUm,
              configHonorario,
              customCorrecao,
              regraBloqueio);

          // Only these result fields are copied back; the AcrescimoDTO itself is discarded
          // afterwards.
          debito.setValorPrincipal(valorAcrescimo.getValor());
          debito.setValorOriginalDebito(valorAcrescimo.getValorOriginal());
          debito.setValorJuros(valorAcrescimo.getValorJuros());
          debito.setValorMulta(valorAcrescimo.getValorMulta());
          debito.setValorCorrecao(valorAcrescimo.getValorCorrecao());
          debito.setValorDescontoPrincipal(valorAcrescimo.getValorDescontoPrincipal());
          debito.setValorDescontoJuros(valorAcrescimo.getValorDescontoJuros());
          debito.setValorDescontoMulta(valorAcrescimo.getValorDescontoMulta());
          debito.setValorDescontoCorrecao(valorAcrescimo.getValorDescontoCorrecao());
          debito.setValorDescontoJurosFinan(valorAcrescimo.getValorDescontoJurosFinan());
          debito.setValorHonorario(valorAcrescimo.getValorHonorario());

          log.trace("finalizou item {}/{}", i.getAndIncrement(), total);
          return debito;
        })
        .collect(Collectors.toList());
  }

  /**
   * Assembles the per-item parameters. They hold the entity correction matched by
   * filterEntidadeCorrecao and all entity corrections, kept for later switches. They also hold the
   * flags, the item's forma by id (falling back to the entity's forma), the payment form by id or
   * null, and the monetary changes.
   */
  private ParametroCalculoAcrescimoDTO getParamsCalculoCorrecao(
      AcrescimoDTO dados,
      List<EntidadeCorrecaoDTO> entidadeCorrecaoDTOS,
      List<FormaCorrecao> formaCorrecoes,
      List<FormaPagamento> formaPagamentos,
      List<MudancaMonetaria> mudancasMonetarias,
      boolean usaCalculoJurosPorExercicio,
      boolean entidadeCalculaAcrescimoIndiceCorrecaoValorAtual,
      boolean jurosFixoSelicMesmoMes,
      boolean naoUtilizaJurosParcelaUm
  ) {
    ParametroCalculoAcrescimoDTO parametros = new ParametroCalculoAcrescimoDTO();
    parametros.setEntidadeCorrecao(filterEntidadeCorrecao(dados.getExercicio(), dados.getEntidade(), dados.getDivida().getDivida(), entidadeCorrecaoDTOS));
    parametros.setAllEntidadeCorrecao(entidadeCorrecaoDTOS);
    parametros.setUsaCalculoJurosPorExercicio(usaCalculoJurosPorExercicio);
    parametros.setCalculaAcrescimoIndiceCorrecaoValorAtual(entidadeCalculaAcrescimoIndiceCorrecaoValorAtual);
    parametros.setJurosFixoSelicMesmoMes(jurosFixoSelicMesmoMes);
    parametros.setFormaCorrecao(
        formaCorrecoes.stream()
            .filter(formaCorrecao -> formaCorrecao.getId().equals(dados.getFormaCorrecao()))
            .findFirst()
            .orElse(Optional.ofNullable(parametros.getEntidadeCorrecao())
                .map(EntidadeCorrecaoDTO::getFormaCorrecao)
                .orElse(null)));

    log.trace("Carregou forma correção.");

    parametros.setFormaPagamento(
        formaPagamentos.stream()
            .filter(formaPagamento -> formaPagamento.getId().equals(dados.getFormaPagamento()))
            .findFirst()
            .orElse(null));

    log.trace("Carregou forma pagamento.");

    parametros.setCorrecoesMonetarias(mudancasMonetarias);

    log.trace("Carregou correções monetarias.");

    parametros.setNaoUtilizaJurosParcelaUm(naoUtilizaJurosParcelaUm);

    return parametros;
  }

  /**
   * Resolves the entity correction for an exercise, entity and divida. Exactly one entry listing
   * the divida wins, and more than one is an HTTP 500. When none lists it, the entry flagged
   * principal for that exercise and entity is used, and if there is none, an HTTP 404 is raised.
   */
  private EntidadeCorrecaoDTO filterEntidadeCorrecao(
      Long exercicio, Long entidade, Long divida, List<EntidadeCorrecaoDTO> entidadeCorrecaoDTOS
  ) {
    final var entidadeCorrecaoByEntidadeExercicioDivida = entidadeCorrecaoDTOS
        .stream()
        .filter(dto -> dto.getExercicio().equals(exercicio)
            && dto.getEntidade().equals(entidade)
            && dto.getEntidadeCorrecaoDivida().stream().anyMatch(d -> d.getId().getDivida().equals(divida)))
        .collect(Collectors.toList());

    if(entidadeCorrecaoByEntidadeExercicioDivida.size() > 1){
      throw new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR,
          String.format("Existe mais de uma entidade correção configurada para mesma guia. Entidade %d e Exercício %d e Divida %d ",
              entidade, exercicio, divida));
    }

    if (entidadeCorrecaoByEntidadeExercicioDivida.size() == 1){
      log.trace("Carregou entidade correção por exercicio, entidade e divida.");

      return entidadeCorrecaoByEntidadeExercicioDivida.stream()
          .findFirst()
          .orElse(null);
    }

    log.trace("Carregou entidade correção por exercicio, entidade e principal.");

    return entidadeCorrecaoDTOS.stream()
        .filter(dto -> dto.getExercicio().equals(exercicio) && dto.getEntidade().equals(entidade) && dto.getPrincipal())
        .findFirst()
        .orElseThrow(() -> mountEntidadeCorrecaoErrorMessage(entidade, exercicio, divida));
  }

  /**
   * Builds the 404 message, adding the divida sentence only when a divida id was given.
   */
  private ResponseStatusException mountEntidadeCorrecaoErrorMessage(Long idEntidade, Long exercicio, Long divida) {
    String mensagemErro = String.format("Não foi encontrado entidade de correção principal para o exercicio %d e entidade %d. ", exercicio, idEntidade);
    if (nonNull(divida)) {
      String mensagemErroDivida = String.format("Também não foi encontrado entidade de correção para a divida %d. ", divida);
      mensagemErro = mensagemErro.concat(mensagemErroDivida);
    }
    return new ResponseStatusException(HttpStatus.NOT_FOUND, mensagemErro);

  }

  private void getParamsCalculoTributo(
      ParametroCalculoAcrescimoDTO parametros,
      AcrescimoDTO dados,
      Map<String, Tributo> cacheTributo
  ) {
    // The cache key is entidade-exercicio-tributo. A loader that returns null leaves no entry, so
    // the lookup is tried again for the next item.
    final var key = String.format("%d-%d-%s", dados.getEntidade(), dados.getExercicio(), dados.getTributo());
    final Tributo tributo = cacheTributo.computeIfAbsent(key, k -> loadTributo(dados));
    parametros.setTributo(tributo);
    log.trace("Carregou tributo.");
  }

  private void getParamsCalculoDividaFormaPagamento(
      ParametroCalculoAcrescimoDTO parametros,
      AcrescimoDTO dados,
      Map<String, DividaFormaPagamentoDTO> cacheDividaFormaPagamentos
  ) {
    parametros.setDividaFormaPagamento(loadDividaFormaPagamento(dados, cacheDividaFormaPagamentos));
    log.trace("Carregou divida forma pagamento.");
  }

  /**
   * Entity corrections for the context's principal entity.
   */
  public List<EntidadeCorrecaoDTO> getEntidadesCorrecoes() {
    return getEntidadesCorrecoes(contextService.getEntidadePrincipalInfo().getId());
  }

  public List<EntidadeCorrecaoDTO> getEntidadeCorrecaoByMultiValueFilterExercicio() {
    return calculoAcrescimoParamatroService.getEntidadesCorrecaoByEntidade(contextService.getEntidadePrincipalInfo().getId());
  }

  private List<EntidadeCorrecaoDTO> getEntidadesCorrecoes(Long idEntidade) {
    return getAllEntidadesCorrecoes(idEntidade);
  }

  /**
   * Loads every list and general parameter the per-item calculation needs, each through its own
   * service, into one ListasNecessariasCalculaAcrescimoDTO, so a batch pays the loading cost once.
   */
  @Transactional
  public ListasNecessariasCalculaAcrescimoDTO createNecessariasCalculaAcrescimo() {
    log.trace("Criando ListasNecessariasCalculaAcrescimoDTO");

    final var entidadeCorrecaoDTOS = getEntidadesCorrecoes();
    log.trace("Carregou entidades correções");
    final var formaCorrecoes = getFormasCorrecoes();
    log.trace("Carregou formas de correções");
    final var formaPagamentos = getFormasPagamento();
    log.trace("Carregou formas de pagamentos");
    final var mudancaMonetarias = getMudancasMonetarias();
    log.trace("Carregou mudanças monetárias");
    final var feriados = getFeriados();
    log.trace("Carregou feriados");
    final var configHonorario = getConfiguracaoHonorarioByExercicio(contextService.getExercicioAtual());
    log.trace("Carregou Honorários");
    final var usaCalculoJurosPorExercicio = usaCalculoJurosPorExercicio();
    log.trace("Carregou Parâmetro - usaCalculoJurosPorExercicio");
    final var calculaAcrescimoIndiceCorrecaoValorAtual = entidadeCalculaAcrescimoIndiceCorrecaoValorAtual();
    log.trace("Carregou Parâmetro - calculaAcrescimoIndiceCorrecaoValorAtual");
    final var jurosFixoSelicMesmoMes = jurosFixoSelicMesmoMes();
    log.trace("Carregou Parâmetro - jurosFixoSelicMesmoMes");
    final var customCorrecao = getCustomCorrecao();
    log.trace("Carregou Custom Correcao");
    final var regraBloqueio = getRegraBloqueio();
    log.trace("Carregou Regra Bloqueio");
    final var naoUtilizaJurosParcelaUm = naoUtilizaJurosParcelaUm();
    log.trace("Carregou Parâmetro - naoUtilizaJurosParcelaUm");

    return new ListasNecessariasCalculaAcrescimoDTO(
        entidadeCorrecaoDTOS, formaCorrecoes, formaPagamentos, mudancaMonetarias, feriados,
        configHonorario, usaCalculoJurosPorExercicio, calculaAcrescimoIndiceCorrecaoValorAtual,
        jurosFixoSelicMesmoMes, customCorrecao, regraBloqueio, naoUtilizaJurosParcelaUm
    );
  }

  /**
   * The fetch join loads every forma with its indices (a forma without indices too), and initialize
   * forces each index and its values. The batch then never needs lazy loads per item.
   */
  @Transactional
  public ListasNecessariasCalculaAcrescimoDTO createNecessariasCalculaAcrescimoBatch() {
    // DISTINCT removes the repeated FormaCorrecao rows the fetch join yields once per index. The
    // other lists are loaded the same way as in createNecessariasCalculaAcrescimo.
    final var formaCorrecoes = entityManager.createQuery("SELECT DISTINCT f FROM FormaCorrecao f LEFT JOIN FETCH f.indices", FormaCorrecao.class).getResultList();
    formaCorrecoes.stream()
        .map(FormaCorrecao::getIndices)
        .flatMap(Collection::stream)
        .forEach(indiceFormaCorrecao -> {
          Hibernate.initialize(indiceFormaCorrecao.getId().getIndiceCorrecao());
          Hibernate.initialize(indiceFormaCorrecao.getId().getIndiceCorrecao().getValores());
        });

    return new ListasNecessariasCalculaAcrescimoDTO(
        getEntidadesCorrecoes(),
        formaCorrecoes,
        getFormasPagamento(),
        getMudancasMonetarias(),
        getFeriados(),
        getConfiguracaoHonorarioByExercicio(contextService.getExercicioAtual()),
        usaCalculoJurosPorExercicio(),
        entidadeCalculaAcrescimoIndiceCorrecaoValorAtual(),
        jurosFixoSelicMesmoMes(),
        getCustomCorrecao(),
        getRegraBloqueio(),
        naoUtilizaJurosParcelaUm()
    );
  }

  public List<FormaPagamento> getFormasPagamento() {
    return formaPagamentoService.findAll();
  }

  private DividaFormaPagamentoDTO loadDividaFormaPagamento(
      AcrescimoDTO dados,
      Map<String, DividaFormaPagamentoDTO> cacheDividaFormaPagamentos
  ) {
    // The cache key is entidade-exercicio-divida-formaPagamento; a miss loads the row through
    // CalculoAcrescimoParamatroService.
    final var key = String.format(
        "%d-%d-%d-%d",
        dados.getEntidade(),
        dados.getExercicio(),
        dados.getDivida().getDivida(),
        dados.getFormaPagamento());
    return cacheDividaFormaPagamentos.computeIfAbsent(key,
        k -> calculoAcrescimoParamatroService
            .getDividaFormaPagamento(
                dados.getEntidade(),
                dados.getExercicio(),
                dados.getDivida().getDivida(),
                dados.getFormaPagamento())
    );
  }

  public List<FormaCorrecao> getFormasCorrecoes() {
    return formaCorrecaoService.findByRsql(Optional.empty());
  }

  private Tributo loadTributo(AcrescimoDTO dados) {
    return tributoService.findByEntidadeAndExercicioAndTributo(dados.getEntidade(), dados.getExercicio(), dados.getTributo());
  }

  public List<MudancaMonetaria> getMudancasMonetarias() {
    return mudancaMonetariaService.findByRsql(Optional.empty());
  }

  public List<Feriado> getFeriados() {
    return feriadoService.findAllFeriados();
  }

  public ConfigHonorario getConfiguracaoHonorarioByExercicio(Long exercicio) {
    return configHonorarioService.findByExercicio(exercicio);
  }

  /**
   * Among the injected CustomCorrecao beans that accept the principal entity's CNPJ, returns the
   * one with the highest getIndex, or null when none accepts. calcularCorrecao calls its
   * processDataCalculo for every item it corrects.
   */
  public CustomCorrecao getCustomCorrecao() {
    return customCorrecoes.stream()
        .filter(service -> service.accept(contextService.getEntidadePrincipalWithCnpjInfo().getCnpj()))
        .max(Comparator.comparing(CustomCorrecao::getIndex))
        .orElse(null);
  }

  /**
   * Same selection for RegraBloqueio; calculaValorDesconto asks the chosen rule whether to block
   * the principal discount.
   */
  public RegraBloqueio getRegraBloqueio() {
    return regrasBloqueio.stream()
        .filter(service -> service.accept(contextService.getEntidadePrincipalWithCnpjInfo().getCnpj()))
        .max(Comparator.comparing(RegraBloqueio::getIndex))
        .orElse(null);
  }

  /**
   * Juros over one span, from the due date to the reference date, at the entity's own exercise.
   * The result is zero when the entity has a dataCorteJuros and the due date is after it.
   */
  private BigDecimal calculaJurosExercicioAtual(CalculaAcrescimoDTO calculaAcrescimoDTO) {
    final var dados = calculaAcrescimoDTO.getDados();
    final var entidadeCorrecaoAtual = calculaAcrescimoDTO.getParametros().getEntidadeCorrecao();
    final var naoUtilizaJurosParcelaUm = calculaAcrescimoDTO.getParametros().isNaoUtilizaJurosParcelaUm();

    final BigDecimal valorJurosAplicado = nonNull(entidadeCorrecaoAtual.getDataCorteJuros()) && dados.getDataVencimento().isAfter(entidadeCorrecaoAtual.getDataCorteJuros())
        ? BigDecimal.ZERO
        : calculateJuros(calculaAcrescimoDTO, dados.getDataVencimento(), dados.getDataReferencia(), entidadeCorrecaoAtual.getExercicio().intValue(), naoUtilizaJurosParcelaUm);

    return getValorFinal(valorJurosAplicado, entidadeCorrecaoAtual.getArredondaPorPartesNoCalculo());
  }

  /**
   * Splits the span into calendar years and sums calculateJuros for each year, so each year uses
   * the entity correction configured for that exercise.
   */
  private BigDecimal calculaJurosPorExercicio(CalculaAcrescimoDTO calculaAcrescimoDTO) {
    final var dados = calculaAcrescimoDTO.getDados();
    var total = BigDecimal.ZERO;
    final var entidadeCorrecaoPrincipal = calculaAcrescimoDTO.getParametros().getEntidadeCorrecao();
    final var naoUtilizaJurosParcelaUm = calculaAcrescimoDTO.getParametros().isNaoUtilizaJurosParcelaUm();

    // Example with MES_COMPLETO: due 2021-06-10 and reference 2023-03-05 give the spans 2021-06-10
    // to 2021-12-31, 2022-01-01 to 2022-12-31, and 2023-01-01 to 2023-03-05.
    for (int anoIterado = dados.getDataVencimento().getYear(); dados.getDataReferencia().getYear() >= anoIterado; anoIterado++) {
      final var dataInicial = mountDataInicialPorExercicio(anoIterado, dados.getDataVencimento(), entidadeCorrecaoPrincipal.getMesJuros());
      final var dataFinal = mountDataFinalPorExercicio(anoIterado, dados.getDataReferencia(), entidadeCorrecaoPrincipal.getMesJuros());
      total = total.add(calculateJuros(calculaAcrescimoDTO, dataInicial, dataFinal, anoIterado, naoUtilizaJurosParcelaUm));
    }

    // Under the conditions of deveAcrescentarMaisUmMesParaJuros, one extra span covers the
    // reference month: a reference in March 2023 adds 2023-03-01 to 2023-04-01.
    if (deveAcrescentarMaisUmMesParaJuros(dados.getDataReferencia(), dados, entidadeCorrecaoPrincipal)) {
      final var dataInicial = dados.getDataReferencia().with(TemporalAdjusters.firstDayOfMonth());
      final var dataFinal = dados.getDataReferencia().with(TemporalAdjusters.lastDayOfMonth()).plusDays(1);
      total = total.add(calculateJuros(calculaAcrescimoDTO, dataInicial, dataFinal, dados.getDataReferencia().getYear(), naoUtilizaJurosParcelaUm));
    }
    return getValorFinal(total, entidadeCorrecaoPrincipal.getArredondaPorPartesNoCalculo());
  }

  private boolean deveAcrescentarMaisUmMesParaJuros(LocalDate dataFinal, AcrescimoDTO dados, EntidadeCorrecaoDTO entidadeCorrecao) {
    // Reduces to "reference day is at least the due day": a due day of 15 and a reference day of
    // 20 give 15 + 20 = 35, which is at least 30.
    boolean isMaisUmMesDeJuros = (30 - dados.getDataVencimento().getDayOfMonth()) + dados.getDataReferencia().getDayOfMonth() >= 30;
    boolean isAnoVencimentoDiferenteDoAnoReferencia = dados.getDataVencimento().getYear() != dados.getDataReferencia().getYear();
    boolean isVencimentoDepoisDoDiaPrimeiro = dados.getDataVencimento().getDayOfMonth() > 1;
    boolean isTipoJurosMesCompleto = entidadeCorrecao.getMesJuros().equals(TipoJuros.MES_COMPLETO);
    // Holds at the only call, which passes the reference date itself.
    boolean isDataFinalIgualDataReferencia = dataFinal.equals(dados.getDataReferencia());

    return isMaisUmMesDeJuros && isAnoVencimentoDiferenteDoAnoReferencia && isVencimentoDepoisDoDiaPrimeiro &&
        isTipoJurosMesCompleto && isDataFinalIgualDataReferencia;
  }

  /**
   * Start of one year's span: the due date when the year is the due year.
   */
  private LocalDate mountDataInicialPorExercicio(int anoAtual, LocalDate dataVencimento, TipoJuros tipoJuros) {
    if (anoAtual == dataVencimento.getYear()) {
      return dataVencimento;
    } else if (Arrays.asList(TipoJuros.MES_CORRIDO, TipoJuros.MES_INCOMPLETO).contains(tipoJuros)) {
      //Quando o calculo juros por exercicio for por mes incompleto ou mes corrido, a data inicial da contagem por exercicio é em janeiro, no mesmo dia do vencimento
      return LocalDate.of(anoAtual, Month.JANUARY, dataVencimento.getDayOfMonth());
    } else {
      // Para os demais tipos de juros, o inicio da contagem por exercicio sempre será o primeiro dia do mes de janeiro
      return LocalDate.of(anoAtual, Month.JANUARY, 1);
    }
  }

  /**
   * End of one year's span: the reference date in its own year. Earlier years end on 31 December,
   * or on 1 January of the next year for PROXIMO_MES, or on 1 February of the next year for
   * MES_CORRIDO (31 December plus 32 days).
   */
  private LocalDate mountDataFinalPorExercicio(int anoAtual, LocalDate dataReferencia, TipoJuros tipoJuros) {
    if (anoAtual == dataReferencia.getYear()) {
      return dataReferencia;
    }

    LocalDate dataFinal = LocalDate.of(anoAtual, Month.DECEMBER, 31);

    if (TipoJuros.PROXIMO_MES.equals(tipoJuros)) {
      dataFinal = dataFinal.plusDays(1);
    } else if (TipoJuros.MES_CORRIDO.equals(tipoJuros)) {
      dataFinal = dataFinal.plusDays(32);
    }

    return dataFinal;
  }

  private void validateEntidadeCorrecaoParaCalculoDeJuros(final EntidadeCorrecaoDTO entidadeCorrecao) {
    Assert.notNull(entidadeCorrecao.getMesJuros(), String.format("Entidade correção sem mês juros configurado %s", entidadeCorrecao));
    Assert.notNull(entidadeCorrecao.getJuroMora(), String.format("Entidade correção sem juros mora configurado %s", entidadeCorrecao));
  }

  /**
   * Reuses filterEntidadeCorrecao with the iterated year, so a year without a matching or
   * principal entry raises the same 404.
   */
  private EntidadeCorrecaoDTO findEntidadeCorrecaoPorExercicio(AcrescimoDTO dados, int exercicio, List<EntidadeCorrecaoDTO> allEntidadeCorrecaoDTO) {
    return filterEntidadeCorrecao((long) exercicio, dados.getEntidade(), dados.getDivida().getDivida(), allEntidadeCorrecaoDTO);
  }

  /**
   * Converts the TipoJuros rate to a whole number through longValue, which drops any fraction: 2.7
   * becomes 2.
   */
  private BigDecimal getAliquotaVariavel(TipoJuros tipoJuros, LocalDate dataInicial, LocalDate dataFinal, Boolean parcelado, Boolean jurosFixoSelicMesmoMes) {
    return BigDecimal.valueOf(tipoJuros.getCalculoJuros().calculaAliquota(dataInicial, dataFinal, parcelado, jurosFixoSelicMesmoMes).longValue());
  }

  /**
   * Juros for one span is base × juroMora × rate / 100: 1000 × 1 × 3 / 100 = 30.
   */
  private BigDecimal calculateJuros(CalculaAcrescimoDTO calculaAcrescimoDTO, LocalDate dataInicial, LocalDate dataFinal, Integer exercicio, Boolean naoUtilizaJurosParcelaUm) {
    // The base is the original value, composed per BaseJurosCorrecao when deveCalcularBaseComposta
    // says so.
    final var valorComBaseComposta = getValorBaseCompostaJuros(calculaAcrescimoDTO.getDados().getValorOriginal(), calculaAcrescimoDTO);
    // The rate and the cut date come from the entity correction of the given exercise, not from
    // the item's current entity.
    final var entidadeCorrecaoAtual = findEntidadeCorrecaoPorExercicio(calculaAcrescimoDTO.getDados(), exercicio, calculaAcrescimoDTO.getParametros().getAllEntidadeCorrecao());
    // The span is cut at the earlier of dataCorteJuros and dataFinal, and abs below keeps the rate
    // non-negative.
    final var dataCorteJuros = nonNull(entidadeCorrecaoAtual.getDataCorteJuros())
        ? DateUtils.menorData(entidadeCorrecaoAtual.getDataCorteJuros(), dataFinal)
        : dataFinal;
    var aliquotaVariavel = getAliquotaVariavel(entidadeCorrecaoAtual.getMesJuros(), dataInicial, dataCorteJuros, calculaAcrescimoDTO.getDados().getParcelado(), calculaAcrescimoDTO.getParametros().isJurosFixoSelicMesmoMes()).abs();

    // For a divida registered on an entity whose index switches to INDICE_MENSAL_INCOMPLETO at the
    // reference date, the rate is replaced by DateUtils.monthsBetween over the span.
    final var indiceComposto = CalculoCorrecaoUtils.getIndiceCompostoByData(calculaAcrescimoDTO.getParametros().getFormaCorrecao(), calculaAcrescimoDTO.getDados().getDataReferencia(), true);
    if (nonNull(indiceComposto)
        && nonNull(indiceComposto.getNovaFormaCorrecao())
        && TipoCorrecao.INDICE_MENSAL_INCOMPLETO.equals(indiceComposto.getNovaFormaCorrecao().getTipoCorrecao())
        && entidadeCorrecaoAtual.possuiDividaCadastrada(calculaAcrescimoDTO.getDados().getDivida().getDivida())) {
      aliquotaVariavel = new BigDecimal(DateUtils.monthsBetween(dataInicial, dataCorteJuros));
    }

    // The first installment of a parcelado item gets zero juros while the span ends on or before
    // its due date, unless naoUtilizaJurosParcelaUm is TRUE.
    if (TRUE.equals(calculaAcrescimoDTO.getDados().getParcelado())
        && nonNull(calculaAcrescimoDTO.getDados().getDataPrimeiraParcela())
        && calculaAcrescimoDTO.getDados().getDataVencimento().equals(calculaAcrescimoDTO.getDados().getDataPrimeiraParcela())
        && !dataFinal.isAfter(calculaAcrescimoDTO.getDados().getDataPrimeiraParcela())
        && FALSE.equals(naoUtilizaJurosParcelaUm)) {
      aliquotaVariavel = BigDecimal.ZERO;
    }

    return valorComBaseComposta.multiply(entidadeCorrecaoAtual.getJuroMora()).multiply(aliquotaVariavel).divide(DIVISOR_100);
  }

  /**
   * Each of these readers returns one boolean general parameter from ParametroGeralService. They
   * run once per configuration load, and their values reach every item through the flags of the
   * per-item calculaAcrescimos.
   */
  private boolean usaCalculoJurosPorExercicio() {
    return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.ALIQUOTAJUROSPOREXERCICIO);
  }

  private boolean entidadeCalculaAcrescimoIndiceCorrecaoValorAtual() {
    return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CALC_ACRESCIMO_INDICE_CORRECAO_VALOR_ATUAL);
  }

  private boolean jurosFixoSelicMesmoMes() {
    return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.JUROS_FIXO_SELIC_MESMO_MES);
  }

  private boolean naoUtilizaJurosParcelaUm() {
    return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.ACRESCENTA_JUROS_PARCELA_UM);
  }

  /**
   * deveCalcularBaseComposta on the DTO decides between the composed base and the plain one.
   */
  private BigDecimal getValorBaseCompostaJuros(BigDecimal baseCalculo, CalculaAcrescimoDTO params) {
    return params.deveCalcularBaseComposta() ? calculaBaseCompostaJuros(params, baseCalculo) : baseCalculo;
  }
}
