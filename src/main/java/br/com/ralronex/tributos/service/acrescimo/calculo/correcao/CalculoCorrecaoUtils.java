package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.MudancaMonetaria;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.TipoCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.ValorIndice;
import br.com.ralronex.tributos.service.acrescimo.calculo.custom.CustomCorrecao;
import br.com.ralronex.tributos.util.CalculoValoresConstants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 *
 * Classe Utilitária para realizar cálculo de correção de índice.
 *
 */
public class CalculoCorrecaoUtils {

    /**
     * Holds static helpers only and is not meant to be instantiated.
     */
    private CalculoCorrecaoUtils() {
    }

    /**
     * Calcula a próxima data para correção do índice de acordo com a forma de correção 
     * 
     * @param formaCorrecao
     * @param dataBaseCalculo
     * @param dataVencimento
     * @param dataRerefencia
     * @param customCorrecao
     * @return LocalDate
     */
    public static LocalDate novaDataPagamento(final FormaCorrecao formaCorrecao,
                                              final LocalDate dataBaseCalculo,
                                              final LocalDate dataVencimento,
                                              final LocalDate dataRerefencia,
                                              final CustomCorrecao customCorrecao) {

        // With zero months the stepping loop below would never advance. The monthly accumulated
        // and incomplete types correct up to the reference date itself.
        if ((formaCorrecao.getMeses() == 0)
            || TipoCorrecao.INDICE_MENSAL_ACUMULADO.equals(formaCorrecao.getTipoCorrecao())
            || TipoCorrecao.INDICE_MENSAL_INCOMPLETO.equals(formaCorrecao.getTipoCorrecao())) {
            return dataRerefencia;
        }

        LocalDate retorno = dataBaseCalculo;
        
        // Steps in whole periods while the next step is not past the reference date. With 3
        // months, base on the 15th of month 1 and reference on the 20th of month 7, it stops on
        // the 15th of month 7.
        while (!retorno.plusMonths(formaCorrecao.getMeses()).isAfter(dataRerefencia)) {
            retorno = retorno.plusMonths(formaCorrecao.getMeses());
        }
        
        // Only the month number is compared, so taking no step and taking a 12-month step both
        // land here. In both cases the result moves back to the last day of the previous month.
        if (retorno.getMonthValue() == dataBaseCalculo.getMonthValue()) {
            retorno = retorno.minusMonths(1).with(TemporalAdjusters.lastDayOfMonth());
        }
        
        // A custom rule, when present, receives the computed date and has the final say.
        if (Objects.nonNull(customCorrecao)) {
            return customCorrecao.processDataFinalCalculo(formaCorrecao, dataBaseCalculo, dataVencimento, dataRerefencia, retorno);
        }

        return retorno;
    }

    /**
     * Recupera o último valor de um índice de acordo com o inidice composto.
     * 
     * @param indiceComposto
     * @param dataBaseCalculo
     * @param dataRerefencia
     * @return ValorIndice
     */
    public static ValorIndice getUltimoValorIndice(IndiceComposto indiceComposto, LocalDate dataBaseCalculo, LocalDate dataRerefencia) {
        
        // Capping at the composite's end date keeps values from a later period out of the lookup.
        LocalDate dataLimite = indiceComposto.getDataFinal().isBefore(dataRerefencia) ? indiceComposto.getDataFinal() : dataRerefencia;
        
        // The error reports the base date, not the capped lookup date.
        return Optional.ofNullable(indiceComposto.getIndiceCorrecao().getUltimoValorIndiceByData(dataLimite))
                       .orElseThrow(() -> CalculoCorrecaoException.valorIndiceNotDefined(dataBaseCalculo, indiceComposto.getIndiceCorrecao()));
    }

    /**
     * Recupera o valor do índice de Correção datado de acordo com a data informada
     * 
     * @param indiceComposto
     * @param dataBaseCalculo
     * @param ignorarIndiceCorrecaoNaoLocalizado
     * @return ValorIndice
     */
    public static ValorIndice getValorByIndiceCorrecao(IndiceComposto indiceComposto,
                                                        LocalDate dataBaseCalculo,
                                                        Boolean ignorarIndiceCorrecaoNaoLocalizado) {

        ValorIndice valorIndice = indiceComposto.getIndiceCorrecao().getValorIndiceByData(dataBaseCalculo);

        // When missing values may be ignored, this falls back to the index's most recent value by
        // date. It throws only if the index has no values at all.
        if (Boolean.TRUE.equals(ignorarIndiceCorrecaoNaoLocalizado) && Objects.isNull(valorIndice)) {

            return indiceComposto.getIndiceCorrecao().getValores().stream()
                                                                  .max(Comparator.comparing(vl -> vl.getId().getData()))
                                                                  .orElseThrow(() -> CalculoCorrecaoException.valorIndiceNotDefined(
                                                                          dataBaseCalculo, indiceComposto.getIndiceCorrecao()));
        }

        return Optional.ofNullable(indiceComposto.getIndiceCorrecao().getValorIndiceByData(dataBaseCalculo))
                .orElseThrow(() -> CalculoCorrecaoException.valorIndiceNotDefined(dataBaseCalculo, indiceComposto.getIndiceCorrecao()));
    }

