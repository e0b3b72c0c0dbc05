package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * 
 * 
 * <p>
 * Java class for qrcode_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="qrcode_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="IDENTIFICADOR_QRCODE" type="{http://www.w3.org/2001/XMLSchema}long"/>
 *         &lt;element name="DATA_VENCIMENTO" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="VALOR" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="DATA_EMISSAO" type="{http://www.w3.org/2001/XMLSchema}date" minOccurs="0"/>
 *         &lt;element name="JUROS_MORA" type="{http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode}juros_Type" minOccurs="0"/>
 *         &lt;element name="VALOR_ABATIMENTO" type="{http://www.w3.org/2001/XMLSchema}decimal" minOccurs="0"/>
 *         &lt;element name="DIAS_POS_VENCIMENTO" type="{http://www.w3.org/2001/XMLSchema}short" minOccurs="0"/>
 *         &lt;element name="DEVEDOR" type="{http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode}devedor_Type" minOccurs="0"/>
 *         &lt;element name="MULTA" type="{http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode}multa_Type" minOccurs="0"/>
 *         &lt;element name="DESCONTO" type="{http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode}desconto_Type" minOccurs="0"/>
 *         &lt;element name="MENSAGENS" type="{http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode}mensagens_Type" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "qrcode_Type", propOrder = { "identificadorqrcode", "datavencimento", "valor",
    "dataemissao", "jurosmora", "valorabatimento", "diasposvencimento", "devedor", "multa",
    "desconto", "mensagens" })
public class QrcodeType {

  // This is a primitive long. IDENTIFICADOR_QRCODE is always written and is the only required
  // element; if it is never set, it goes out as 0. Elements are written in propOrder order, not
  // field order, and that list must keep matching the schema sequence.
  @XmlElement(name = "IDENTIFICADOR_QRCODE")
  protected long identificadorqrcode;
  // This maps to xs:date, like DATA_EMISSAO below. Set year, month, day and optionally a timezone,
  // with no time of day.
  @XmlElement(name = "DATA_VENCIMENTO")
  @XmlSchemaType(name = "date")
  protected XMLGregorianCalendar datavencimento;
  // The scale is kept on output, so 100.00 is written as 100.00. equals() tells 100.00 from 100,
  // so compare amounts with compareTo.
  @XmlElement(name = "VALOR")
  protected BigDecimal valor;
  @XmlElement(name = "DATA_EMISSAO")
  @XmlSchemaType(name = "date")
  protected XMLGregorianCalendar dataemissao;
  // JUROS_MORA, MULTA and DESCONTO are separate optional blocks. A null one is omitted, while one
  // that is set but has every field null writes an empty element.
  @XmlElement(name = "JUROS_MORA")
  protected JurosType jurosmora;
  @XmlElement(name = "VALOR_ABATIMENTO")
  protected BigDecimal valorabatimento;
  // This is xs:short, range -32768 to 32767. It is a wrapper so that absence can be told from
  // zero, which means callers must check for null before unboxing.
  @XmlElement(name = "DIAS_POS_VENCIMENTO")
  protected Short diasposvencimento;
  @XmlElement(name = "DEVEDOR")
  protected DevedorType devedor;
  @XmlElement(name = "MULTA")
  protected MultaType multa;
  @XmlElement(name = "DESCONTO")
  protected DescontoType desconto;
  // A null MENSAGENS omits the block. An empty MensagensType writes a MENSAGENS element with no
  // MENSAGEM inside.
  @XmlElement(name = "MENSAGENS")
  protected MensagensType mensagens;

  /**
   * Gets the value of the identificadorqrcode property.
   * 
   */
  public long getIDENTIFICADORQRCODE() {
    return identificadorqrcode;
  }

  /**
   * Sets the value of the identificadorqrcode property.
   * 
   */
  public void setIDENTIFICADORQRCODE(long value) {
    this.identificadorqrcode = value;
  }

