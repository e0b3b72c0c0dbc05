/*
 * A mutable result bean, with no JAXB annotations, holding the same fifteen fields as
 * GetAutenticidadeEnvio from documento through tipoPessoa, identical in name and type, plus a
 * retorno String. It has no userKey or codigoAutenticidade. All values are stored and returned as
 * set, with no parsing or validation.
 */
package br.com.ralronex.tributos.ws.domain;

public class GetAutenticidadeResposta {
	
	/**
	 * The fields from here to tipoPessoa must stay matched with GetAutenticidadeEnvio so that
	 * values keep copying across one to one.
	 */
	private Integer documento;
	private Integer tipoDocumento;
	private Integer exercicio;
	private String tipoDocumentoDescricao;
	/**
	 * A String, while GeraCertidaoQuitacaoITBIEnvio uses an Integer for finalidade.
	 */
	private String finalidade;
	private Integer tipoCadastro;
	/**
	 * An Integer here, while GeraCertidaoQuitacaoITBIEnvio uses a Long for the field of the same
	 * name.
	 */
	private Integer cadastroGeral;
	private String nomeRequerente;
	private String cnpjCpf;
	private String subTipo;
	private String cpfRequerente;
	/**
	 * Dates are held as Strings with no parsing, so no date arithmetic or format check happens in
	 * this class.
	 */
	private String dataValidade;
	private String dataEmissao;
	private String tipoPessoaRequerente;
	private String tipoPessoa;
	/**
	 * A String here, while GeraCarneResposta holds its retorno as a Long. The two result fields
	 * cannot be handled with a shared type.
	 */
	private String retorno;

	public Integer getDocumento() {
		return documento;
	}

	public void setDocumento(Integer documento) {
		this.documento = documento;
	}

	public Integer getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(Integer tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}

	public Integer getExercicio() {
		return exercicio;
	}

	public void setExercicio(Integer exercicio) {
		this.exercicio = exercicio;
	}

	public String getTipoDocumentoDescricao() {
		return tipoDocumentoDescricao;
	}

	public void setTipoDocumentoDescricao(String tipoDocumentoDescricao) {
		this.tipoDocumentoDescricao = tipoDocumentoDescricao;
	}

	public String getFinalidade() {
		return finalidade;
	}

	public void setFinalidade(String finalidade) {
		this.finalidade = finalidade;
	}

	public Integer getTipoCadastro() {
		return tipoCadastro;
	}

	public void setTipoCadastro(Integer tipoCadastro) {
		this.tipoCadastro = tipoCadastro;
	}

	public Integer getCadastroGeral() {
		return cadastroGeral;
	}

	public void setCadastroGeral(Integer cadastroGeral) {
		this.cadastroGeral = cadastroGeral;
	}

	public String getNomeRequerente() {
		return nomeRequerente;
	}

	public void setNomeRequerente(String nomeRequerente) {
		this.nomeRequerente = nomeRequerente;
	}

	public String getCnpjCpf() {
		return cnpjCpf;
	}

	public void setCnpjCpf(String cnpjCpf) {
		this.cnpjCpf = cnpjCpf;
	}

	public String getSubTipo() {
		return subTipo;
	}

	public void setSubTipo(String subTipo) {
		this.subTipo = subTipo;
	}

	public String getCpfRequerente() {
		return cpfRequerente;
	}

	public void setCpfRequerente(String cpfRequerente) {
		this.cpfRequerente = cpfRequerente;
	}

	public String getDataValidade() {
		return dataValidade;
	}

	public void setDataValidade(String dataValidade) {
		this.dataValidade = dataValidade;
	}

	public String getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(String dataEmissao) {
		this.dataEmissao = dataEmissao;
	}

	public String getTipoPessoaRequerente() {
		return tipoPessoaRequerente;
	}

	public void setTipoPessoaRequerente(String tipoPessoaRequerente) {
		this.tipoPessoaRequerente = tipoPessoaRequerente;
	}

	public String getTipoPessoa() {
		return tipoPessoa;
	}

	public void setTipoPessoa(String tipoPessoa) {
		this.tipoPessoa = tipoPessoa;
	}

	public String getRetorno() {
		return retorno;
	}

	public void setRetorno(String retorno) {
		this.retorno = retorno;
	}
}
