/*
 * Tells whether the taxpayer's document in the saldo analítico layout is a CPF (code 1) or a CNPJ
 * (code 2). JSON carries the code: getValue writes it, and fromValue resolves it back through
 * ENUM_VALUES.
 */
package br.com.ralronex.tributos.dto.saldoanaliticocontribuinte;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kind of the taxpayer's document in the SIM-AM saldo analítico layout (tpDocContribuinte).
 */
public enum TipoDocumentoContribuinte implements EnumConverter<TipoDocumentoContribuinte, Long> {

    CPF(1L, "CPF"),
    CNPJ(2L, "CNPJ");

    private final Long codigo;
    private final String descricao;

    /**
     * Built after both constants exist, so fromValue can resolve code 1 and code 2.
     */
    public static final EnumValues<TipoDocumentoContribuinte, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoDocumentoContribuinte.class);

    TipoDocumentoContribuinte(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoDocumentoContribuinte fromValue(Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    /**
     * The description equals the constant name for both values.
     */
    @Override
    public String getDescricao() {
        return descricao;
    }

}
