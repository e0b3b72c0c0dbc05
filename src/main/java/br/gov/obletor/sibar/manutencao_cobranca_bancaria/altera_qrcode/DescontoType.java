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
 * Java class for desconto_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="desconto_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="TIPO" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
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
@XmlType(name = "desconto_Type", propOrder = { "tipo", "data", "valor", "percentual" })
public class DescontoType {

  // Every element is optional and null fields are left out. A DescontoType with nothing set
  // therefore marshals as an empty DESCONTO element rather than disappearing.
  @XmlElement(name = "TIPO")
  protected String tipo;
  // This maps to xs:date, so the value should carry only year, month, day and optionally a
  // timezone, with no time of day.
  @XmlElement(name = "DATA")
  @XmlSchemaType(name = "date")
  protected XMLGregorianCalendar data;
  // BigDecimal keeps the scale it was built with, so 5.50 and 5.5 are written as given. equals()
  // also treats them as different, so compare amounts with compareTo.
  @XmlElement(name = "VALOR")
  protected BigDecimal valor;
  // Nothing here makes PERCENTUAL and VALOR exclusive, so both may be set and sent at once.
  @XmlElement(name = "PERCENTUAL")
  protected BigDecimal percentual;

  /**
   * Gets the value of the tipo property.
   * 
   * @return possible object is {@link String }
   * 
   */
  public String getTIPO() {
    return tipo;
  }

  /**
   * Sets the value of the tipo property.
   * 
   * @param value allowed object is {@link String }
   * 
   */
  public void setTIPO(String value) {
    this.tipo = value;
  }

  /**
   * Gets the value of the data property.
   * 
   * @return possible object is {@link XMLGregorianCalendar }
   * 
   */
  public XMLGregorianCalendar getDATA() {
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
