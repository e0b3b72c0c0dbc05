/*
 * Carries one general-registry record, including its address, property and location codes, plus
 * flattened person fields and a nested PessoaDTO. Lombok's @Data generates the accessors, equals,
 * hashCode and toString. set() rebuilds the nested PessoaDTO from its own non-null values and
 * clears the flat pessoa field.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;
import java.util.Optional;

import lombok.Data;

/**
 * The type Cadastro geral dto.
 */
@Data
public class CadastroGeralDTO {

	private Long id;
	private Long tipoCadastro;
	private Long cadastroGeral;
	private Long logradouro;
	private Long cidade;
	private Long bairro;
	private Long cep;
	private String numero;
	private LocalDate dataInclusao;
	private LocalDate dataAlteracao;
	private Long sequenciaEndereco;
	/**
	 * New instances start at "N"; the generated setter can overwrite it.
	 */
	private String exclusaoLogica = "N";
	private String tipoImovel;
	private PessoaDTO pessoaDTO;
	private String zona;
	private String quadra;
	private String data;
	private String inscricaoCadastral;
	private String cidadeCadastro;
	private String ufCadastro;
	private String bairroCadastro;
	private String tipoLogradouroCadastro;
	private String tipoLogradouroDescricaoCadastro;
	private String logradouroCadastro;
	private String numeroCadastro;
	private String cepCadastro;
	private String complementoCadastro;
	private String complementoLoteCadastro;

	/**
	 * Kept apart from pessoaDTO; set() clears it through clearFields().
	 */
	private Long pessoa;
	private String nome;
	private String nomeFantasia;
	private String cnpjCpf;
	/**
	 * Clear fields cadastro geral dto.
	 *
	 * @return the cadastro geral dto
	 */
	private CadastroGeralDTO clearFields(){
		// Only pessoa is nulled; nome, nomeFantasia and cnpjCpf keep their values.
		this.setPessoa(null);
		return this;
	}

	/**
	 * Set cadastro geral dto.
	 *
	 * @return the cadastro geral dto
	 */
	public CadastroGeralDTO set() {
		// pessoaDTO must be non-null, or the first getter call throws NullPointerException. The
		// fresh PessoaDTO receives only the non-null values, so null ones stay at PessoaDTO's own
		// defaults.
		PessoaDTO dto = new PessoaDTO();
		Optional.ofNullable(pessoaDTO.getPessoa()).ifPresent(dto::setPessoa);
		Optional.ofNullable(pessoaDTO.getCnpjCpf()).ifPresent(dto::setCnpjCpf);
		Optional.ofNullable(pessoaDTO.getTipoPessoa()).ifPresent(dto::setTipoPessoa);
		Optional.ofNullable(pessoaDTO.getNome()).ifPresent(dto::setNome);
		Optional.ofNullable(pessoaDTO.getNomeFantasia()).ifPresent(dto::setNomeFantasia);
		Optional.ofNullable(pessoaDTO.getCidade()).ifPresent(dto::setCidade);
		Optional.ofNullable(pessoaDTO.getUf()).ifPresent(dto::setUf);
		Optional.ofNullable(pessoaDTO.getBairro()).ifPresent(dto::setBairro);
		Optional.ofNullable(pessoaDTO.getTipoLogradouro()).ifPresent(dto::setTipoLogradouro);
		Optional.ofNullable(pessoaDTO.getLogradouro()).ifPresent(dto::setLogradouro);
		Optional.ofNullable(pessoaDTO.getNumero()).ifPresent(dto::setNumero);
		Optional.ofNullable(pessoaDTO.getNumero()).ifPresent(dto::setNumero);
		Optional.ofNullable(pessoaDTO.getComplemento()).ifPresent(dto::setComplemento);
		Optional.ofNullable(pessoaDTO.getCep()).ifPresent(dto::setCep);
		// After set(), pessoa is null, and the person id survives only in pessoaDTO.getPessoa(),
		// if it was non-null.
		this.clearFields();
		this.setPessoaDTO(dto);
		return this;
	}
}
