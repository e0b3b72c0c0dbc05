/*
 * Adjusts the correction start date, end date and final correction value for one CNPJ, falling
 * back to CustomCorrecaoPadrao for every case it does not single out. accept matches only
 * CNPJ_MARINGA, and getIndex returns 1 against the default's 0. processDataCalculo chooses a start
 * date from the correction form, the debt code and the installment data, handing off to
 * calculaDataCorrecao or super. The other two overrides move the end date back to a year end for
 * older launches and rescale the value for one launch date.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.custom;

import br.com.ralronex.tributos.domain.Feriado;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.TipoJuros;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.util.CalculoValoresConstants;
import br.com.ralronex.tributos.util.DateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class CustomCorrecaoMaringa extends CustomCorrecaoPadrao {

    private static final String CNPJ_MARINGA = "76282656000106";

    public static final Long FORMA_CORRECAO_MOEDA_DA_EPOCA = 0L;
    public static final Long FORMA_CORRECAO_BTN_MENSAL = 2L;
    public static final Long FORMA_CORRECAO_SALARIO_MINIMO = 3L;
    public static final Long FORMA_CORRECAO_UFIR_ASFALTO = 7L;
    public static final Long FORMA_CORRECAO_UFM_ASFALTO = 8L;

    /**
     * Debt codes compared with dados.getDivida().getDivida(); processDataCalculo splits them into
     * two lists of three with different start-date rules.
     */
    public static final Long DIVIDA_ISSQN_TAXAS = 3L;
    public static final Long DIVIDA_TAXAS_MOBILIARIAS = 7L;
    public static final Long DIVIDA_ISSQN_FIXO = 92L;
    public static final Long DIVIDA_ISSQN_HOMOLOGADO = 91L;
    public static final Long DIVIDA_ISSQN_ESTIMADO = 93L;
    public static final Long DIVIDA_ISSQN_SOCIEDADECIVIL = 94L;

    /**
     * Launch date that makes processDataCalculo return it as the start date for other correction
     * forms, and makes processValorCorrecaoAfterCalc divide moeda-da-época values by 1000.
     */
    private static final LocalDate dataMoedaDiferente = LocalDate.of(1993, 8, 14);
    private static final BigDecimal DIVISOR_1000 = BigDecimal.valueOf(1000);

    @Override
    public Integer getIndex() {
        return 1;
    }

    @Override
    public Boolean accept(String cnpj) {
        return Objects.equals(CNPJ_MARINGA, cnpj);
    }

    @Override
    public LocalDate processDataCalculo(AcrescimoDTO dados, FormaCorrecao formaCorrecao, TipoJuros tipoJuros, List<Feriado> feriados) {
        // Branch order matters. The last three branches all test moeda da época, so the plain
        // moeda da época branch must stay after the two debt-list branches. getId() and
        // getDivida() must be non-null here.
        if (!FORMA_CORRECAO_MOEDA_DA_EPOCA.equals(formaCorrecao.getId()) && dados.getDataLancamento().isEqual(dataMoedaDiferente)) {
            return dataMoedaDiferente;
        } else if (FORMA_CORRECAO_MOEDA_DA_EPOCA.equals(formaCorrecao.getId()) && Arrays.asList(DIVIDA_ISSQN_TAXAS, DIVIDA_TAXAS_MOBILIARIAS, DIVIDA_ISSQN_FIXO).contains(dados.getDivida().getDivida())) {
            // Boolean.TRUE.equals treats a null getParcelado() as not parcelado, so the date falls
            // to the IGPM date or the first installment date.
            if (Boolean.TRUE.equals(dados.getParcelado())) {
                return calculaDataCorrecao(dados.getParcelado(), dados.getDataVencimento(), dados.getDataPrimeiraParcela(), false);
            } else
                if (Objects.nonNull(dados.getDataCorrecaoIgpm())) {
                // The start is one year before the IGPM correction date, so 2015-03-10 gives
                // 2014-03-10.
                return dados.getDataCorrecaoIgpm().minusYears(1);
            } else {
                return dados.getDataPrimeiraParcela();
            }
        } else if (FORMA_CORRECAO_MOEDA_DA_EPOCA.equals(formaCorrecao.getId()) && Arrays.asList(DIVIDA_ISSQN_HOMOLOGADO, DIVIDA_ISSQN_ESTIMADO, DIVIDA_ISSQN_SOCIEDADECIVIL).contains(dados.getDivida().getDivida())) {
            if (Boolean.TRUE.equals(dados.getParcelado())) {
                return calculaDataCorrecao(dados.getParcelado(), dados.getDataVencimento(), dados.getDataPrimeiraParcela(), false);
            }
            // Homologated, estimated and sociedade civil debts that are not parcelado use the
            // default rule chosen by getTipoCorrecao().
            return super.processDataCalculo(dados, formaCorrecao, tipoJuros, feriados);
        } else if (FORMA_CORRECAO_MOEDA_DA_EPOCA.equals(formaCorrecao.getId())) {
            // getParcelado() is unboxed into a boolean here, so it must be non-null; passing true
            // lets the offset point forward when the first installment falls after this one.
            return calculaDataCorrecao(dados.getParcelado(), dados.getDataVencimento(), dados.getDataPrimeiraParcela(), true);
        } else {
            return super.processDataCalculo(dados, formaCorrecao, tipoJuros, feriados);
        }
    }

    /**
     * Calcula a data de correção de uma parcela a partir do vencimento da primeira parcela
     *
     * @param parcelado
     * @param dataVencimentoParcela
     * @param dataVencimentoPrimeiraParcela
     * @param calcularDataCorrecaoPosteriorAoVencimento
     * @return
     */
    public LocalDate calculaDataCorrecao(boolean parcelado, LocalDate dataVencimentoParcela, LocalDate dataVencimentoPrimeiraParcela, boolean calcularDataCorrecaoPosteriorAoVencimento) {
        // When not parcelado, the first installment date is returned unchanged, and a null stays
        // null.
        LocalDate resultado = dataVencimentoPrimeiraParcela;

        if (parcelado) {
            int anoDoVencimentoDaParcela = dataVencimentoParcela.getYear();
            int mesDoVencimentoDaParcela = dataVencimentoParcela.getMonthValue();
            int diaVencimentoPrimeiraParcela = dataVencimentoPrimeiraParcela.getDayOfMonth();

            YearMonth yearMonth = YearMonth.of(anoDoVencimentoDaParcela, mesDoVencimentoDaParcela);
            // Clamps the first installment's day to this month's length, so day 31 in April
            // becomes the 30th.
            int diasNoMes = Math.min(diaVencimentoPrimeiraParcela, yearMonth.lengthOfMonth());

            LocalDate dataDeVencimentoDaParcela = LocalDate.of(anoDoVencimentoDaParcela, mesDoVencimentoDaParcela, diasNoMes);

            // Recua a parcela ao mês do vencimento da primeira parcela dentro do ano
            long meses = DateUtils.monthsBetween(dataVencimentoPrimeiraParcela, dataVencimentoParcela);
            // Keeps only the month offset within a year: 15 months gives 15 % 12 = 3, negated to
            // -3. A negative count gives a positive offset, and the flag check below can flip the
            // sign.
            long mesesPassados = (long) Math.floor(meses % 12) * -1;
            if (calcularDataCorrecaoPosteriorAoVencimento && dataVencimentoPrimeiraParcela.isAfter(dataVencimentoParcela)) {
                mesesPassados *= -1;
            }

            LocalDate tempResultado = dataDeVencimentoDaParcela.plusMonths(mesesPassados);
            // Restores the first installment's day, and keeps the clamped date when LocalDate.of
            // throws. Example: parcela 2020-05-10, first 2019-01-31, 15 months: 2020-05-31 minus 3
            // months is 2020-02-29; February 31 fails, so 2020-02-29 is returned.
            try {
                resultado = LocalDate.of(tempResultado.getYear(), tempResultado.getMonth(), diaVencimentoPrimeiraParcela);
            } catch (Exception e) {
                resultado = tempResultado;
            }
        }
        return resultado;
    }

    @Override
    public LocalDate processDataFinalCalculo(FormaCorrecao formaCorrecao, LocalDate dataLancamento, LocalDate dataVencimento, LocalDate dataPagamento, LocalDate dataFinalCalculo) {
        // Salário mínimo correction always runs to the payment date. getId() must be non-null
        // for compareTo.
        if (FORMA_CORRECAO_SALARIO_MINIMO.compareTo(formaCorrecao.getId()) == 0) {
            return dataPagamento;
        } else if (!dataFinalCalculo.isAfter(dataPagamento) && dataLancamento.getYear() < 2001) {
            int fator = 1;
            if (Arrays.asList(FORMA_CORRECAO_UFIR_ASFALTO, FORMA_CORRECAO_UFM_ASFALTO).contains(formaCorrecao.getId())) {
                fator = 2;
            }
            return LocalDate.of(dataPagamento.getYear() - fator, 12, 31);
        } else {
            return dataFinalCalculo;
        }
    }

    @Override
    public BigDecimal processValorCorrecaoAfterCalc(Long formaCorrecao, LocalDate dataLancamento, BigDecimal valorCorrecao) {
        // equals lets a null formaCorrecao skip the rescale. The division rounds HALF_UP to
        // QUANTIDADE_CASAS_DECIMAIS places; with 2 places, 12345.67 becomes 12.35.
        if (FORMA_CORRECAO_MOEDA_DA_EPOCA.equals(formaCorrecao) && dataLancamento.isEqual(dataMoedaDiferente)) {
            return valorCorrecao.divide(DIVISOR_1000, CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), RoundingMode.HALF_UP);
        } else {
            return valorCorrecao;
        }
    }

}
