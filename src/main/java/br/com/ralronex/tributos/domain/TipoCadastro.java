/*
 * Register kinds with numeric codes, labels and a flag telling whether ISS debit issuance is
 * allowed; only MOBILIARIO and AVULSO allow it. JSON uses the Long code through getValue and
 * fromValue, backed by a private lookup map. The isX helpers test which kind a value is.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoCadastro implements EnumConverter<TipoCadastro, Long> {
    IMOBILIARIO(1l, "Imobiliário", Boolean.FALSE),
    MOBILIARIO(2l, "Mobiliário", Boolean.TRUE),
    RURAL(3l, "Rural", Boolean.FALSE),
    CEMITERIO(4l, "Cemitério", Boolean.FALSE),
    AGUA_ESGOTO(5l, "Água / Esgoto", Boolean.FALSE),
    /**
     * Codes jump from 5 to 9 for AVULSO, so code 9 is the value fromValue expects for it.
     */
    AVULSO(9l, "Avulso", Boolean.TRUE);

    /**
     * Private, so outside code can resolve codes only through fromValue.
     */
    private static final EnumValues<TipoCadastro, Long> VALUES = EnumUtils.getEnumValuesMap(TipoCadastro.class);
    private final Long codigo;
    private final String descricao;
    private final Boolean permiteEmissaoDebitoISS;

    TipoCadastro(Long codigo, String descricao, Boolean permiteEmissaoDebitoISS) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.permiteEmissaoDebitoISS = permiteEmissaoDebitoISS;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Returns the boxed flag given at construction, which is non-null for all six constants.
     */
    public Boolean permiteEmissaoDebitoISS() {
        return permiteEmissaoDebitoISS;
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    @JsonCreator
    public static TipoCadastro fromValue(Long value) {
        return VALUES.getEnum(value);
    }

    public Boolean isMobiliario() {
        // Compares Long references. The result is true only when called on MOBILIARIO itself,
        // because a constant holds the same Long object as itself and every other constant holds a
        // different code. The sibling helpers below work the same way.
        return MOBILIARIO.codigo == codigo;
    }

    public Boolean isImobiliario() {
        return IMOBILIARIO.codigo == codigo;
    }

    public Boolean isAvulso() {
        return AVULSO.codigo == codigo;
    }

    public Boolean isCemiterio() {
        return CEMITERIO.codigo == codigo;
    }

    public Boolean isRural() {
        return RURAL.codigo == codigo;
    }

    public Boolean isAguaEsgoto() {
        return AGUA_ESGOTO.codigo == codigo;
    }
}
