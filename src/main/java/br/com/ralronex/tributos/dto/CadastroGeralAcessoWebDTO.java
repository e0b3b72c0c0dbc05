/*
 * Plain holder of a registration's type, person, situation, address and licence details, with
 * dates as LocalDate. Lombok @Data generates getters, setters, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.Data;

/**
 * With no declared constructor only the implicit empty one exists, so values are set through the
 * generated setters.
 */
@Data
public class CadastroGeralAcessoWebDTO {

	private Long tipoCadastro;
	
	private String descTipoCadastro;
	
	private Long cadastroGeral;
	
	private Long idPessoa;
	
	private String nome;
	
	private String cnpjCpf;
	
	private Long situacao;
	
	private Long situacaoCadastro;
	
	private String descSituacao;
	
	private String regimeFiscal;
	
	private String endereco;
	
	private String cidadeUf;
	
	/**
	 * Held as a number, so leading zeros of the postal code are not kept.
	 */
	private Long cep;
	
	private Long numeroAlvara;
	
	private Long exercicioAlvara;
	
	private String atividadePrincipal;
	
	private String observacaoAlvara;
	
	private LocalDate dataAbertura;
	
	private LocalDate dataValidadeAlvara;
	
	private LocalDate dataEncerramento;
	
	private LocalDate dataUltimaFiscalizacao;
	
	private Long idCadastro;
	
}
