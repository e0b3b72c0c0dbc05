package br.com.ralronex.soap.webservice.credisis;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Classe Java de TitulosRequest complex type.
 * 
 * <p>
 * O seguinte fragmento do esquema especifica o conte√∫do esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="TitulosRequest">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="boleto" type="{urn:CredisisBoletoInterface}TituloRequest" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TitulosRequest", propOrder = {
    "boleto"
})
public class TitulosRequest {
	
	// maxOccurs="unbounded" without minOccurs means the schema needs at least one boleto. An empty
	// list marshals to no boleto elements at all.
	@XmlElement(required = true)
	protected List<TituloRequest> boleto;
	
	/**
	 * Gets the value of the boleto property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the boleto property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getBoleto().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TituloRequest }
	 * 
	 * 
	 */
	public List<TituloRequest> getBoleto() {
		// The list is created on first access, so callers fill the request through
		// getBoleto().add(...).
		if (boleto == null) {
		boleto = new ArrayList<TituloRequest>();
		}
		return this.boleto;
	}

}
