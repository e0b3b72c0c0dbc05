/*
 * Maps a work-site address to XML elements; cep and complemento are left out when null, and the
 * other fields are always written.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
public class EnderecoObraXmlDTO {

    @JacksonXmlProperty(localName = "cep")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String cep;

    @JacksonXmlProperty(localName = "tipoLogradouro")
    private String tipoLogradouro;

    @JacksonXmlProperty(localName = "logradouro")
    private String logradouro;

    /**
     * Defaults to "0", so an address built without a number, or read from XML that has no numero
     * element, still holds "0".
     */
    @JacksonXmlProperty(localName = "numero")
    private String numero = "0";

    @JacksonXmlProperty(localName = "complemento")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String complemento;
    
    @JacksonXmlProperty(localName = "bairro")
    private String bairro;
}
