/*
 * Holds optional extra details written as XML elements by Jackson. Every field is marked NON_NULL,
 * so any field left null produces no element.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import static com.fasterxml.jackson.annotation.JsonInclude.Include.NON_NULL;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
public class InformacoesAdicionaisXmlDTO {

    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "situacao")
    private String situacao;

    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "classe")
    private String classe;

    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "numeroProcesso")
    private String numeroProcesso;

    /**
     * Both responsible parties use ResponsavelAlvaraXmlDTO; only the element name tells them
     * apart.
     */
    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "responsavelTecnico")
    private ResponsavelAlvaraXmlDTO responsavelTecnico;

    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "responsavelProjeto")
    private ResponsavelAlvaraXmlDTO responsavelProjeto;

    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "especificacao")
    private String especificacao;

    @JsonInclude(NON_NULL)
    @JacksonXmlProperty(localName = "observacao")
    private String observacao;
}
