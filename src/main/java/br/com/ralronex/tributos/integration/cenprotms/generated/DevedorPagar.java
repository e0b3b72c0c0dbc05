/*
 * Identifies a devedor for the devedor-pagar XML type by a required documento and an optional
 * nome, the same shape as DevedorConsultar but under a different XML type name.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "devedor-pagar", propOrder = {
    "documento",
    "nome"
})
public class DevedorPagar {

    @XmlElement(required = true)
    protected String documento;
    // May be null, in which case no nome element is written.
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
