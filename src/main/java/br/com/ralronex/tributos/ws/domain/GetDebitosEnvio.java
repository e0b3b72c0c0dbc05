/*
 * Binds the GetDebitos root element, with all of its fields inherited from GetDebitosEnvioGeneric.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetDebitos", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GetDebitosEnvio extends GetDebitosEnvioGeneric {
}
