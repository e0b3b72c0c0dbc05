/*
 * A mutable bean, with no JAXB annotations, that carries a userKey and a codigoAutenticidade. It
 * also carries fifteen fields that match GetAutenticidadeResposta in name and type, from documento
 * through tipoPessoa. Because the names and types match, values can be copied field for field
 * between the two classes without conversion. Every field is a plain nullable wrapper or String,
 * stored as given without validation.
 */
package br.com.ralronex.tributos.ws.domain;

public class GetAutenticidadeEnvio {

	private String userKey;
	/**
	 * A free-form String, stored and returned unchanged. This class does not check its length or
	 * content.
	 */
	private String codigoAutenticidade;
	
	/**
	 * This field and the ones below mirror GetAutenticidadeResposta. Changing the name or type of
	 * one of them here breaks that one-to-one correspondence unless it is changed there too.
	 */
	private Integer documento;
	private Integer tipoDocumento;
	private Integer exercicio;
	private String tipoDocumentoDescricao;
	/**
	 * A String here, while GeraCertidaoQuitacaoITBIEnvio keeps finalidade as an Integer.
	 */
	private String finalidade;
	private Integer tipoCadastro;
	/**
	 * An Integer, while GeraCertidaoQuitacaoITBIEnvio uses a Long for the field of the same name.
	 */
	private Integer cadastroGeral;
	private String nomeRequerente;
	/**
	 * A single String that is not parsed or checked for format here.
	 */
	private String cnpjCpf;
	private String subTipo;
	private String cpfRequerente;
	/**
	 * Both dates are kept as Strings, not Date objects. No parsing happens in this class, so any
	 * format arrives and leaves exactly as set.
	 */
	private String dataValidade;
	private String dataEmissao;
	private String tipoPessoaRequerente;
	private String tipoPessoa;

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getCodigoAutenticidade() {
		return codigoAutenticidade;
	}

	public void setCodigoAutenticidade(String codigoAutenticidade) {
		this.codigoAutenticidade = codigoAutenticidade;
	}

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
}
