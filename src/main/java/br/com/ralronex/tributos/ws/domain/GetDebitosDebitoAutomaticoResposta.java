/*
 * Binds the GetDebitos_DebitoAutomaticoResponse root element, with every field taken from
 * GetDebitosRespostaGeneric.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetDebitos_DebitoAutomaticoResponse", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GetDebitosDebitoAutomaticoResposta extends GetDebitosRespostaGeneric {
}