    /**
     * Recupera a data base para o índice mensal baseado acordo com a data de vencimento e a data de Pagamento.
     * 
     * @param dataVencimento
     * @param dataPagamento
     * @param primeiroDiaProximoMes
     * @return LocalDate
     */
    public static LocalDate getDataBaseIndiceMensal(LocalDate dataVencimento, LocalDate dataPagamento, Boolean primeiroDiaProximoMes) {

        // plusMonths clamps to the month's end, so a due date on the 31st of month 1 becomes the
        // last day of month 2.
        LocalDate d1 = primeiroDiaProximoMes.booleanValue() ? dataVencimento.plusMonths(1).withDayOfMonth(1)
                : dataVencimento.plusMonths(1);
        // Keeps d1 only if one more month still fits by the payment date. With due on the 10th of
        // month 1 and the first-day flag, d1 is the 1st of month 2. A payment on the 15th of month
        // 2 returns the payment date, while one on the 5th of month 3 returns d1.
        return !d1.plusMonths(1).isAfter(dataPagamento) ? d1 : dataPagamento;
    }

    /**
     * Recupera o índice composto baseado na data base do cálculo.
     * 
     * @param formaCorrecao
     * @param dataBaseCalculo
     * @return IndiceComposto
     */ 
    public static IndiceComposto getIndiceCompostoByData(final FormaCorrecao formaCorrecao, LocalDate dataBaseCalculo) {
        // A missing composite throws here.
        return getIndiceCompostoByData(formaCorrecao, dataBaseCalculo, false);
    }

    /**
     * Recupera o índice composto baseado na data de cálculo. Se a flag ignorarIndiceCompostoNaoLocalizado estiver marcada, não emite uma mensagem de erro, apenas desconsidera.
     * 
     * @param formaCorrecao
     * @param dataBaseCalculo
     * @param ignorarIndiceCompostoNaoLocalizado
     * @return IndiceComposto
     */
    public static IndiceComposto getIndiceCompostoByData(final FormaCorrecao formaCorrecao, LocalDate dataBaseCalculo, Boolean ignorarIndiceCompostoNaoLocalizado) {

        // Picks the first composite whose inclusive start–end range holds the date. If ranges
        // overlap, list order decides.
        IndiceComposto indiceComposto = formaCorrecao.getIndices().stream().filter(indice -> !dataBaseCalculo.isBefore(indice.getDataInicial())
                && !dataBaseCalculo.isAfter(indice.getDataFinal())).findFirst().orElse(null);

        // Only an explicit false throws. A null flag, like true, returns null.
        if (Objects.isNull(indiceComposto) && Boolean.FALSE.equals(ignorarIndiceCompostoNaoLocalizado)) {
            throw CalculoCorrecaoException.periodoFormaCorrecaoNotDefined(formaCorrecao, dataBaseCalculo);
        }

        return indiceComposto;
    }

    /**
     * Recupera o valor do indice de Correção baseado na forma de Correção
     * 
     * @param formaCorrecao
     * @param lastIndiceComposto
     * @param indiceComposto
     * @param dataBaseCalculo
     * @param ignorarIndiceCorrecaoNaoLocalizado
     * @return ValorIndice
     */
    public static ValorIndice getValorIndice(final FormaCorrecao formaCorrecao, 
                                             final IndiceComposto lastIndiceComposto, 
                                             final IndiceComposto indiceComposto,
                                             final LocalDate dataBaseCalculo,
                                             final Boolean ignorarIndiceCorrecaoNaoLocalizado) {

        if (Objects.isNull(indiceComposto)) {
            throw CalculoCorrecaoException.periodoFormaCorrecaoNotDefined(formaCorrecao, dataBaseCalculo);
        }

        // When the period moves into a new composite marked to overlap, the previous composite's
        // index still supplies the value for this date.
        if (Objects.nonNull(lastIndiceComposto) &&
            !lastIndiceComposto.equals(indiceComposto) &&
            indiceComposto.getSobreporPeriodo()) {
            return getValorByIndiceCorrecao(lastIndiceComposto, dataBaseCalculo, ignorarIndiceCorrecaoNaoLocalizado);
        }

        return getValorByIndiceCorrecao(indiceComposto, dataBaseCalculo, ignorarIndiceCorrecaoNaoLocalizado);
    }

