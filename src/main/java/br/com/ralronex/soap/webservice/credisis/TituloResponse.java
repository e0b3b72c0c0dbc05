package br.com.ralronex.soap.webservice.credisis;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de TituloResponse complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conte√∫do esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="TituloResponse">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="idWeb" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="grupoParcela" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="avalista" type="{urn:CredisisBoletoInterface}Pessoa" minOccurs="0"/>
 *         &lt;element name="pagador" type="{urn:CredisisBoletoInterface}Pessoa"/>
 *         &lt;element name="numeroSequencial" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="nossonumero" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="linhaDigitavel" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="codigoBarras" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="documento" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dataEmissao" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dataVencimento" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="dataLimitePagamento" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="valor" type="{http://www.w3.org/2001/XMLSchema}float"/>
 *         &lt;element name="quantidadeParcelas" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="parcela" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *         &lt;element name="codigoEspecie" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="instrucao" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="multa" type="{urn:CredisisBoletoInterface}Multa"/>
 *         &lt;element name="aberto" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
 *         &lt;element name="juros" type="{urn:CredisisBoletoInterface}Juros"/>
 *         &lt;element name="desconto1" type="{urn:CredisisBoletoInterface}Desconto"/>
 *         &lt;element name="desconto2" type="{urn:CredisisBoletoInterface}Desconto"/>
 *         &lt;element name="desconto3" type="{urn:CredisisBoletoInterface}Desconto"/>
 *         &lt;element name="protesto" type="{urn:CredisisBoletoInterface}Carencia"/>
 *         &lt;element name="operacoes" type="{urn:CredisisBoletoInterface}Operacoes"/>
 *         &lt;element name="descricao" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="pixCopiaCola" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TituloResponse", propOrder = {
    "idWeb",
    "grupoParcela",
    "avalista",
    "pagador",
    "numeroSequencial",
    "nossonumero",
    "linhaDigitavel",
    "codigoBarras",
    "documento",
    "dataEmissao",
    "dataVencimento",
    "dataLimitePagamento",
    "valor",
    "quantidadeParcelas",
    "parcela",
    "codigoEspecie",
    "instrucao",
    "multa",
    "aberto",
    "juros",
    "desconto1",
    "desconto2",
    "desconto3",
    "protesto",
    "operacoes",
    "descricao",
    "pixCopiaCola"
})
public class TituloResponse {
	
	// Access is by field, so JAXB reads and writes these fields directly and never calls the
	// setters. Each field name is also its element name. Renaming a field changes the XML unless
	// it gets @XmlElement(name = ...). The propOrder list must name every field here; adding a
	// field without listing it makes JAXB reject the class.
	@XmlElement(required = true)
	protected String idWeb;
	
	@XmlElement(required = true)
	protected String grupoParcela;
	
	// Only avalista, instrucao and pixCopiaCola may be absent in the schema, so callers should
	// expect null here.
	protected Pessoa avalista;
	
	// The payer is required, unlike avalista above, but it still reaches Java as null if the
	// service omits it.
	@XmlElement(required = true)
	protected Pessoa pagador;

	// xs:integer has no size limit, so numeroSequencial, quantidadeParcelas and parcela map to
	// BigInteger rather than int or long.
	@XmlElement(required = true)
	protected BigInteger numeroSequencial;

	@XmlElement(required = true)
	protected String nossonumero;
	
	@XmlElement(required = true)
	protected String linhaDigitavel;
	
	@XmlElement(required = true)
	protected String codigoBarras;
	
	@XmlElement(required = true)
	protected String documento;
	
	// The three dates stay as xs:string, so no date parsing happens here. Callers get the text
	// exactly as the service sent it.
	@XmlElement(required = true)
	protected String dataEmissao;
	
	@XmlElement(required = true)
	protected String dataVencimento;
	
	@XmlElement(required = true)
	protected String dataLimitePagamento;
	
	// This is a primitive float mapped from xs:float. If the element is missing it stays 0.0f, so
	// an absent value cannot be told apart from zero.
	protected float valor;
	
	@XmlElement(required = true)
	protected BigInteger quantidadeParcelas;

	@XmlElement(required = true)
	protected BigInteger parcela;
	
	@XmlElement(required = true)
	protected String codigoEspecie;
	
	// This is optional in the schema and, as a reference type, stays null when omitted.
	protected String instrucao;
	
