/*
 * Names a devedor in the devedor-movimento XML type with documento and nome, both marked required,
 * unlike DevedorConsultar and DevedorPagar, where nome is optional; the class itself does not
 * check either for null.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "devedor-movimento", propOrder = {
    "documento",
    "nome"
})
public class DevedorMovimento {

    @XmlElement(required = true)
    protected String documento;
    @XmlElement(required = true)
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
