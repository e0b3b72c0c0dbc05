package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for devedor_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="devedor_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CPF" type="{http://www.w3.org/2001/XMLSchema}long" minOccurs="0"/>
 *         &lt;element name="NOME" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="CNPJ" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="RAZAO_SOCIAL" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="ENDERECO" type="{http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode}endereco_Type" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "devedor_Type", propOrder = { "cpf", "nome", "cnpj", "razaosocial", "endereco" })
public class DevedorType {

  // CPF is numeric while CNPJ is text, so leading zeros survive only in CNPJ. A CPF entered as
  // 01234567890 is held as 1234567890 and written without the zero.
  @XmlElement(name = "CPF")
  protected Long cpf;
  @XmlElement(name = "NOME")
  protected String nome;
  // Nothing here makes CPF and NOME, or CNPJ and RAZAO_SOCIAL, appear together or exclude each
  // other. All five elements are optional and null ones are left out.
  @XmlElement(name = "CNPJ")
  protected String cnpj;
  @XmlElement(name = "RAZAO_SOCIAL")
  protected String razaosocial;
  @XmlElement(name = "ENDERECO")
  protected EnderecoType endereco;

  /**
   * Gets the value of the cpf property.
   * 
   * @return possible object is {@link Long }
   * 
   */
  public Long getCPF() {
    // This returns null when CPF was absent, and unboxing that null into a long throws
    // NullPointerException.
    return cpf;
  }

  /**
   * Sets the value of the cpf property.
   * 
   * @param value allowed object is {@link Long }
   * 
   */
  public void setCPF(Long value) {
    this.cpf = value;
  }

  /**
   * Gets the value of the nome property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getNOME() {
    return nome;
  }

  /**
   * Sets the value of the nome property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setNOME(String value) {
    this.nome = value;
  }

  /**
   * Gets the value of the cnpj property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getCNPJ() {
    return cnpj;
  }

  /**
   * Sets the value of the cnpj property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setCNPJ(String value) {
    this.cnpj = value;
  }

  /**
   * Gets the value of the razaosocial property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getRAZAOSOCIAL() {
    return razaosocial;
  }

  /**
   * Sets the value of the razaosocial property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setRAZAOSOCIAL(String value) {
    this.razaosocial = value;
  }

  /**
   * Gets the value of the endereco property.
   * 
   * @return possible object is {@link EnderecoType }
   * 
   */
  public EnderecoType getENDERECO() {
    return endereco;
  }

  /**
   * Sets the value of the endereco property.
   * 
   * @param value allowed object is {@link EnderecoType }
   * 
   */
  public void setENDERECO(EnderecoType value) {
    this.endereco = value;
  }

}
