/*
 * Holds the parts of a barcode and derives two values from them.
 * generateCodigoBarrasFormatadoIntervalo2Of5 turns codigoBarras into the print string in
 * codigoBarrasFormatado. generateDigitoVerificadorMod11 computes dvNossoNumero from a carteira
 * prefix plus nossoNumero. validaDadosCodigoBarras checks that the required fields are filled.
 * Both generators return without changing anything when their input field is empty, and they share
 * no state with each other.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.core.exception.EloValidationException;

import java.util.Optional;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe para armazenar os dados referente ao codigo de barras
 *
 */

@Data
public class CodigoBarrasDTO {

    private String codigoBarras;
    private String campo1;
    private String campo2;
    private String campo3;
    private String campo4;
    private String campo5;
    private String nossoNumero;
    private String linhaDigitavel;
    private String codigoBarrasFormatado;
    private String dvNossoNumero;

    /**
     * Metodo para gerar o codigo de barras formatado para impressao
     */
    public void generateCodigoBarrasFormatadoIntervalo2Of5() {

        if (StringUtils.isEmpty(this.codigoBarras)) {
            return;
        }

        String codigoBarras = this.codigoBarras;

        Integer tamanhoCodigoBarras = codigoBarras.length();
        if (tamanhoCodigoBarras % 2 != 0) {
            // Digits are consumed in pairs, so an odd-length code gets a leading zero; for example
            // "12345" becomes "012345" with length 6.
            codigoBarras = String.format("%s%s", "0", codigoBarras);
            tamanhoCodigoBarras++;
        }

        StringBuilder codigoBarrasFormatado = new StringBuilder("");
        int contador = tamanhoCodigoBarras / 2;
        for (int posicao = 0; posicao < contador; posicao++) {

            // Each two-digit pair 00–99 becomes one char: below 90 it maps to value+33 (05 gives
            // char 38), and 90–99 map to value+71 (95 gives char 166); a non-digit pair throws
            // NumberFormatException.
            int chunkCodigoBarras = Double.valueOf(StringUtils.substring(codigoBarras, 0, 2)).intValue();
            codigoBarrasFormatado.append(Optional.of(chunkCodigoBarras)
                .filter(x -> x < 90)
                .map(x -> Character.valueOf((char) (x.intValue() + 33)))
                .orElse(Character.valueOf((char) (chunkCodigoBarras + 71))));

            // Drops the consumed pair so the next loop pass reads the following two digits.
            codigoBarras = StringUtils.substring(codigoBarras, 2);
        }

        this.codigoBarrasFormatado = String.format("%s%s%s", Character.valueOf((char) 171), codigoBarrasFormatado,
                                                   Character.valueOf((char) 172));
    }

    /**
     * Gera o digito verificador do nosso numero de acordo calculo MOD 11
     * @param modalidadeCarteira
     */
    public void generateDigitoVerificadorMod11(String modalidadeCarteira) {

        if (StringUtils.isEmpty(nossoNumero)) {
            return;
        }

        int total = 0, multiplicador = 2, limite = 9;

        // Reversing lets the weights start at the rightmost digit.
        String nossoNumeroReverse = StringUtils.reverse(String.format("%s%s", modalidadeCarteira, nossoNumero));

        for (int posicao = 0; posicao < nossoNumeroReverse.length(); posicao++) {
            total += Optional.of(StringUtils.substring(nossoNumeroReverse, posicao, posicao + 1)).map(Integer::valueOf)
                             .orElse(0) * multiplicador;

            // Weights cycle 2,3,…,9 and then back to 2, because the reset to 1 is followed by the
            // increment.
            if (multiplicador == limite) {
                multiplicador = 1;
            }

            multiplicador++;
        }

        // The subtraction is total mod 11, since total/11 already truncates; total 100 leaves
        // remainder 1, giving 10, which becomes "0" below, as does remainder 0 giving 11.
        int digitoVerificador = 11 - (total - (Double.valueOf(total / 11).intValue() * 11));

        if (digitoVerificador > limite) {
            dvNossoNumero = "0";
            return;
        }

        dvNossoNumero = Integer.toString(digitoVerificador);
    }

    /**
     * Valida se nosso numero, codigo de barras e linha digitavel estao preenchidos
     */
    public void validaDadosCodigoBarras() {
        // Fields are checked in this order, and only the first missing one is reported.
        if (StringUtils.isEmpty(getNossoNumero())) {
            throw new EloValidationException("Nosso número não encontrado");
        }

        if (StringUtils.isEmpty(getCodigoBarras())) {
            throw new EloValidationException("Código de barras não encontrado");
        }

        if (StringUtils.isEmpty(getLinhaDigitavel())) {
            throw new EloValidationException("Linha digitável não encontrada");
        }
    }

}
