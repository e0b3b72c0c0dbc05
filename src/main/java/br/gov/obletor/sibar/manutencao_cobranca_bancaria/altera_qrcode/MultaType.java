package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>
 * Java class for multa_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="multa_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="DATA" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="VALOR" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="PERCENTUAL" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "multa_Type", propOrder = { "data", "valor", "percentual" })
public class MultaType {

  // Unlike juros_Type and desconto_Type, there is no TIPO element, so DATA comes first. All three
  // elements are optional and are dropped when null.
  @XmlElement(name = "DATA")
  @XmlSchemaType(name = "date")
  protected XMLGregorianCalendar data;
  // The scale is kept as given, so 10.0 is written as 10.0, not 10. equals() also treats 10.0 and
  // 10 as different.
  @XmlElement(name = "VALOR")
  protected BigDecimal valor;
  @XmlElement(name = "PERCENTUAL")
  protected BigDecimal percentual;

  /**
   * Gets the value of the data property.
   * 
   * @return possible object is {@link XMLGregorianCalendar }
   * 
   */
  public XMLGregorianCalendar getDATA() {
    // This is null when DATA was absent.
    return data;
  }

  /**
   * Sets the value of the data property.
   * 
   * @param value allowed object is {@link XMLGregorianCalendar }
   * 
   */
  public void setDATA(XMLGregorianCalendar value) {
    this.data = value;
  }

  /**
   * Gets the value of the valor property.
   * 
   * @return possible object is {@link BigDecimal }
   * 
   */
  public BigDecimal getVALOR() {
    return valor;
  }

  /**
   * Sets the value of the valor property.
   * 
   * @param value allowed object is {@link BigDecimal }
   * 
   */
  public void setVALOR(BigDecimal value) {
    this.valor = value;
  }

  /**
   * Gets the value of the percentual property.
   * 
   * @return possible object is {@link BigDecimal }
   * 
   */
  public BigDecimal getPERCENTUAL() {
    return percentual;
  }

  /**
   * Sets the value of the percentual property.
   * 
   * @param value allowed object is {@link BigDecimal }
   * 
   */
  public void setPERCENTUAL(BigDecimal value) {
    this.percentual = value;
  }

}
