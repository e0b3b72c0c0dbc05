/*
 * Binds the GetDebitosCarneResponse root element, with every field inherited from
 * GetDebitosRespostaGeneric.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetDebitosCarneResponse", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GetDebitosCarneResposta extends GetDebitosRespostaGeneric {
    /**
     * An explicit no-argument constructor, identical to the implicit default.
     */
    public GetDebitosCarneResposta() {        
    }    
}
