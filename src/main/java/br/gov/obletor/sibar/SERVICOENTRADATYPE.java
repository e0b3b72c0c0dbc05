package br.gov.obletor.sibar;

import br.com.ralronex.soap.webservice.caixa.manutencao.ServicoEntradaNegocialType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SERVICO_ENTRADA_TYPE complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="SERVICO_ENTRADA_TYPE">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://obletor.gov.br/sibar}HEADER"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SERVICO_ENTRADA_TYPE", propOrder = { "header" })
@XmlSeeAlso({ ServicoEntradaNegocialType.class,
    br.gov.obletor.sibar.manutencao_cobranca_bancaria.inclui_qrcode.ServicoEntradaNegocialType.class,
    br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode.ServicoEntradaNegocialType.class,
    br.com.ralronex.soap.webservice.caixa.ServicoEntradaNegocialType.class })
public class SERVICOENTRADATYPE {

  // The namespace is given here because this package leaves local elements unqualified. Without
  // it, HEADER would be written with no namespace. The subclasses listed in @XmlSeeAlso inherit
  // this field, and JAXB writes HEADER before their own elements because superclass properties
  // come first. A null header is omitted rather than rejected.
  @XmlElement(name = "HEADER", required = true, namespace = "http://obletor.gov.br/sibar")
  protected HEADERBARRAMENTOTYPE header;

  /**
   * Gets the value of the header property.
   * 
   * @return possible object is {@link HEADERBARRAMENTOTYPE }
   * 
   */
  public HEADERBARRAMENTOTYPE getHEADER() {
    return header;
  }

  /**
   * Sets the value of the header property.
   * 
   * @param value allowed object is {@link HEADERBARRAMENTOTYPE }
   * 
   */
  public void setHEADER(HEADERBARRAMENTOTYPE value) {
    this.header = value;
  }

}
