/*
 * Names the filters a notification or notice run can select, each keyed by a one-letter code and
 * carrying a display label. Jackson writes and reads a constant as that code. fromValue resolves a
 * code through ENUM_VALUES, which the static block fills after all constants exist.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The letters do not always match the names' initials (CADASTRAL is "G", CONTRIBUINTE is "B").
 * Convert through fromValue and getValue rather than deriving a code from the name.
 */
public enum TipoFiltroNotificacaoComunicado implements EnumConverter<TipoFiltroNotificacaoComunicado, String> {
    DEBITOS_COM_BLOQUETO("D", "Débitos com Bloqueto"),
    ROCADA("R", "Roçada"),
    CONTRIBUICAO_MELHORIA("C", "Contribuição de Melhoria"),
    SUPER_SIMPLES("S", "Super Simples Comunicado"),
    DEBITOS_SEM_BLOQUETO("N", "Débitos sem Bloqueto"),
    CADASTRAL("G", "Cadastral"),
    CADASTRAL_POR_DEBITO("A", "Cadastral por Débito"),
    ISENCAO_VALOR_MINIMO("I", "Isenção Valor Mínimo"),
    SUPER_SIMPLES_PRE_EXCLUSAO("P", "Super Simples Pré Exclusão"),
    CONTRIBUINTE("B", "Contribuinte");

    public static final EnumValues<TipoFiltroNotificacaoComunicado, String> ENUM_VALUES;

    static {
        ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoFiltroNotificacaoComunicado.class);
    }

    private final String codigo;
    private final String descricao;

    TipoFiltroNotificacaoComunicado(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoFiltroNotificacaoComunicado fromValue(String codigo) {
        // Lookup is delegated entirely to ENUM_VALUES, so the result for an unknown or null code
        // is whatever that lookup does.
        return ENUM_VALUES.getEnum(codigo);
    }

    @JsonValue
    @Override
    public String getValue() {
        // This code is what @JsonValue emits, e.g. ROCADA becomes "R".
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
