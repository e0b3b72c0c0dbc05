/*
 * Filter holder for debts: a filter text plus tipoCadastro and cadastroGeral.
 */
package br.com.ralronex.tributos.params;

import lombok.Data;

@Data
public class FiltroDebitoParams {

	private String filtroDebito;
	
	private Long tipoCadastro;
	
	private Long cadastroGeral;
}
