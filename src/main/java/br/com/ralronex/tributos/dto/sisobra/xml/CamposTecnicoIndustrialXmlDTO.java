/*
 * Jackson XML holder for a name plus two optional strings; Lombok @Data generates the accessors,
 * equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
public class CamposTecnicoIndustrialXmlDTO {
    
    @JacksonXmlProperty(localName = "nome")
    private String nome;

    /**
     * Left out of the XML whenever null, as is trt.
     */
    @JacksonXmlProperty(localName = "cftCrt")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String cftCrt;

    @JacksonXmlProperty(localName = "trt")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String trt;
    
}
