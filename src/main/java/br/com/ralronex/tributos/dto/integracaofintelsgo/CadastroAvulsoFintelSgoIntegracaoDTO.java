/*
 * Plain serializable holder for one registration record, with every field private and reached only
 * through Lombok-generated getters and setters. Many entities appear twice, as a Long code and a
 * String description (for example logradouro and logradouroDescr).
 */
package br.com.ralronex.tributos.dto.integracaofintelsgo;

import java.io.Serializable;
import java.time.LocalDate;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * Lombok equality and hash code use every field's value, so changing any field changes the hash.
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CadastroAvulsoFintelSgoIntegracaoDTO implements Serializable {

	private Long tipoCadastro;
	private String tipoCadastroDescr;
	private Long pessoa;
	private Long cadastroGeral;
	private String proprietarioDescr;
	private String cnpjCpf;
	private Long logradouro;
	private String sigla;
	private String logradouroDescr;
	private String numero;
	private String complemento;
	private Long bairro;
	private String bairroDescr;
	private Long cidade;
	private String cidadeDescr;
	private String unidadeFederacao;
	private String ufDescr;
	private String exclusaoLogica;
	private String usuario;
	/**
	 * LocalDate keeps only the calendar day.
	 */
	private LocalDate dataInclusao;
	private LocalDate dataAlteracao;
	private String email;
	private String telefoneResidencial;
	private Long cep;
	private String tipoPessoa;

}
