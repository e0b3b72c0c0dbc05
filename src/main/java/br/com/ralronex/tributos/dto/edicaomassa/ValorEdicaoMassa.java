/*
 * Base type for mass-edit values; Jackson picks the concrete class by deduction from which
 * properties the JSON object carries, not from a type name.
 */
package br.com.ralronex.tributos.dto.edicaomassa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION)
@JsonSubTypes({
        @JsonSubTypes.Type(value = ValorProfissional.class, name = "ValorProfissional")
})
public interface ValorEdicaoMassa {
}
