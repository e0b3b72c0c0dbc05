/*
 * Binds the GetDebitosCpf root element. Through FIELD access, the two String fields are mapped to
 * the AUserKey and Cpf elements.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetDebitosCpf", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GetDebitosCpfEnvio {

    @XmlElement(name = "AUserKey", required = true)
    private String userKey;    
    
    /**
     * The element name is Cpf, without the A prefix that AUserKey has. XML names must match
     * exactly, so keep this name attribute as it is. required=true only affects a generated
     * schema.
     */
    @XmlElement(name = "Cpf", required = true)
    private String cpf;    

    public String getUserKey() {
        return userKey;
    }
    
    public String getCpf() {
        return cpf;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }    
    
    public void setCpf(String cpf) {
        this.cpf = cpf;
    }
    
}
