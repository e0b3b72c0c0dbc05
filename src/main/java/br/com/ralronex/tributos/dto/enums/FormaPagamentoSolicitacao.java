/*
 * Payment methods for a request, each with a short code and a readable description; Jackson writes
 * the enum as its code and reads it back through that same code.
 */
package br.com.ralronex.tributos.dto.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

public enum FormaPagamentoSolicitacao {
    PIX ("PIX", "PIX"),
    BOLETO ("BLT", "Boleto");

    private final String codigo;
    private final String descricao;

    FormaPagamentoSolicitacao(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Matches the code exactly and case-sensitively, so "BLT" gives BOLETO while "Boleto" or
     * "BOLETO" throws RecordNotFoundException; null also throws, since no code equals null.
     */
    @JsonCreator
    public static FormaPagamentoSolicitacao fromValue(String value) {
        return Stream.of(FormaPagamentoSolicitacao.values())
                .filter(t -> t.getValue().equals(value))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(
                        String.format("A forma de pagamento '%s' não existe.", value)));
    }

    @JsonValue
    public String getValue() {
        return this.codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
