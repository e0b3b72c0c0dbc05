/*
 * JAXB binds the ConsultarArquivo XML type straight to these fields, writing token first and then
 * one arquivo element per list entry, in the propOrder sequence.
 */
package br.com.ralronex.tributos.integration.cenprotms.generated;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConsultarArquivo", propOrder = {
    "token",
    "arquivo"
})
public class ConsultarArquivo {

    @XmlElement(required = true)
    protected String token;
    @XmlElement(required = true)
    protected List<ConsultarArquivoRequestData> arquivo;

    public String getToken() {
        return token;
    }

    public void setToken(String value) {
        this.token = value;
    }

    // Creates the list on the first call and returns that same live instance on later calls; there
    // is no setter, so entries are added to this list.
    public List<ConsultarArquivoRequestData> getArquivo() {
        if (arquivo == null) {
            arquivo = new ArrayList<>();
        }
        return this.arquivo;
    }

}
