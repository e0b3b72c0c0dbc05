/*
 * Identifies a devedor in the devedor-consultar XML type by documento, with an optional nome, both
 * written by field.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "devedor-consultar", propOrder = {
    "documento",
    "nome"
})
public class DevedorConsultar {

    @XmlElement(required = true)
    protected String documento;
    // Has no required flag, so nome may be null, and then no element is written for it.
    protected String nome;

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String value) {
        this.documento = value;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String value) {
        this.nome = value;
    }

}
