/*
 * Maps query kinds to numeric codes; Jackson writes each constant as an object with its code and
 * description and rebuilds it from the "value" code through create.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum QueryType implements EnumConverter<QueryType, Long> {

    SQL(1L, "SQL"),
    API(2L, "API");

    @Getter
    private final Long value;
    @Getter
    private final String descricao;

    @JsonCreator
    public static QueryType create(@JsonProperty("value") Long value) {
        // Scans every constant for a code equal to value: 2 yields API, while 3 or a null code
        // matches nothing and raises IllegalArgumentException.
        return Arrays.stream(QueryType.values())
                .filter(q -> q.value.equals(value))
                .findAny()
                .orElseThrow(() -> new IllegalArgumentException(String.format("Não foi encontrado QueryType com código %s", value)));
    }

}
