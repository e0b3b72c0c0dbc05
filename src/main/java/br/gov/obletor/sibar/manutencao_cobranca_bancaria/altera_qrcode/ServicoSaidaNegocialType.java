package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import br.gov.obletor.sibar.SERVICOSAIDATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for servico_saida_negocial_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="servico_saida_negocial_Type">
 *   &lt;complexContent>
 *     &lt;extension base="{http://obletor.gov.br/sibar}SERVICO_SAIDA_Type">
 *       &lt;sequence>
 *         &lt;element name="DADOS" type="{http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode}dados_saida_negocial_Type" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servico_saida_negocial_Type", propOrder = { "dados" })
public class ServicoSaidaNegocialType extends SERVICOSAIDATYPE {

  // This is optional. A response may carry only the inherited base elements, so getDADOS() can
  // return null and callers must check it before reading QRCODE or URL.
  @XmlElement(name = "DADOS")
  protected DadosSaidaNegocialType dados;

  /**
   * Gets the value of the dados property.
   * 
   * @return possible object is {@link DadosSaidaNegocialType }
   * 
   */
  public DadosSaidaNegocialType getDADOS() {
    return dados;
  }

  /**
   * Sets the value of the dados property.
   * 
   * @param value allowed object is {@link DadosSaidaNegocialType }
   * 
   */
  public void setDADOS(DadosSaidaNegocialType value) {
    this.dados = value;
  }

}
