/*
 * Carries a signer's CPF and type, or a person's name and organ id, for the orcamento client. The
 * factory and the two-argument constructors each fill only one of these pairs and leave the other
 * two fields null.
 */
package br.com.ralronex.orcamento.client.dto;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Setter
@Getter
@NoArgsConstructor
@AllArgsConstructor
public class AssinantesDTO {

	private String cpf;
	private String tipo;
	private String nomePessoa;
	private Long idOrgao;

	public static AssinantesDTO of(String cpf, String tipo) {
		AssinantesDTO assinantesIntegracaoDTO = new AssinantesDTO();
		assinantesIntegracaoDTO.setCpf(cpf);
		assinantesIntegracaoDTO.setTipo(tipo);
		return assinantesIntegracaoDTO;
	}

	public AssinantesDTO(String cpf, String tipo) {
		this.cpf = cpf;
		this.tipo = tipo;
	}

	/**
	 * Java picks this overload over the String, String one by the static type of the second
	 * argument; a bare null there matches both and will not compile.
	 */
	public AssinantesDTO(String nomePessoa, Long idOrgao) {
		this.nomePessoa = nomePessoa;
		this.idOrgao = idOrgao;
	}

}
