/*
 * Holds a CPF and a CNPJ string; each is omitted from the XML when null, so setting only one
 * writes a single child.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
public class ElementoCnpjAndCpfXmlDTO {
    @JacksonXmlProperty(localName = "cpf")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String cpf;
    
    @JacksonXmlProperty(localName = "cnpj")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String cnpj;

}
