/*
 * Calculation context for projects, exposing project, item, real-estate cadastro and frontage data
 * to formulas.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class CalculoProjetoContext extends CalculoContext {

	public ProjetoDTO projeto;
	public ProjetoItemDTO projetoitem;
	public ImobiliarioDTO cadastro;
	public ImobiliarioTestadaDTO testada;
	public ImobiliarioTestadaGenericaDTO testadaGenerica;

}
