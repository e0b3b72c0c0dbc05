/*
 * Binds the GetDebitos_DebitoAutomatico root element to the inherited GetDebitosEnvioGeneric
 * fields.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * With callSuper false and no fields of its own, the Lombok equals method treats any two instances
 * as equal.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@XmlRootElement(name = "GetDebitos_DebitoAutomatico", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GetDebitosDebitoAutomaticoEnvio extends GetDebitosEnvioGeneric {
}
