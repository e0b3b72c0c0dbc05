package br.gov.obletor.sibar.manutencao_cobranca_bancaria.altera_qrcode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for mensagens_Type complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained
 * within this class.
 * 
 * <pre>
 * &lt;complexType name="mensagens_Type">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="MENSAGEM" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "mensagens_Type", propOrder = { "mensagem" })
public class MensagensType {

  // The schema asks for at least one MENSAGEM, but an empty list simply writes none. There is no
  // setter, so all changes go through the list itself.
  @XmlElement(name = "MENSAGEM", required = true)
  protected List<String> mensagem;

  /**
   * Gets the value of the mensagem property.
   * 
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the mensagem property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   *    getMENSAGEM().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link String }
   * 
   * 
   */
  public List<String> getMENSAGEM() {
    // The list is created lazily so this getter never returns null. After unmarshalling a
    // MENSAGENS element with no children, the field stays null until this runs.
    if (mensagem == null) {
      mensagem = new ArrayList<String>();
    }
    // The live list is returned, not a copy, so additions here are what gets marshalled.
    return this.mensagem;
  }

}