	@XmlElement(required = true)
	protected Multa multa;
	
	// This is a primitive boolean. A missing element leaves it false, the same as an explicit
	// false.
	protected boolean aberto;
	
	@XmlElement(required = true)
	protected Juros juros;
	
	// All three discount slots are required elements. Each one arrives as its own Desconto and is
	// not collected into a list.
	@XmlElement(required = true)
	protected Desconto desconto1;
	
	@XmlElement(required = true)
	protected Desconto desconto2;
	
	@XmlElement(required = true)
	protected Desconto desconto3;
	
	// The element and field are named protesto, but the type is Carencia.
	@XmlElement(required = true)
	protected Carencia protesto;

	@XmlElement(required = true)
	protected Operacoes operacoes;
	
	@XmlElement(required = true)
	protected String descricao;

	// The last element in propOrder is optional, so null means the response carried no
	// pixCopiaCola.
	protected String pixCopiaCola;
	
	/**
	 * Obtem o valor da propriedade idWeb.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getIdWeb() {
		return idWeb;
	}
	
	/**
	 * Define o valor da propriedade idWeb.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setIdWeb(String value) {
		this.idWeb = value;
	}
	
	/**
	 * Obtem o valor da propriedade grupoParcela.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getGrupoParcela() {
		return grupoParcela;
	}
	
	/**
	 * Define o valor da propriedade grupoParcela.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setGrupoParcela(String value) {
		this.grupoParcela = value;
	}

	/**
	 * Obtem o valor da propriedade avalista.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Pessoa }
	 *     
	 */
	public Pessoa getAvalista() {
		return avalista;
	}

	/**
	 * Define o valor da propriedade avalista.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Pessoa }
	 *     
	 */
	public void setAvalista(Pessoa value) {
		this.avalista = value;
	}

	/**
	 * Obtem o valor da propriedade pagador.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Pessoa }
	 *     
	 */
	public Pessoa getPagador() {
		return pagador;
	}

	/**
	 * Define o valor da propriedade pagador.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Pessoa }
	 *     
	 */
	public void setPagador(Pessoa value) {
		this.pagador = value;
	}

	/**
	 * Obtem o valor da propriedade numeroSequencial.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getNumeroSequencial() {
		return numeroSequencial;
	}

	/**
	 * Define o valor da propriedade numeroSequencial.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setNumeroSequencial(BigInteger value) {
		this.numeroSequencial = value;
	}

	/**
	 * Obtem o valor da propriedade nossonumero.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getNossonumero() {
		return nossonumero;
	}

	/**
	 * Define o valor da propriedade nossonumero.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setNossonumero(String value) {
		this.nossonumero = value;
	}

	/**
	 * Obtem o valor da propriedade linhaDigitavel.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getLinhaDigitavel() {
		return linhaDigitavel;
	}

	/**
	 * Define o valor da propriedade linhaDigitavel.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setLinhaDigitavel(String value) {
		this.linhaDigitavel = value;
	}

	/**
	 * Obtem o valor da propriedade codigoBarras.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCodigoBarras() {
		return codigoBarras;
	}

	/**
	 * Define o valor da propriedade codigoBarras.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCodigoBarras(String value) {
		this.codigoBarras = value;
	}

	/**
	 * Obtem o valor da propriedade documento.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDocumento() {
		return documento;
	}

	/**
	 * Define o valor da propriedade documento.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDocumento(String value) {
		this.documento = value;
	}

	/**
	 * Obtem o valor da propriedade dataEmissao.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDataEmissao() {
		return dataEmissao;
	}

	/**
	 * Define o valor da propriedade dataEmissao.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDataEmissao(String value) {
		this.dataEmissao = value;
	}

	/**
	 * Obtem o valor da propriedade dataVencimento.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDataVencimento() {
		return dataVencimento;
	}

	/**
	 * Define o valor da propriedade dataVencimento.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDataVencimento(String value) {
		this.dataVencimento = value;
	}

	/**
	 * Obtem o valor da propriedade dataLimitePagamento.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDataLimitePagamento() {
		return dataLimitePagamento;
	}

	/**
	 * Define o valor da propriedade dataLimitePagamento.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDataLimitePagamento(String value) {
		this.dataLimitePagamento = value;
	}

	/**
	 * Obtem o valor da propriedade valor.
	 * 
	 */
	public float getValor() {
		return valor;
	}

