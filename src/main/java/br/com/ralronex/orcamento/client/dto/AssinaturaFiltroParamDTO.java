/*
 * Groups the criteria used to filter signatures by role, routine, organ and unit. Built by builder
 * or constructor, read through getters, and compared field by field.
 */
package br.com.ralronex.orcamento.client.dto;

import br.com.ralronex.orcamento.client.enums.RotinaAssinatura;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class AssinaturaFiltroParamDTO {

	private String cargoToFilter;
	/**
	 * Unlike the three String criteria, the routine is restricted to the RotinaAssinatura enum
	 * values.
	 */
	private RotinaAssinatura rotinaToFilter;
	private String orgaoToFilter;
	private String unidadeToFilter;

}
