/*
 * Classifies operations for TCE reporting by a numeric code. JSON writes each constant as that
 * bare number, and fromValue resolves it back through a lookup map built by the shared EnumUtils
 * helper.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum ClassificacaoOperacaoTce implements EnumConverter<ClassificacaoOperacaoTce, Long> {

    RECEITA(1L, "Receita"),
    RENUNCIA(2L, "Renúncia"),
    RESTITUICAO(3L, "Restituições"),
    DESCONTO_CONCEDIDO(4L, "Descontos Concedidos"),
    DEDUCOES_FUNDEB(5L, "Deduções FUNDEB"),
    OUTRAS_DEDUCOES(6L, "Outras Deduções"),
    COMPENSACAO(7L, "Compensação"),
    RETIFICACAO(8L, "Retificações")
    ;

    @JsonValue private final Long codigo;
    private final String descricao;

    @Override
    public Long getValue() {
        return codigo;
    }

    @JsonCreator
    public static ClassificacaoOperacaoTce fromValue(Long value) {
        // Reads ENUM_VALUES, which is declared below this method. It is still assigned during
        // class initialization, before any caller can reach this method.
        return ENUM_VALUES.getEnum(value);
    }

    private static final EnumValues<ClassificacaoOperacaoTce, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(ClassificacaoOperacaoTce.class);
}
