/*
 * Plain holder with Lombok-generated getters, setters, equals and hashCode; unknown JSON
 * properties are skipped on read. value is typed Object, so after JSON reading its Java type
 * follows Jackson's untyped mapping.
 */
package br.com.ralronex.oxy.repository.dto;

import br.com.ralronex.oxy.repository.enumerable.InputType;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A report parameter: its definition (name, caption, input type) and, when filled, its value.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ParamValueDTO {

    private UUID id;

    private String name;

    private String caption;

    private InputType inputType;

    private Object value;

    /**
     * Builds a parameter from only a name, input type and value; id and caption stay null.
     */
    public static ParamValueDTO of(String name, InputType inputType, Object value) {
        ParamValueDTO paramValue = new ParamValueDTO();
        paramValue.setName(name);
        paramValue.setInputType(inputType);
        paramValue.setValue(value);
        return paramValue;
    }
}
