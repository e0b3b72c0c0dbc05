/*
 * Request body that JAXB writes as the ImprimeDocumento element in the AISE namespace, mapping
 * each field directly to its element. Every element is optional, and JAXB leaves out any field
 * that is null.
 */
package br.com.ralronex.tributos.ws.domain;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request to print a document (exercício, type, number), optionally with a chosen report layout.
 */
@Data
@NoArgsConstructor
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "ImprimeDocumento", namespace = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos")
public class ImprimeDocumentoEnvio {

    /**
     * Sent as AUserKey; when null, no element is written.
     */
    @XmlElement(name = "AUserKey", required = false)
    private String userKey;

    /**
     * This field and the next two identify the document. They have the same element names and Long
     * types as GeraCertidaoResposta and GeraLaudoAvaliacaoResposta, so those values can be copied
     * over unchanged.
     */
    @XmlElement(name = "AExercicio", required = false)
    private Long exercicio;

    @XmlElement(name = "ATipoDocumento", required = false)
    private Long tipoDocumento;

    @XmlElement(name = "ADocumento", required = false)
    private Long documento;

    /**
     * Report layout choice; leaving it and tipoRelatorio null sends neither element.
     */
    @XmlElement(name = "ARelatorio", required = false)
    private Integer relatorio;

    @XmlElement(name = "ATipoRelatorio", required = false)
    private Integer tipoRelatorio;

}
