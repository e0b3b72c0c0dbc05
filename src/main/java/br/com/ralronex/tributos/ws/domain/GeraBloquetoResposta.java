package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * SOAP answer of GeraBloqueto: the text returned by the AISE service, which carries the boleto number.
 */
@Data
@NoArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GeraBloquetoResponse", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GeraBloquetoResposta {

    @XmlElement(name = "return", required = true)
    private String retorno;

}
