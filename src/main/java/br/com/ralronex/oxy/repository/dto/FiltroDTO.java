package br.com.ralronex.oxy.repository.dto;

import br.com.ralronex.oxy.repository.enumerable.DataType;
import br.com.ralronex.oxy.repository.enumerable.Operator;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A filter of a report: the field it applies to, its caption, operator and the chosen value.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class FiltroDTO {

    private UUID id;

    private String name;

    private String caption;

    private DataType dataType;

    private Operator operator;

    private Object value;
}
