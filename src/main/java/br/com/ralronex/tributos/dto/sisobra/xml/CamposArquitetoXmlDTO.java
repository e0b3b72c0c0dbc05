/*
 * Carries an architect's name plus optional professional registration codes for the XML output.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@EqualsAndHashCode
public class CamposArquitetoXmlDTO {

    @JacksonXmlProperty(localName = "nome")
    private String nome;

    /**
     * cau and rrt are dropped from the XML when null, so either may be absent while nome follows
     * default null handling.
     */
    @JacksonXmlProperty(localName = "cau")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String cau;

    @JacksonXmlProperty(localName = "rrt")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String rrt;
}
