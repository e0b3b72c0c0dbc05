/*
 * Enumerates how an inscription originated, from a first inscription to kinds of partial
 * acquisition and expropriation, keyed by Long codes 1 to 4. Jackson writes the code, and
 * fromValue resolves it through a private table built from the enum class.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoOrigemInscricao implements EnumConverter<TipoOrigemInscricao, Long> {

    PRIMEIRA_INSCRICAO(1L, "Primeira Inscrição"),
    AQUISICAO_PARCIAL(2L, "Aquisição Parcial"),
    DESAPROPRIACAO_AQUISICAO(3L, "Desapropriação/Aquisição pelo Poder Público ou por Entidade Imune"),
    DESAPROPRIACAO_PESSOA_JURIDICA(4L, "Desapropriação por Pessoa Jurídica de Direito Privado");

    /**
     * Built once at class initialisation. It is private, so fromValue is the only lookup path
     * shown here.
     */
    private static final EnumValues<TipoOrigemInscricao, Long> VALUES = EnumUtils.getEnumValuesMap(TipoOrigemInscricao.class);

    private final Long codigo;
    private final String descricao;

    TipoOrigemInscricao(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @JsonValue
    @Override
    public Long getValue() {
        return codigo;
    }

    @JsonCreator
    public static TipoOrigemInscricao fromValue(Long value) {
        // For example, 4L yields DESAPROPRIACAO_PESSOA_JURIDICA. Behaviour for codes outside 1 to
        // 4 or null rests on getEnum.
        return VALUES.getEnum(value);
    }
}
