/*
 * Debtor identity for a charge; the request builder fills at most one of cpf or cnpj, plus the
 * name.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.santander;

import java.io.Serializable;

import lombok.Data;

@Data
public class DevedorDTO implements Serializable {
	
	private String cnpj;
	private String cpf;
	private String nome;
}
