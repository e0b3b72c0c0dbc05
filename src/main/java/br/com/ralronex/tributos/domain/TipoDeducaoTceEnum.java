/*
 * Deduction kinds under TCE numbering. Codes 1 to 5 match TipoDeducaoEnum, but
 * DESCONTOS_CONCEDIDOS is 6 here and 7 there, and there is no dação or estorno. Mapping between
 * the two enums by code would therefore pair 6 with the wrong deduction.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.exception.RecordNotFoundException;

import java.util.stream.Stream;

public enum TipoDeducaoTceEnum {

    ISENCAO(1L, "Isenção"),
    REMISSAO(2L, "Remissão"),
    CANCELAMENTO(3L, "Cancelamento"),
    ANISTIA(4L, "Anistia"),
    PRESCRICAO(5L, "Prescrição"),
    DESCONTOS_CONCEDIDOS(6L, "Descontos Concedidos");

    private final Long codigo;
    private final String descricao;

    TipoDeducaoTceEnum(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Scans the constants for an equal code. Null or an unmatched code such as 7 throws
     * RecordNotFoundException.
     */
    public static TipoDeducaoTceEnum fromValue(Long codigo) {
        return Stream
            .of(TipoDeducaoTceEnum.values())
            .filter(t -> t.getValue().equals(codigo))
            .findFirst()
            .orElseThrow(() -> new RecordNotFoundException(String.format("O Tipo de dedução TCE '%d' não foi configurado.", codigo)));
    }

    public Long getValue() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
