/*
 * Binds the GetDebitosCarne root element, taking all of its data from the inherited
 * GetDebitosEnvioGeneric fields.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "GetDebitosCarne", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GetDebitosCarneEnvio extends GetDebitosEnvioGeneric {
}
