package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import br.gov.obletor.sibar.DADOSSAIDATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for dados_saida_negocial_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="dados_saida_negocial_Type">
 *   &lt;complexContent>
 *     &lt;extension base="{http://obletor.gov.br/sibar}DADOS_SAIDA_Type">
 *       &lt;sequence>
 *         &lt;element name="QRCODE" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="URL" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dados_saida_negocial_Type", propOrder = { "qrcode", "url" })
public class DadosSaidaNegocialType extends DADOSSAIDATYPE {

  // These are written after the elements inherited from DADOS_SAIDA_Type, because JAXB puts
  // superclass properties first. Both are optional, so either getter can return null after reading
  // a response.
  @XmlElement(name = "QRCODE")
  protected String qrcode;
  @XmlElement(name = "URL")
  protected String url;

  /**
   * Gets the value of the qrcode property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getQRCODE() {
    // This is null when the response had no QRCODE element.
    return qrcode;
  }

  /**
   * Sets the value of the qrcode property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setQRCODE(String value) {
    this.qrcode = value;
  }

  /**
   * Gets the value of the url property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getURL() {
    return url;
  }

  /**
   * Sets the value of the url property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setURL(String value) {
    this.url = value;
  }

}
