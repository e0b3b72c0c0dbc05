/*
 * Maps the infDsm XML element, an Id attribute plus ano and mes child elements, all held as
 * strings, through Jackson XML and Lombok.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * DTO que representa o objeto <infDsm>
 */

@Data
public class InfDsmXmlDTO {

    @JacksonXmlProperty(localName = "Id", isAttribute = true) private String id;
    @JacksonXmlProperty(localName = "ano") private String ano;
    @JacksonXmlProperty(localName = "mes") private String mes;

}
