package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Classe Java de movimento-consultar complex type.
 * 
 * <p>O seguinte fragmento do esquema especifica o conteúdo esperado contido dentro desta classe.
 * 
 * <pre>
 * &lt;complexType name="movimento-consultar">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="completa" type="{http://www.w3.org/2001/XMLSchema}string" minOccurs="0"/>
 *         &lt;element name="data" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="status" type="{http://www.w3.org/2001/XMLSchema}string" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "movimento-consultar", propOrder = {
    "completa",
    "data",
    "status"
})
public class MovimentoConsultar {

    // completa is optional, with no default value; a null leaves the element out.
    protected String completa;
    // data is required by the schema but is only a string, so no date format is enforced.
    @XmlElement(required = true)
    protected String data;
    // Each list entry is written as its own status element, using string as its schema type.
    // status has minOccurs 0, so an empty list simply writes no status elements.
    @XmlSchemaType(name = "string")
    protected List<TipoMovimento> status;

    /**
     * Obtém o valor da propriedade completa.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCompleta() {
        return completa;
    }

    /**
     * Define o valor da propriedade completa.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCompleta(String value) {
        this.completa = value;
    }

    /**
     * Obtém o valor da propriedade data.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getData() {
        return data;
    }

    /**
     * Define o valor da propriedade data.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setData(String value) {
        this.data = value;
    }

    /**
     * Gets the value of the status property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the status property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getStatus().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TipoMovimento }
     * 
     * 
     * @return
     *     The value of the status property.
     */
    public List<TipoMovimento> getStatus() {
        // The list is created on first access, so this never returns null. Add filters through the
        // returned list, since there is no setter.
        if (status == null) {
            status = new ArrayList<>();
        }
        return status;
    }

}
