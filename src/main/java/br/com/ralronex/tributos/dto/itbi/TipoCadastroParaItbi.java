/*
 * Lists the cadastro kinds for ITBI, each with a numeric code, a display label and a flag saying
 * whether ISS debit emission is allowed. Jackson writes each constant as its code through getValue
 * and reads it back through fromValue, which looks the code up in a static map.
 */
package br.com.ralronex.tributos.dto.itbi;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoCadastroParaItbi implements EnumConverter<TipoCadastroParaItbi, Long> {

    IMOBILIARIO(1L, "Imobiliário", Boolean.FALSE),
    MOBILIARIO(2L, "Mobiliário", Boolean.TRUE),
    RURAL(3L, "Rural", Boolean.FALSE),
    CEMITERIO(4L, "Cemitério", Boolean.FALSE),
    AGUA_ESGOTO(5L, "Água / Esgoto", Boolean.FALSE),
    /**
     * Codes are not contiguous (AVULSO is 9, not 6), so lookup goes by code, never by ordinal.
     */
    AVULSO(9L, "Avulso", Boolean.TRUE);

    /**
     * Built once at class initialization from every constant and used only by fromValue.
     */
    private static final EnumValues<TipoCadastroParaItbi, Long> VALUES = EnumUtils.getEnumValuesMap(TipoCadastroParaItbi.class);
    private final Long codigo;
    private final String descricao;
    private final Boolean permiteEmissaoDebitoISS;

    TipoCadastroParaItbi(Long codigo, String descricao, Boolean permiteEmissaoDebitoISS) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.permiteEmissaoDebitoISS = permiteEmissaoDebitoISS;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Only MOBILIARIO and AVULSO are built with TRUE.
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
    public static TipoCadastroParaItbi fromValue(Long value) {
        return VALUES.getEnum(value);
    }

    /**
     * Compares codes rather than identity; with unique codes, this is true only for MOBILIARIO
     * itself.
     */
    public Boolean isMobiliario() {
        return MOBILIARIO.codigo.equals(this.codigo);
    }

    public Boolean isImobiliario() {
        return IMOBILIARIO.codigo.equals(this.codigo);
    }

    public Boolean isAvulso() {
        return AVULSO.codigo.equals(this.codigo);
    }

    public Boolean isCemiterio() {
        return CEMITERIO.codigo.equals(this.codigo);
    }

    public Boolean isRural() {
        return RURAL.codigo.equals(this.codigo);
    }

    public Boolean isAguaEsgoto() {
        return AGUA_ESGOTO.codigo.equals(this.codigo);
    }
}
