/*
 * Static BigDecimal helpers for rounding, truncating and splitting an amount into instalments,
 * where the remainder lost by truncating each share is added to one returned value.
 */
package br.com.ralronex.tributos.util;

import java.math.BigDecimal;

public final class CalculoUtils {

    private CalculoUtils() {}

    /**
     * Rounds in two steps: first to 4 places half-down, then to casasDecimais half-even. For
     * example, 2.345 becomes 2.3450 and then 2.34, because the tie goes to the even digit 4.
     */
    public static BigDecimal arredonda(BigDecimal valor, Integer casasDecimais) {
        return valor
                .setScale(4, BigDecimal.ROUND_HALF_DOWN)
                .setScale(casasDecimais, BigDecimal.ROUND_HALF_EVEN);
    }

    public static BigDecimal arredonda(BigDecimal valor) {
        return arredonda(valor, CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS);
    }

    /**
     * Truncates toward zero, so 100 / 3 at 2 places gives 33.33. A divisor of 0 throws
     * ArithmeticException.
     */
    public static BigDecimal divideETruncaValor(BigDecimal valor, Integer divisor, Integer casasDecimais) {
        return valor.divide(BigDecimal.valueOf(divisor), casasDecimais, BigDecimal.ROUND_DOWN);
    }

    /**
     * Returns one truncated share plus whatever truncation lost. For 100 in 3 parts at 2 places,
     * that is 33.33 + 0.01 = 33.34.
     */
    public static BigDecimal divideESomaValorDiferenca(BigDecimal valor, Integer quantidade, Integer casasDecimais) {
        var quantidadeCalculo = BigDecimal.valueOf(quantidade);
        var valorIndividual = divideETruncaValor(valor, quantidade, casasDecimais);
        var valorDiferenca = valor.subtract(valorIndividual.multiply(quantidadeCalculo));

        return valorIndividual.add(valorDiferenca);
    }

    /**
     * The down payment is valor × percentualEntrada rounded to 2 places, and the split remainder
     * is added to it. For 100, 0.2 and 3 parts: 20.00 + (80.00 − 3 × 26.66) = 20.02.
     */
    public static BigDecimal divideESomaValorDiferencaComEntrada(
            BigDecimal valor,
            BigDecimal percentualEntrada,
            Integer quantidade,
            Integer casasDecimais) {
        var valorEntrada = arredonda(
                valor.multiply(percentualEntrada),
                CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS);
        var valorRestante = valor.subtract(valorEntrada);
        var quantidadeCalculo = BigDecimal.valueOf(quantidade);
        var valorIndividual = divideETruncaValor(valorRestante, quantidade, casasDecimais);
        var valorDiferenca = valorRestante.subtract(valorIndividual.multiply(quantidadeCalculo));

        return valorEntrada.add(valorDiferenca);
    }

    /**
     * Truncates toward zero, so -1.239 at 2 places gives -1.23.
     */
    public static BigDecimal trunca(BigDecimal valor, Integer casasDecimais) {
        return valor.setScale(casasDecimais, BigDecimal.ROUND_DOWN);
    }
}
