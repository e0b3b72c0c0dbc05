/*
 * Wraps one devedor for JSON output, leaving it out when null.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao.equifax;

import br.com.ralronex.tributos.dto.integracaonegativacao.UpperCaseStrategy;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Upper-cases each property name, so the field serializes as DEVEDOR.
 */
@JsonNaming(value = UpperCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
@NoArgsConstructor
@AllArgsConstructor
@lombok.Builder
@Data
public class DevedoresEquifaxDTO {
	DevedorEquifaxDTO devedor;
}