    /**
     * Converte o valor informado em moeda de acordo com a data de lançamento ou de vencimento, conforme o tipo de correção
     * 
     * @param valor
     * @param dataLancamento
     * @param dataVencimento
     * @param formaCorrecao
     * @return BigDecimal
     */
    public static BigDecimal converteMoeda(final BigDecimal valor,
                                           final LocalDate dataLancamento,
                                           final LocalDate dataVencimento,
                                           final FormaCorrecao formaCorrecao) {

        // Only DATA_LANCAMENTO uses the launch date; every other type uses the due date.
        final LocalDate dataParaCalculo = formaCorrecao.getTipoCorrecao().equals(TipoCorrecao.DATA_LANCAMENTO) ? dataLancamento : dataVencimento;
        IndiceComposto indiceComposto = getIndiceCompostoByData(formaCorrecao, dataParaCalculo);

        // Takes the latest value up to the date, so a date without its own value still converts.
        ValorIndice valorIndice = Optional
                .ofNullable(indiceComposto.getIndiceCorrecao().getUltimoValorIndiceByData(dataParaCalculo))
                .orElseThrow(() -> CalculoCorrecaoException.valorIndiceNotFound(dataParaCalculo));

        // Reads the index as a factor and rounds half up to the standard number of decimal places.
        return valor.multiply(valorIndice.getValor()).setScale(
                CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS,
                RoundingMode.HALF_UP);
    }

    /**
     * Aplica a correção monetária da mudança informada sobre o valor.
     * 
     * @param mudancaMonetaria
     * @param valor
     * @param dataVencimento
     * @param dataReferencia
     * @return BigDecimal
     */
    public static BigDecimal aplicaCorrecaoMonetaria(
            final MudancaMonetaria mudancaMonetaria,
            final BigDecimal valor,
            final LocalDate dataVencimento,
            final LocalDate dataReferencia) {
        
        // Applies only a positive change dated strictly after the due date and no later than the
        // reference date. A zero or negative value is skipped, which also avoids dividing by zero.
        final boolean deveAplicarCorrecao = mudancaMonetaria.getValorMonetario().compareTo(BigDecimal.ZERO) > 0
                && mudancaMonetaria.getData().isAfter(dataVencimento)
                && mudancaMonetaria.getData().compareTo(dataReferencia) <= 0;
        
        if (!deveAplicarCorrecao) { 
            return valor;
        }

        // Dividing converts into the new currency: 2750 with a change value of 2750 gives 1, kept
        // to 16 decimals.
        return valor.divide(mudancaMonetaria.getValorMonetario(), CalculoValoresConstants.DEZESSEIS_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_EVEN);
    }

    /**
     * Converte o valor para moeda de acordo com as data informadas, caso a forma de correção seja por moeda ou aplica a correção moentária em cima do valor informado.
     * 
     * @param valor
     * @param dataVencimento
     * @param dataVencimentoOriginal
     * @param dataReferencia
     * @param formaCorrecao
     * @param mudancasMonetarias
     * @return BigDecimal
     */
    public static BigDecimal converteMoedaOuAplicaMudanca(BigDecimal valor,
                                                          LocalDate dataVencimento,
                                                          LocalDate dataVencimentoOriginal,
                                                          LocalDate dataReferencia,
                                                          FormaCorrecao formaCorrecao,
                                                          List<MudancaMonetaria> mudancasMonetarias) {
      
        // A null formaCorrecao or a null flag falls through to the currency changes. Note the
        // argument order: dataVencimento is passed as the launch date and dataVencimentoOriginal
        // as the due date.
        if (Objects.nonNull(formaCorrecao) && Boolean.TRUE.equals(formaCorrecao.getConverteMoeda())) {
            return converteMoeda(valor, dataVencimento, dataVencimentoOriginal, formaCorrecao);
        }
        
        // Applies each change in list order to the running result. An empty list returns the value
        // unchanged.
        return mudancasMonetarias.stream().reduce(valor,(valorAtual, mudanca) ->
                CalculoCorrecaoUtils.aplicaCorrecaoMonetaria(mudanca, valorAtual, dataVencimento, dataReferencia),
                BigDecimal::add);
    }
}
