/*
 * Maps the infDocumento XML element through Jackson XML, with Lombok supplying accessors, and
 * holds every value, including ano and mes, as a string.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * DTO que representa o objeto <infDocumento>
 */

@Data
public class InfDocumentoXmlDTO {

    /**
     * Id is an attribute of infDocumento, and the remaining fields are child elements.
     */
    @JacksonXmlProperty(localName = "Id", isAttribute = true) private String id;
    @JacksonXmlProperty(localName = "tipoDocumento") private String tipoDocumento;
    @JacksonXmlProperty(localName = "numero") private String numero;
    @JacksonXmlProperty(localName = "situacao") private String situacao;
    @JacksonXmlProperty(localName = "numeroProtocolo") private String numeroProtocolo;
    @JacksonXmlProperty(localName = "ano") private String ano;
    @JacksonXmlProperty(localName = "mes") private String mes;

}
