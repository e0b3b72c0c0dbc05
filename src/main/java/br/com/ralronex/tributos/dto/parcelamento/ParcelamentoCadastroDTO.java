/*
 * Holds one record's name, address, identifier and status values as a plain mutable object, with
 * Lombok generating getters, setters, equals, hashCode and toString at compile time. The nested
 * builder collects values in its own fields. On build it creates an empty DTO and copies each
 * value in through the generated setters, so it depends only on the DTO's public setter API.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(of = {"id"})
public class ParcelamentoCadastroDTO {
	// Only field used by equals and hashCode; null unless set.
	private Long id;
	private String pessoaNome;
	private Long tipoCadastro;
	private String tipoCadastroDescricao;
	private Long cadastroGeral;
	private Long cep;
	private String numero;
	private String cidade;
	private String unidadeFederacao;
	private String quadra;
	private String lote;
	private String bairro;
	private String setor;
	private String enderecoCompleto;
	// Boxed Boolean with three states: true, false, or null when never set. Unboxing it to a
	// boolean without a null check throws NullPointerException.
	private Boolean vencido;

	private String tipoLogradouro;
	private String logradouro;
	private String cnpjCpf;

	private Long codigoPessoa;

	private String tipoVinculo;

	/** Builder que monta o DTO pelo construtor vazio e pelos setters. */
	public static final class ParcelamentoCadastroDTOBuilder {
		/**
		 * One field per DTO field, with the same name and type. A field added to the DTO also
		 * needs a field here, a fluent method and a setter call in build, or it stays null in
		 * every built DTO.
		 */
		private Long id;
		private String pessoaNome;
		private Long tipoCadastro;
		private String tipoCadastroDescricao;
		private Long cadastroGeral;
		private Long cep;
		private String numero;
		private String cidade;
		private String unidadeFederacao;
		private String quadra;
		private String lote;
		private String bairro;
		private String setor;
		private String enderecoCompleto;
		private Boolean vencido;
		private String tipoLogradouro;
		private String logradouro;
		private String cnpjCpf;
		private Long codigoPessoa;
		private String tipoVinculo;

		/**
		 * Private, so instances come only from the static builder() method.
		 */
		private ParcelamentoCadastroDTOBuilder() {
		}

		public static ParcelamentoCadastroDTOBuilder builder() {
			return new ParcelamentoCadastroDTOBuilder();
		}

		/**
		 * Each fluent method stores its argument, null included, and returns this so calls can
		 * chain. Calling one twice keeps the last value.
		 */
		public ParcelamentoCadastroDTOBuilder id(Long id) {
			this.id = id;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder pessoaNome(String pessoaNome) {
			this.pessoaNome = pessoaNome;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder tipoCadastro(Long tipoCadastro) {
			this.tipoCadastro = tipoCadastro;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder tipoCadastroDescricao(String tipoCadastroDescricao) {
			this.tipoCadastroDescricao = tipoCadastroDescricao;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder cadastroGeral(Long cadastroGeral) {
			this.cadastroGeral = cadastroGeral;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder cep(Long cep) {
			this.cep = cep;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder numero(String numero) {
			this.numero = numero;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder cidade(String cidade) {
			this.cidade = cidade;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder unidadeFederacao(String unidadeFederacao) {
			this.unidadeFederacao = unidadeFederacao;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder quadra(String quadra) {
			this.quadra = quadra;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder lote(String lote) {
			this.lote = lote;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder bairro(String bairro) {
			this.bairro = bairro;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder setor(String setor) {
			this.setor = setor;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder enderecoCompleto(String enderecoCompleto) {
			this.enderecoCompleto = enderecoCompleto;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder vencido(Boolean vencido) {
			this.vencido = vencido;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder tipoLogradouro(String tipoLogradouro) {
			this.tipoLogradouro = tipoLogradouro;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder logradouro(String logradouro) {
			this.logradouro = logradouro;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder cnpjCpf(String cnpjCpf) {
			this.cnpjCpf = cnpjCpf;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder codigoPessoa(Long codigoPessoa) {
			this.codigoPessoa = codigoPessoa;
			return this;
		}

		public ParcelamentoCadastroDTOBuilder tipoVinculo(String tipoVinculo) {
			this.tipoVinculo = tipoVinculo;
			return this;
		}

		/**
		 * Each call creates a fresh DTO from the builder's current values. Because of this the
		 * builder can be reused, and later changes to it do not reach DTOs already built. Fields
		 * never set come out null.
		 */
		public ParcelamentoCadastroDTO build() {
			ParcelamentoCadastroDTO dto = new ParcelamentoCadastroDTO();
			dto.setId(id);
			dto.setPessoaNome(pessoaNome);
			dto.setTipoCadastro(tipoCadastro);
			dto.setTipoCadastroDescricao(tipoCadastroDescricao);
			dto.setCadastroGeral(cadastroGeral);
			dto.setCep(cep);
			dto.setNumero(numero);
			dto.setCidade(cidade);
			dto.setUnidadeFederacao(unidadeFederacao);
			dto.setQuadra(quadra);
			dto.setLote(lote);
			dto.setBairro(bairro);
			dto.setSetor(setor);
			dto.setEnderecoCompleto(enderecoCompleto);
			dto.setVencido(vencido);
			dto.setTipoLogradouro(tipoLogradouro);
			dto.setLogradouro(logradouro);
			dto.setCnpjCpf(cnpjCpf);
			dto.setCodigoPessoa(codigoPessoa);
			dto.setTipoVinculo(tipoVinculo);
			return dto;
		}
	}
}
