package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Answer of GeraCertidao from the AISE service: the generated document (exercício, type, number) and the service's
 * return text.
 */
@Data
@NoArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GeraCertidaoResponse", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class GeraCertidaoResposta {

    @XmlElement(name = "return")
    private String retorno;

    @XmlElement(name = "AExercicio")
    private Long exercicio;

    @XmlElement(name = "ATipoDocumento")
    private Long tipoDocumento;

    @XmlElement(name = "ADocumento")
    private Long documento;

}
