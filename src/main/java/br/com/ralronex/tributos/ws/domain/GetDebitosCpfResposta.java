/*
 * Binds the GetDebitosCpfResponse root element, with all of its content inherited from
 * GetDebitosRespostaGeneric.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetDebitosCpfResponse", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GetDebitosCpfResposta extends GetDebitosRespostaGeneric {
    public GetDebitosCpfResposta() {        
    }    
}
