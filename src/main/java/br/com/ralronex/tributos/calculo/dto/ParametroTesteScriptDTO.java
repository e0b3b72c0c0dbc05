/*
 * Bundles the tribute, evaluation and project calculation objects with the registration, project,
 * utilization, entity and segment ids. It also builds a query filter from the registration type
 * and id.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.domain.calculo.CalculoProjeto;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;

import lombok.Data;

@Data
public class ParametroTesteScriptDTO {
	private String identificador;
	private CalculoTributo calculoTributo;
	private CalculoAvaliacao calculoAvaliacao;
	private CalculoProjeto calculoProjeto;
	private TipoCadastro tipoCadastro;
	private Long cadastroGeral;
	private Long projeto;
	private Long exercicioProjeto;
	private Long projetoItem;
	private Long utilizacao;
	private Long entidade;
	private Long segmento;

	/**
	 * Builds a condition from tipoCadastro's value and cadastroGeral; values 1 and 42 give "
	 * cadastrogeral.tipocadastro = 1 and cadastrogeral.cadastrogeral = 42 ". tipoCadastro must be
	 * non-null, and the surrounding spaces allow concatenation.
	 */
	public String buildFiltro() {
		return String.format(" cadastrogeral.tipocadastro = %d and cadastrogeral.cadastrogeral = %d ",
				tipoCadastro.getValue(), cadastroGeral);
	}

}
