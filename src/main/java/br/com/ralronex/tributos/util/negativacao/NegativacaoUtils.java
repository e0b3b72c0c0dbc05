/*
 * Static helpers that prepare values for negativacao output: addresses flattened to one string,
 * money as fixed-width digit strings or comma-decimal text, dates as plain numbers, and
 * null-tolerant conversions. getEnderecoComNumero builds on getEndereco, and get and getOrDefault
 * wrap Optional to read through objects that may be null.
 */
package br.com.ralronex.tributos.util.negativacao;

import br.com.ralronex.tributos.domain.EnderecoPessoa;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.TipoLogradouro;
import br.com.ralronex.tributos.util.StringUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Optional;
import java.util.function.Function;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class NegativacaoUtils {

    /**
     * Each part falls back to an empty string when the address, its logradouro or its type is
     * null, so nulls never throw here. The trim drops the joining space when one part is missing,
     * so a type of "Rua" with no description yields "Rua" and not "Rua ".
     */
    public static String getEndereco(EnderecoPessoa enderecoPessoa) {
        var tipoLogradouro = Optional.ofNullable(enderecoPessoa)
            .map(EnderecoPessoa::getLogradouro)
            .map(Logradouro::getTipoLogradouro)
            .map(TipoLogradouro::getDescricao)
            .orElse("");

        var logradouro = Optional.ofNullable(enderecoPessoa)
            .map(EnderecoPessoa::getLogradouro)
            .map(Logradouro::getDescricao)
            .orElse("");

        var endereco = (tipoLogradouro + " " + logradouro).trim();

        return StringUtils.somenteLetrasENumero(endereco);
    }

    /**
     * Reuses getEndereco and appends numero with the same space-and-trim rule. The whole string
     * then passes through somenteLetrasENumero again, so the number is filtered the same way as
     * the street.
     */
    public static String getEnderecoComNumero(EnderecoPessoa enderecoPessoa) {
        var endereco = getEndereco(enderecoPessoa);
        var numero = Optional.ofNullable(enderecoPessoa)
            .map(EnderecoPessoa::getNumero)
            .orElse("");

        var enderecoCompleto = (endereco + " " + numero).trim();
        return StringUtils.somenteLetrasENumero(enderecoCompleto);
    }

    /**
     * Removes the decimal point by scaling by 100 and zero-pads to tamanhoTotal digits, so 12.34
     * with size 10 becomes 1234 and then "0000001234". longValueExact throws ArithmeticException
     * when more than two decimal places remain or the value does not fit a long. A number longer
     * than tamanhoTotal is not cut.
     */
    public static String formatarValorComTamanhoSemSeparadorDecimal(BigDecimal valor, int tamanhoTotal) {
        var valorConvertido = valor
            .movePointRight(2)
            .longValueExact();

        return String.format("%0" + tamanhoTotal + "d", valorConvertido);
    }

    /**
     * Rounds half-up to two places and swaps the point for a comma, so 12.345 becomes "12,35" and
     * 7 becomes "7,00".
     */
    public static String formatarValorComSeparadorDecimal(BigDecimal valor) {
        return valor
            .setScale(2, RoundingMode.HALF_UP)
            .toString()
            .replace('.', ',');
    }

    /**
     * Day 5 of month 3 yields "5", then "03", then the four-digit year. The number matches a
     * parsed ddMMyyyy string, because a leading zero is lost in a Long anyway.
     */
    public static Long toDateNumber(LocalDate data) {
        if (data == null) return null;

        int dia = data.getDayOfMonth();     // dia com 1 ou 2 dígitos
        int mes = data.getMonthValue();    // mês 1–12
        int ano = data.getYear();       // ano com 4 dígitos

        // Monta: dia sem padding + mês e ano com padding fixo
        String result = dia + String.format("%02d%04d", mes, ano);

        return Long.valueOf(result);
    }

    /**
     * A LocalDate goes through the ddMMyyyy pattern and gives the same number as toDateNumber.
     * Anything else is cut down to its digits, so "123.456-7" becomes 1234567 and a minus sign is
     * dropped. Text with no digits returns null, and more digits than a long holds throws
     * NumberFormatException.
     */
    public static Long toLongOrNull(Object value) {
        if (value == null) return null;
        if (value instanceof LocalDate date) {
            return Long.parseLong(date.format(DateTimeFormatter.ofPattern("ddMMyyyy")));
        }

        String clean = value.toString().replaceAll("\\D", "").trim(); // Remove tudo que não for dígito
        if (clean.isEmpty()) return null;

        return Long.valueOf(clean);
    }

    /**
     * Text that is empty or only whitespace is treated like null.
     */
    public static String toStringOrNull(Object value) {
        if (value == null) return null;
        String str = value.toString().trim();
        return str.isEmpty() ? null : str;
    }

    /**
     * Returns null both when obj is null and when the mapper returns null, since Optional.map
     * turns a null result into empty.
     */
    public static <T, R> R get(T obj, Function<T, R> mapper) {
        return Optional.ofNullable(obj)
                .map(mapper)
                .orElse(null);
    }

    /**
     * The default also applies when the mapper returns null, not only when obj is null.
     */
    public static <T, R> R getOrDefault(T obj, Function<T, R> mapper, R defaultValue) {
        return Optional.ofNullable(obj)
                .map(mapper)
                .orElse(defaultValue);
    }
}
