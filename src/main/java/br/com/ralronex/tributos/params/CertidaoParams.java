/*
 * Parameters for a certificate request, holding the taxpayer and requester identity, the cadastro,
 * the finalidade and a document number, plus derived getters that Jackson serializes. Most strings
 * start empty and documento starts at 0, so values never set stay "" or 0 rather than null.
 * getCnpjCpf and getCnpjCpfRequerente choose CPF or CNPJ from the person type "F" or "J". The
 * finalidade supplies the document type and the sequence.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.ws.domain.FinalidadeCertidao;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.ToString;

@ToString
public class CertidaoParams {

	private String userKey;

	private Integer tipoCadastro;

	private Long cadastroGeral;

	/**
	 * This empty default, like those below, stays in place when a caller never sets the field,
	 * because only explicit setters replace it.
	 */
	private String cnpj = "";

	private String cpf = "";

	private String cpfRequerente = "";

	private String cnpjRequerente = "";

	private String tipoPessoa = "";

	private String tipoPessoaRequerente = "";

	private String nomeRequerente = "";

	private FinalidadeCertidao finalidade;

	private String finalidadeOutros = "";

	private Integer documento = 0;

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public Integer getTipoCadastro() {
		return tipoCadastro;
	}

	public void setTipoCadastro(Integer tipoCadastro) {
		this.tipoCadastro = tipoCadastro;
	}

	public Long getCadastroGeral() {
		return cadastroGeral;
	}

	public void setCadastroGeral(Long cadastroGeral) {
		this.cadastroGeral = cadastroGeral;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public String getCpfRequerente() {
		return cpfRequerente;
	}

	public void setCpfRequerente(String cpfRequerente) {
		this.cpfRequerente = cpfRequerente;
	}

	public String getCnpjRequerente() {
		return cnpjRequerente;
	}

	public void setCnpjRequerente(String cnpjRequerente) {
		this.cnpjRequerente = cnpjRequerente;
	}

	public String getTipoPessoa() {
		return tipoPessoa;
	}

	public void setTipoPessoa(String tipoPessoa) {
		this.tipoPessoa = tipoPessoa;
	}

	public String getTipoPessoaRequerente() {
		return tipoPessoaRequerente;
	}

	public void setTipoPessoaRequerente(String tipoPessoaRequerente) {
		this.tipoPessoaRequerente = tipoPessoaRequerente;
	}

	public String getNomeRequerente() {
		return nomeRequerente;
	}

	public void setNomeRequerente(String nomeRequerente) {
		this.nomeRequerente = nomeRequerente;
	}

	public FinalidadeCertidao getFinalidade() {
		return finalidade;
	}

	public void setFinalidade(FinalidadeCertidao finalidade) {
		this.finalidade = finalidade;
	}

	public String getFinalidadeOutros() {
		return finalidadeOutros;
	}

	public void setFinalidadeOutros(String finalidadeOutros) {
		this.finalidadeOutros = finalidadeOutros;
	}

	public Integer getDocumento() {
		return documento;
	}

	public void setDocumento(Integer documento) {
		this.documento = documento;
	}

	@JsonProperty
	public String getCnpjCpf() {
		if ("F".equals(this.tipoPessoa) && this.cpf != null)
			return this.cpf;

		if ("J".equals(this.tipoPessoa) && this.cnpj != null)
			return this.cnpj;

		return " ";
	}

	@JsonIgnore
	public String getCnpjCpfRequerente() {
		if ("F".equals(this.tipoPessoaRequerente) && this.cpfRequerente != null)
			return this.cpfRequerente;

		if ("J".equals(this.tipoPessoaRequerente) && this.cnpjRequerente != null)
			return this.cnpjRequerente;

		return null;
	}

	/**
	 * A null finalidade yields 0 instead of a null type, and getFinalidadeSequencia follows the
	 * same rule.
	 */
	@JsonProperty
	public Integer getTipoDocumento() {
		if (this.finalidade != null)
			return this.finalidade.getTipoDocumento();

		return 0;
	}

	/**
	 * The explicit name makes the serialized key finalidadeSequencia.
	 */
	@JsonProperty("finalidadeSequencia")
	public Integer getFinalidadeSequencia() {
		if (this.finalidade != null)
			return this.finalidade.getSequencia();

		return 0;
	}

}
