/*
 * Fixed integration statuses, each paired with a numeric code and a display label. Jackson writes
 * a status as its code through getValue and reads a code back through fromValue, which looks it up
 * in the shared ENUM_VALUES map. toEntity copies the code and label into a new
 * CibStatusIntegracaoDominio.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Enumeration with values for statusIntegracao attribute
 */
public enum CibStatusIntegracao implements EnumConverter<CibStatusIntegracao, Long> {

    /**
     * Values
     */
    NAO_ENVIADO(1L, "Não Enviado"),
    EFETIVADO(3L, "Efetivado"),
    REJEITADO(4L, "Rejeitado");

    private final Long codigo;
    private final String descricao;

    CibStatusIntegracao(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static CibStatusIntegracao fromValue(Long codigo) {
        // ENUM_VALUES is declared after the constants, so it is built only once all constants
        // exist and can be used here.
        return ENUM_VALUES.getEnum(codigo);
    }

    @JsonValue
    @Override
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Map for database values and enum values relation
     */
    public static final EnumValues<CibStatusIntegracao, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(CibStatusIntegracao.class);

    /**
     * Builds a new object on each call, whose id equals the code; REJEITADO, for example, yields
     * id 4 and descricao "Rejeitado".
     */
    public CibStatusIntegracaoDominio toEntity() {
        CibStatusIntegracaoDominio dominio = new CibStatusIntegracaoDominio();
        dominio.setId(codigo);
        dominio.setDescricao(descricao);
        return dominio;
    }
}
