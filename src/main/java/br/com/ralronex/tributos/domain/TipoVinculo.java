/*
 * Lists how a person is linked to a debt, each type with a numeric code that is its JSON value.
 * fromValue maps codes through ENUM_VALUES and falls back to SEM_VINCULO, and the isX methods test
 * the code against one constant each.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Optional;

public enum TipoVinculo implements EnumConverter<TipoVinculo, Long> {
    /**
     * The only constant without a code; it is the fallback fromValue returns.
     */
    SEM_VINCULO(null,"Sem vínculo"),
    PRINCIPAL(1L,"Principal"),
    SOCIO(2L,"Sócio"),
    CORESPONSAVEL(3L,"Co-Responsável"),
    /**
     * Codes do not follow declaration order: DEVEDORSOLIDARIO is 5 and OUTROS, declared after it,
     * is 4.
     */
    DEVEDORSOLIDARIO(5L,"Devedor Solidário"),
    OUTROS(4L, "Outros");

    private final Long codigo;
    private final String descricao;

    public static final EnumValues<TipoVinculo, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoVinculo.class);

    TipoVinculo(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    @JsonCreator
    public static TipoVinculo fromValue(Long codigoTipoVinculo) {
        // Whenever the lookup yields null, such as for a null or unknown code, SEM_VINCULO is
        // returned, so the result is never null.
        return Optional.ofNullable(ENUM_VALUES.getEnum(codigoTipoVinculo)).orElse(SEM_VINCULO);
    }

    public Boolean isPrincipal(){
        // SEM_VINCULO has a null code, so this and every other isX method gives false for it.
        return PRINCIPAL.codigo == this.codigo;
    }

    public Boolean isSocio(){
        return SOCIO.codigo == this.codigo;
    }

    public Boolean isCoResponsavel() {
        return CORESPONSAVEL.codigo == this.codigo;
    }

    public Boolean isDevedorSolidario() {
        return DEVEDORSOLIDARIO.codigo == this.codigo;
    }

    public Boolean isOutros() {
        return OUTROS.codigo == this.codigo;
    }
}
