package br.com.ralronex.fluent.param;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A named report parameter; two parameters with the same name are equal, so a set keeps one value per name.
 */
@Getter
@ToString
@EqualsAndHashCode(of = "name")
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Param {

    private final String name;

    private final Object value;

    public static Param of(String name, Object value) {
        return new Param(name, value);
    }
}
