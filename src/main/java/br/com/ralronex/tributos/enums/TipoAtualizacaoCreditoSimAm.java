/*
 * Lists three kinds of credit update, each with a numeric code and a label, and resolves a code
 * back to its constant by a linear search over the constants.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import java.util.stream.Stream;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum TipoAtualizacaoCreditoSimAm {

    JUROS(1L
            , "Juros"),
    MULTA(2L
            , "Multas"),
    ATUALIZACAO(3L
            , "Atualizações");

    private final Long codigo;
    private final String descricao;

    public static TipoAtualizacaoCreditoSimAm fromValue(Long codigo) {
        // Compares codes by value: 2L returns MULTA, while 4L or a null code finds no match and
        // throws RecordNotFoundException, with the code in the message.
        return Stream.of(values()).filter(t -> t.getValue().equals(codigo))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O Tipo de Atualização de crédito '%d' não foi configurado.", codigo)));
    }

    public Long getValue() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
