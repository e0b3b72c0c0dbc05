package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import br.gov.obletor.sibar.SERVICOENTRADATYPE;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for servico_entrada_negocial_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="servico_entrada_negocial_Type">
 *   &lt;complexContent>
 *     &lt;extension base="{http://obletor.gov.br/sibar}SERVICO_ENTRADA_TYPE">
 *       &lt;sequence>
 *         &lt;element name="DADOS" type="{http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/altera_qrcode}dados_entrada_negocial_Type"/>
 *       &lt;/sequence>
 *     &lt;/extension>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "servico_entrada_negocial_Type", propOrder = { "dados" })
public class ServicoEntradaNegocialType extends SERVICOENTRADATYPE {

  // DADOS is written after the inherited HEADER and carries no namespace, since this package does
  // not qualify local elements. The required flag only shapes the schema, so a null dados is
  // silently omitted.
  @XmlElement(name = "DADOS", required = true)
  protected DadosEntradaNegocialType dados;

  /**
   * Gets the value of the dados property.
   * 
   * @return possible object is {@link DadosEntradaNegocialType }
   * 
   */
  public DadosEntradaNegocialType getDADOS() {
    return dados;
  }

  /**
   * Sets the value of the dados property.
   * 
   * @param value allowed object is {@link DadosEntradaNegocialType }
   * 
   */
  public void setDADOS(DadosEntradaNegocialType value) {
    this.dados = value;
  }

}
