package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for dados_entrada_negocial_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="dados_entrada_negocial_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="CODIGO_CONVENENTE" type="{http://www.w3.org/2001/XMLSchema}int"/>
 *         &lt;element name="QRCODE" type="{http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode}qrcode_Type"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dados_entrada_negocial_Type", propOrder = { "codigoconvenente", "qrcode" })
public class DadosEntradaNegocialType {

  // This is a primitive int, so CODIGO_CONVENENTE is always written. An instance that was never
  // given a value sends 0 instead of leaving the element out, and reading a message without it
  // also gives 0.
  @XmlElement(name = "CODIGO_CONVENENTE")
  protected int codigoconvenente;
  // The required flag only shapes the generated schema. A null qrcode is left out of the output
  // unless the marshaller validates against a schema.
  @XmlElement(name = "QRCODE", required = true)
  protected QrcodeType qrcode;

  /**
   * Gets the value of the codigoconvenente property.
   * 
   */
  public int getCODIGOCONVENENTE() {
    return codigoconvenente;
  }

  /**
   * Sets the value of the codigoconvenente property.
   * 
   */
  public void setCODIGOCONVENENTE(int value) {
    this.codigoconvenente = value;
  }

  /**
   * Gets the value of the qrcode property.
   * 
   * @return possible object is {@link QrcodeType }
   * 
   */
  public QrcodeType getQRCODE() {
    return qrcode;
  }

  /**
   * Sets the value of the qrcode property.
   * 
   * @param value allowed object is {@link QrcodeType }
   * 
   */
  public void setQRCODE(QrcodeType value) {
    this.qrcode = value;
  }

}
