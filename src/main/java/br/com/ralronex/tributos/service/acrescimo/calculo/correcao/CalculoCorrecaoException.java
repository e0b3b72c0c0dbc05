/*
 * Unchecked exception raised by the correction calculations. Its static factories build Portuguese
 * messages for these cases: an index with no value for a date, a correction form with no composite
 * index covering a date, no index value before a date, and a period that does not advance.
 */
package br.com.ralronex.tributos.service.acrescimo.calculo.correcao;

import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.domain.acrescimo.IndiceCorrecao;

import java.time.LocalDate;

@SuppressWarnings("serial")
public class CalculoCorrecaoException extends RuntimeException {

    public CalculoCorrecaoException(final String message) {
        super(message);
    }

    public static CalculoCorrecaoException message(final String message) {
        return new CalculoCorrecaoException(message);
    }

    /**
     * Calls toString on the date and getDescricao on the index, so a null argument throws
     * NullPointerException before the exception is created.
     */
    public static CalculoCorrecaoException valorIndiceNotDefined(LocalDate data, IndiceCorrecao indiceCorrecao) {
        return message(String.format("Não foi definido valores de índice para a data \"%s\" para o Índice %s.",
                data.toString(), indiceCorrecao.getDescricao()));
    }

    public static CalculoCorrecaoException periodoFormaCorrecaoNotDefined(FormaCorrecao formaCorrecao, LocalDate data) {
        return message(String.format("Forma de Correção \"%s\" não foi definida no período de \"%s\".",
                formaCorrecao.getDescricao(), data.toString()));
    }

    public static CalculoCorrecaoException valorIndiceNotFound(LocalDate data) {
        return message(
                String.format("Nenhum valor de índice de correção antes de \"%s\" foi localizado.", data.toString()));
    }

    /**
     * The index description and calculation form fall back to "?" when the composite index has no
     * correction index, so the message can still be built. The overlap flag is printed as it
     * stands.
     */
    public static CalculoCorrecaoException periodoSemAvanco(IndiceComposto indiceComposto, LocalDate data) {
        IndiceCorrecao indice = indiceComposto.getIndiceCorrecao();
        return message(String.format(
                "Cálculo de correção não avançou o período em \"%s\": índice \"%s\" (forma de cálculo %s, sobrepor período = %s) gera laço sem fim. Revise a configuração do índice de correção.",
                data.toString(),
                indice != null ? indice.getDescricao() : "?",
                indice != null ? indice.getFormaCalculo().getDescricao() : "?",
                indiceComposto.getSobreporPeriodo()));
    }
}
