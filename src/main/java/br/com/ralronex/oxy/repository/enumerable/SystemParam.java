/*
 * Defines the system parameters a report can receive, each with a label, the parameter name, an
 * input type and an auto-fill flag. findByName looks one up leniently, while the Jackson creator
 * demands the exact constant name.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SystemParam implements EnumConverter<SystemParam, String> {

    ENTIDADE("Entidade", "entidade", InputType.INTEGER, false),
    COMPETENCIA("Competencia", "competencia", InputType.INTEGER, false),
    EXERCICIO("Exercicio", "exercicio", InputType.INTEGER, false),
    /**
     * Only the user name is text with autoFill set; the other three are integers with autoFill
     * off.
     */
    NOME_USUARIO("Nome Usuario", "username", InputType.TEXT, true);

    @Getter
    private final String descricao;
    @Getter
    private final String paramName;
    /**
     * Left out of the JSON object, so clients get the other properties but not the input type.
     */
    @Getter
    @JsonIgnore
    private final InputType inputType;
    @Getter
    private final boolean autoFill;

    /**
     * Matches the constant name ignoring case, not paramName or descricao: "nome_usuario" finds
     * NOME_USUARIO, "username" gives empty, and null gives empty because equalsIgnoreCase returns
     * false for it.
     */
    public static Optional<SystemParam> findByName(String aiseDescricaoParametro) {
        return Arrays.stream(SystemParam.values())
                .filter(sp -> sp.name().equalsIgnoreCase(aiseDescricaoParametro))
                .findAny();
    }

    @Override
    public String getValue() {
        return name();
    }

    @JsonCreator
    public static SystemParam create(@JsonProperty("value") String value) {
        return SystemParam.valueOf(value);
    }

}
