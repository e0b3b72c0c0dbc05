package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CadastrarCedenteResponse", propOrder = {
    "cedente"
})
public class CadastrarCedenteResponse {

    // Holds one result per cedente element returned, in the order they appear in the XML.
    protected List<CedenteCadastroResponseData> cedente;

    /**
     * Gets the value of the cedente property.
     *
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the cedente property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getCedente().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link CedenteCadastroResponseData }
     *
     *
     */
    public List<CedenteCadastroResponseData> getCedente() {
        // Absent elements give an empty list, never null, so an empty response cannot be told
        // apart from a missing one.
        if (cedente == null) {
            cedente = new ArrayList<>();
        }
        return this.cedente;
    }

}
