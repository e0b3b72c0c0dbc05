package br.com.ralronex.core.enumerable.common;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Kind of a person's address. The code is the number kept in the address row (ENDERECOPESSOA);
 * PessoaValidator treats a code of zero or less as not informed.
 */
public enum EnderecoTipo implements EnumConverter<EnderecoTipo, Long> {

    RESIDENCIAL(1L, "Residencial"),
    CORRESPONDENCIA(2L, "Correspondencia"),
    COMERCIAL(3L, "Comercial");

    public static final EnumValues<EnderecoTipo, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(EnderecoTipo.class);

    private final Long codigo;

    /**
     * Plain text without accents: the WebISS integration writes and reads the address type by
     * this text ("Correspondencia").
     */
    private final String descricao;

    EnderecoTipo(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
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

    @JsonCreator
    public static EnderecoTipo fromValue(Long value) {
        return ENUM_VALUES.getEnum(value);
    }
}
