/*
 * Binds the GeraCarne root element, with its two fields mapped straight to the AUserKey and
 * AListaDebitos elements through FIELD access. The same name and type appear in GeraBloquetoEnvio,
 * where the field maps to a different element.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GeraCarne", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GeraCarneEnvio {
    
    @XmlElement(name = "AUserKey", required = false)
    private String userKey;
    
    /**
     * A null value is left out of the XML when marshalling, because the element is not nillable.
     */
    @XmlElement(name = "AListaDebitos", required = false)
    private String listaDebitos;

    /**
     * Required by JAXB for unmarshalling. The two-argument constructor below is only a convenience
     * for callers.
     */
    public GeraCarneEnvio() {
    }

    public GeraCarneEnvio(
            String userKey, 
            String listaDebitos) {
        this.userKey=userKey;
        this.listaDebitos=listaDebitos;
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
