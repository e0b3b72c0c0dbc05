/*
 * JAXB-bound request passed to gerarBoleto, carrying twenty-three elements in a fixed propOrder
 * sequence. It composes the other bound types: Pessoa for pagador and avalista, Carencia for
 * protesto, Multa and Juros, and three Desconto slots. Each setter stores its argument by
 * reference, so nested objects remain shared with the caller. No cross-field rules, such as an
 * ordering of the three dates or a relation between installment fields, are checked here.
 */
package br.com.ralronex.soap.webservice.credisis;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Every field must appear in propOrder, and the listed order is the element order in the message;
 * adding a field without listing it makes JAXB context creation fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TituloRequest", propOrder = { "avalista", "pagador", "documento", "dataEmissao", "dataVencimento",
		"dataLimitePagamento", "valor", "grupoParcela", "nossonumero", "quantidadeParcelas", "intervaloParcela",
		"layout", "formato", "codigoEspecie", "protesto", "tipoEnvio", "instrucao", "multa", "juros", "desconto1",
		"desconto2", "desconto3", "descricao" })
public class TituloRequest {

	// This field is optional, unlike pagador below, which is marked required.
	protected Pessoa avalista;
	@XmlElement(required = true)
	protected Pessoa pagador;
	@XmlElement(required = true)
	protected String documento;
	// All three dates are marshalled as xs:date and are marked required in the schema, though the
	// setters accept null.
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dataEmissao;
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dataVencimento;
	@XmlElement(required = true)
	@XmlSchemaType(name = "date")
	protected XMLGregorianCalendar dataLimitePagamento;
	// Because this is a primitive float, it is always written and is 0 if never set; the
	// BigInteger fields below are instead omitted when null.
	protected float valor;
	protected String grupoParcela;
	protected String nossonumero;
	// quantidadeParcelas and intervaloParcela are optional integers stored independently of
	// grupoParcela; nothing here relates their values.
	protected BigInteger quantidadeParcelas;
	protected BigInteger intervaloParcela;
	protected String layout;
	// Written as the enum's lowercase value, pdf or html; a null value omits the element.
	@XmlSchemaType(name = "string")
	protected FormatoImpressao formato;
	@XmlElement(required = true)
	protected String codigoEspecie;
	// Required Carencia, the same type nested inside Multa and Juros.
	@XmlElement(required = true)
	protected Carencia protesto;
	protected String tipoEnvio;
	protected String instrucao;
	protected Multa multa;
	protected Juros juros;
	// These are three independent optional slots rather than a list, written in numeric order;
	// unused slots stay null and are omitted from the output.
	protected Desconto desconto1;
	protected Desconto desconto2;
	protected Desconto desconto3;
	protected String descricao;

	public Pessoa getAvalista() {
		return avalista;
	}

	public void setAvalista(Pessoa value) {
		this.avalista = value;
	}

	public Pessoa getPagador() {
		return pagador;
	}

	public void setPagador(Pessoa value) {
		this.pagador = value;
	}

	public String getDocumento() {
		return documento;
	}

	public void setDocumento(String value) {
		this.documento = value;
	}

	public XMLGregorianCalendar getDataEmissao() {
		return dataEmissao;
	}

	public void setDataEmissao(XMLGregorianCalendar value) {
		this.dataEmissao = value;
	}

	public XMLGregorianCalendar getDataVencimento() {
		return dataVencimento;
	}

	public void setDataVencimento(XMLGregorianCalendar value) {
		this.dataVencimento = value;
	}

	public XMLGregorianCalendar getDataLimitePagamento() {
		return dataLimitePagamento;
	}

	public void setDataLimitePagamento(XMLGregorianCalendar value) {
		this.dataLimitePagamento = value;
	}

	public float getValor() {
		return valor;
	}

	public void setValor(float value) {
		this.valor = value;
	}

	public String getGrupoParcela() {
		return grupoParcela;
	}

	public void setGrupoParcela(String value) {
		this.grupoParcela = value;
	}

	public String getNossonumero() {
		return nossonumero;
	}

	public void setNossonumero(String value) {
		this.nossonumero = value;
	}

	public BigInteger getQuantidadeParcelas() {
		return quantidadeParcelas;
	}

	public void setQuantidadeParcelas(BigInteger value) {
		this.quantidadeParcelas = value;
	}

	public BigInteger getIntervaloParcela() {
		return intervaloParcela;
	}

	public void setIntervaloParcela(BigInteger value) {
		this.intervaloParcela = value;
	}

	public String getLayout() {
		return layout;
	}

	public void setLayout(String value) {
		this.layout = value;
	}

	public FormatoImpressao getFormato() {
		return formato;
	}

	public void setFormato(FormatoImpressao value) {
		this.formato = value;
	}

	public String getCodigoEspecie() {
		return codigoEspecie;
	}

	public void setCodigoEspecie(String value) {
		this.codigoEspecie = value;
	}

	public Carencia getProtesto() {
		return protesto;
	}

	public void setProtesto(Carencia value) {
		this.protesto = value;
	}

	public String getTipoEnvio() {
		return tipoEnvio;
	}

	public void setTipoEnvio(String value) {
		this.tipoEnvio = value;
	}

	public String getInstrucao() {
		return instrucao;
	}

	public void setInstrucao(String value) {
		this.instrucao = value;
	}

	public Multa getMulta() {
		return multa;
	}

	public void setMulta(Multa value) {
		this.multa = value;
	}

	public Juros getJuros() {
		return juros;
	}

	public void setJuros(Juros value) {
		this.juros = value;
	}

	public Desconto getDesconto1() {
		return desconto1;
	}

	public void setDesconto1(Desconto value) {
		this.desconto1 = value;
	}

	public Desconto getDesconto2() {
		return desconto2;
	}

	public void setDesconto2(Desconto value) {
		this.desconto2 = value;
	}

	public Desconto getDesconto3() {
		return desconto3;
	}

	public void setDesconto3(Desconto value) {
		this.desconto3 = value;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String value) {
		this.descricao = value;
	}
}
