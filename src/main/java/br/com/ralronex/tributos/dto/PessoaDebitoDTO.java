/*
 * Tells whether the person with the given CNPJ or CPF number has debts.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class PessoaDebitoDTO {
	
	private String cnpjCpf;
	private Boolean possuiDebitos;
	
	public PessoaDebitoDTO(String cnpjCpf, Boolean possuiDebitos) {
		this.cnpjCpf = cnpjCpf;
		this.possuiDebitos = possuiDebitos;
	}
	
	public PessoaDebitoDTO() {
		
	}
}
