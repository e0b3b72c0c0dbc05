package br.com.ralronex.tributos.dto.diarioarrecadacao;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Origin of a collected revenue in the SIM-AM layout (idTipoOrigemReceita): 1 for a credit not inscribed in
 * dívida ativa, 2 for dívida ativa; the collection diary reports its rows as OUTRAS_RECEITAS.
 */
public enum TipoOrigemReceita implements EnumConverter<TipoOrigemReceita, Long> {

    NAO_INSCRITO_DIVIDA_ATIVA(1L, "Originária de Crédito não Inscrito em Dívida Ativa"),
    DIVIDA_ATIVA(2L, "Originária de Dívida Ativa"),
    OUTRAS_RECEITAS(3L, "Outras Receitas");

    private final Long codigo;
    private final String descricao;

    public static final EnumValues<TipoOrigemReceita, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoOrigemReceita.class);

    TipoOrigemReceita(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static TipoOrigemReceita fromValue(Long codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    @JsonValue
    public Long getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
