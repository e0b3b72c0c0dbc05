/*
 * Request body that applies one decision to a list of remittance divergences. Bean Validation
 * rejects it when the list is empty or the decision is missing.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.enums.DecisaoDivergenciaRemessa;

import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
public class RegistrarDecisaoDivergenciaDTO {
	@NotEmpty
	private List<DivergenciaRegistroDTO> divergencias = new ArrayList<>();
	@NotNull
	private DecisaoDivergenciaRemessa decisao;

}
