/*
 * Binds the GeraBloqueto root element in the service namespace. With FIELD access, JAXB reads and
 * writes the two private fields directly rather than going through the getters.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GeraBloqueto", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GeraBloquetoEnvio {

    @XmlElement(name = "AUserKey", required = false)
    private String userKey;

    /**
     * The Java field name differs from its XML name. Renaming the field leaves the wire format
     * unchanged, but editing the name attribute changes it.
     */
    @XmlElement(name = "AListaBloqueto", required = false)
    private String listaDebitos;

    /**
     * JAXB needs this no-argument constructor to create instances while unmarshalling.
     */
    public GeraBloquetoEnvio() {
    }

    public GeraBloquetoEnvio(
            String userKey,
            String listaDebitos) {
        this.userKey = userKey;
        this.listaDebitos = listaDebitos;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getListaDebitos() {
        return listaDebitos;
    }

    public void setListaDebitos(String listaDebitos) {
        this.listaDebitos = listaDebitos;
    }
}