  /**
   * Gets the value of the datavencimento property.
   * 
   * @return possible object is {@link XMLGregorianCalendar }
   * 
   */
  public XMLGregorianCalendar getDATAVENCIMENTO() {
    return datavencimento;
  }

  /**
   * Sets the value of the datavencimento property.
   * 
   * @param value allowed object is {@link XMLGregorianCalendar }
   * 
   */
  public void setDATAVENCIMENTO(XMLGregorianCalendar value) {
    this.datavencimento = value;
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
   * Gets the value of the dataemissao property.
   * 
   * @return possible object is {@link XMLGregorianCalendar }
   * 
   */
  public XMLGregorianCalendar getDATAEMISSAO() {
    return dataemissao;
  }

  /**
   * Sets the value of the dataemissao property.
   * 
   * @param value allowed object is {@link XMLGregorianCalendar }
   * 
   */
  public void setDATAEMISSAO(XMLGregorianCalendar value) {
    this.dataemissao = value;
  }

  /**
   * Gets the value of the jurosmora property.
   * 
   * @return possible object is {@link JurosType }
   * 
   */
  public JurosType getJUROSMORA() {
    return jurosmora;
  }

  /**
   * Sets the value of the jurosmora property.
   * 
   * @param value allowed object is {@link JurosType }
   * 
   */
  public void setJUROSMORA(JurosType value) {
    this.jurosmora = value;
  }

  /**
   * Gets the value of the valorabatimento property.
   * 
   * @return possible object is {@link BigDecimal }
   * 
   */
  public BigDecimal getVALORABATIMENTO() {
    return valorabatimento;
  }

  /**
   * Sets the value of the valorabatimento property.
   * 
   * @param value allowed object is {@link BigDecimal }
   * 
   */
  public void setVALORABATIMENTO(BigDecimal value) {
    this.valorabatimento = value;
  }

  /**
   * Gets the value of the diasposvencimento property.
   * 
   * @return possible object is {@link Short }
   * 
   */
  public Short getDIASPOSVENCIMENTO() {
    return diasposvencimento;
  }

  /**
   * Sets the value of the diasposvencimento property.
   * 
   * @param value allowed object is {@link Short }
   * 
   */
  public void setDIASPOSVENCIMENTO(Short value) {
    this.diasposvencimento = value;
  }

  /**
   * Gets the value of the devedor property.
   * 
   * @return possible object is {@link DevedorType }
   * 
   */
  public DevedorType getDEVEDOR() {
    return devedor;
  }

  /**
   * Sets the value of the devedor property.
   * 
   * @param value allowed object is {@link DevedorType }
   * 
   */
  public void setDEVEDOR(DevedorType value) {
    this.devedor = value;
  }

  /**
   * Gets the value of the multa property.
   * 
   * @return possible object is {@link MultaType }
   * 
   */
  public MultaType getMULTA() {
    return multa;
  }

  /**
   * Sets the value of the multa property.
   * 
   * @param value allowed object is {@link MultaType }
   * 
   */
  public void setMULTA(MultaType value) {
    this.multa = value;
  }

  /**
   * Gets the value of the desconto property.
   * 
   * @return possible object is {@link DescontoType }
   * 
   */
  public DescontoType getDESCONTO() {
    return desconto;
  }

  /**
   * Sets the value of the desconto property.
   * 
   * @param value allowed object is {@link DescontoType }
   * 
   */
  public void setDESCONTO(DescontoType value) {
    this.desconto = value;
  }

  /**
   * Gets the value of the mensagens property.
   * 
   * @return possible object is {@link MensagensType }
   * 
   */
  public MensagensType getMENSAGENS() {
    return mensagens;
  }

  /**
   * Sets the value of the mensagens property.
   * 
   * @param value allowed object is {@link MensagensType }
   * 
   */
  public void setMENSAGENS(MensagensType value) {
    this.mensagens = value;
  }

}
