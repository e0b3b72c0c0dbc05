package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding is by field, so JAXB reads and writes the fields directly. These getters and setters
 * never run while marshalling or unmarshalling, so logic added to them is bypassed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "movimentoResponse", propOrder = {
    "total",
    "data",
    "titulo",
    "resposta"
})
public class MovimentoResponseData {

    // A primitive int: if total is absent from the XML it stays 0, the same as a reported count of
    // zero.
    protected int total;
    protected String data;
    // nillable lets an entry arrive as an explicit nil element, which becomes a null item inside
    // the list. Check each item for null while iterating.
    @XmlElement(nillable = true)
    protected List<MovimentoTitulo> titulo;
    protected StatusResponse resposta;

    /**
     * Gets the value of the total property.
     * 
     */
    public int getTotal() {
        return total;
    }

    /**
     * Sets the value of the total property.
     * 
     */
    public void setTotal(int value) {
        this.total = value;
    }

    /**
     * Gets the value of the data property.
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
     * Sets the value of the data property.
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
     * Gets the value of the titulo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the titulo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTitulo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link MovimentoTitulo }
     * 
     * 
     */
    public List<MovimentoTitulo> getTitulo() {
        // The list is created on first access, so callers never see null. A response with no
        // titulo elements and one that arrived empty look the same here.
        if (titulo == null) {
            titulo = new ArrayList<MovimentoTitulo>();
        }
        return this.titulo;
    }

    /**
     * Gets the value of the resposta property.
     * 
     * @return
     *     possible object is
     *     {@link StatusResponse }
     *     
     */
    public StatusResponse getResposta() {
        return resposta;
    }

    /**
     * Sets the value of the resposta property.
     * 
     * @param value
     *     allowed object is
     *     {@link StatusResponse }
     *     
     */
    public void setResposta(StatusResponse value) {
        this.resposta = value;
    }

}