	/**
	 * Define o valor da propriedade valor.
	 * 
	 */
	public void setValor(float value) {
		this.valor = value;
	}

	/**
	 * Obtem o valor da propriedade quantidadeParcelas.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getQuantidadeParcelas() {
		return quantidadeParcelas;
	}

	/**
	 * Define o valor da propriedade quantidadeParcelas.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setQuantidadeParcelas(BigInteger value) {
		this.quantidadeParcelas = value;
	}

	/**
	 * Obtem o valor da propriedade parcela.
	 * 
	 * @return
	 *     possible object is
	 *     {@link BigInteger }
	 *     
	 */
	public BigInteger getParcela() {
		return parcela;
	}

	/**
	 * Define o valor da propriedade parcela.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link BigInteger }
	 *     
	 */
	public void setParcela(BigInteger value) {
		this.parcela = value;
	}

	/**
	 * Obtem o valor da propriedade codigoEspecie.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCodigoEspecie() {
		return codigoEspecie;
	}

	/**
	 * Define o valor da propriedade codigoEspecie.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCodigoEspecie(String value) {
		this.codigoEspecie = value;
	}

	/**
	 * Obtem o valor da propriedade instrucao.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getInstrucao() {
		return instrucao;
	}

	/**
	 * Define o valor da propriedade instrucao.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setInstrucao(String value) {
		this.instrucao = value;
	}

	/**
	 * Obtem o valor da propriedade multa.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Multa }
	 *     
	 */
	public Multa getMulta() {
		return multa;
	}

	/**
	 * Define o valor da propriedade multa.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Multa }
	 *     
	 */
	public void setMulta(Multa value) {
		this.multa = value;
	}

	/**
	 * Obtem o valor da propriedade aberto.
	 * 
	 */
	public boolean isAberto() {
		return aberto;
	}

	/**
	 * Define o valor da propriedade aberto.
	 * 
	 */
	public void setAberto(boolean value) {
		this.aberto = value;
	}

	/**
	 * Obtem o valor da propriedade juros.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Juros }
	 *     
	 */
	public Juros getJuros() {
		return juros;
	}

	/**
	 * Define o valor da propriedade juros.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Juros }
	 *     
	 */
	public void setJuros(Juros value) {
		this.juros = value;
	}

	/**
	 * Obtem o valor da propriedade desconto1.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Desconto }
	 *     
	 */
	public Desconto getDesconto1() {
		return desconto1;
	}

	/**
	 * Define o valor da propriedade desconto1.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Desconto }
	 *     
	 */
	public void setDesconto1(Desconto value) {
		this.desconto1 = value;
	}

	/**
	 * Obtem o valor da propriedade desconto2.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Desconto }
	 *     
	 */
	public Desconto getDesconto2() {
		return desconto2;
	}

	/**
	 * Define o valor da propriedade desconto2.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Desconto }
	 *     
	 */
	public void setDesconto2(Desconto value) {
		this.desconto2 = value;
	}

	/**
	 * Obtem o valor da propriedade desconto3.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Desconto }
	 *     
	 */
	public Desconto getDesconto3() {
		return desconto3;
	}

	/**
	 * Define o valor da propriedade desconto3.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Desconto }
	 *     
	 */
	public void setDesconto3(Desconto value) {
		this.desconto3 = value;
	}

	/**
	 * Obtem o valor da propriedade protesto.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Carencia }
	 *     
	 */
	public Carencia getProtesto() {
		return protesto;
	}

	/**
	 * Define o valor da propriedade protesto.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Carencia }
	 *     
	 */
	public void setProtesto(Carencia value) {
		this.protesto = value;
	}

	/**
	 * Obtem o valor da propriedade operacoes.
	 * 
	 * @return
	 *     possible object is
	 *     {@link Operacoes }
	 *     
	 */
	public Operacoes getOperacoes() {
		return operacoes;
	}

	/**
	 * Define o valor da propriedade operacoes.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link Operacoes }
	 *     
	 */
	public void setOperacoes(Operacoes value) {
		this.operacoes = value;
	}

	// Like the other accessors, this plain getter and setter pair is not used by JAXB, because
	// access is by field.
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getPixCopiaCola() {
		return pixCopiaCola;
	}

	public void setPixCopiaCola(String pixCopiaCola) {
		this.pixCopiaCola = pixCopiaCola;
	}
}
