/*
 * Binds the GeraCarneResponse root element to a single Long read from its "return" child element.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GeraCarneResponse", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GeraCarneResposta {

    /**
     * The field is named retorno because return is a Java keyword. required=true only shapes a
     * generated schema, so the field can still be null if the element is missing.
     */
    @XmlElement(name = "return", required = true)
    private Long retorno;
    
    public GeraCarneResposta() {
        
    }

    public Long getRetorno() {
        return retorno;
    }

    public void setRetorno(Long retorno) {
        this.retorno = retorno;
    }    
}
