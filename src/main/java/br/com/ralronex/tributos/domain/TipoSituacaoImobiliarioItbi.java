/*
 * Enumerates the ITBI property situations with a one-letter code used in JSON and a display
 * description; fromValue maps a code back to its constant or reports it as not found.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.exception.RecordNotFoundException;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

public enum TipoSituacaoImobiliarioItbi implements EnumConverter<TipoSituacaoImobiliarioItbi, String> {

    TRANSFERIDO("Transferido", "T"),
    CANCELADO("Cancelado", "C"),
    AGUARDANDO_TRANSFERENCIA("Aguardando transferência", "N");

    private final String codigo;
    private final String descricao;

    public static final EnumValues<TipoSituacaoImobiliarioItbi, String> ENUM_VALUES = EnumUtils
            .getEnumValuesMap(TipoSituacaoImobiliarioItbi.class);

    /**
     * Takes the description first and the code second, the reverse of the field order, so the
     * constants read as description then code.
     */
    TipoSituacaoImobiliarioItbi(String descricao, String codigo) {
        this.descricao = descricao;
        this.codigo = codigo;
    }

    @JsonCreator
    public static TipoSituacaoImobiliarioItbi fromValue(String codigo) {
        // Scans the constants in order; "C" returns CANCELADO, while an unknown or null code
        // matches nothing and throws RecordNotFoundException.
        return Stream.of(TipoSituacaoImobiliarioItbi.values())
                .filter(t -> t.getValue().equals(codigo))
                .findFirst().orElseThrow(() -> new RecordNotFoundException(String.format("O Tipo Situação ITBI '%s' não existe.", codigo)));
    }

    @Override
    @JsonValue
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

}
