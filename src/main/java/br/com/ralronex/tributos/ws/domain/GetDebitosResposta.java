/*
 * Root element GetDebitosResponse; it declares nothing, so its content is what
 * GetDebitosRespostaGeneric maps.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetDebitosResponse", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GetDebitosResposta extends GetDebitosRespostaGeneric {

}
