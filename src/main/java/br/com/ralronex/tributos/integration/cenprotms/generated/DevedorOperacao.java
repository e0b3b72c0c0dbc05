/*
 * Identifies a devedor for the devedor-operacao XML type by documento alone, its only field, which
 * is marked required though the class itself does not check it for null.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "devedor-operacao", propOrder = {
    "documento"
})
public class DevedorOperacao {

    @XmlElement(required = true)
    protected String documento;

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String value) {
        this.documento = value;
    }

}
