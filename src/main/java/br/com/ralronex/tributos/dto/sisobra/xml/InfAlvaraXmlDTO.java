/*
 * Maps the infAlvara XML element to and from a Java object through Jackson XML, with Lombok
 * generating accessors, equals, hashCode and toString. The nested executor, address, area, owner
 * and additional-info elements are each held as their own mapped object.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

/**
 * DTO que representa o objeto <infAlvara>
 */

@Data
public class InfAlvaraXmlDTO {

    /**
     * Id is read and written as an attribute of infAlvara, not as a child element.
     */
    @JacksonXmlProperty(localName = "Id", isAttribute = true) private String id;
    @JacksonXmlProperty(localName = "numeroAlvara") private String numeroAlvara;
    @JacksonXmlProperty(localName = "nomeObra") private String nomeObra;
    /**
     * Dates are kept as plain text, so no format is parsed or checked here.
     */
    @JacksonXmlProperty(localName = "dataAlvara") private String dataAlvara;
    @JacksonXmlProperty(localName = "dataInicioObra") private String dataInicioObra;
    /**
     * When dataFinalObra is null, it is left out of the written XML, and the same rule applies to
     * area and infoAdicionais.
     */
    @JacksonXmlProperty(localName = "dataFinalObra") @JsonInclude(JsonInclude.Include.NON_NULL) private String dataFinalObra;
    @JacksonXmlProperty(localName = "tipoAlvara") private String tipoAlvara;
    @JacksonXmlProperty(localName = "responsavelExecObra") private ResponsavelExecObraXmlDTO responsavelExecObra;
    @JacksonXmlProperty(localName = "enderecoObra") private EnderecoObraXmlDTO enderecoObra;
    @JacksonXmlProperty(localName = "unidadeMedida") private String unidadeMedida;
    @JacksonXmlProperty(localName = "area") @JsonInclude(JsonInclude.Include.NON_NULL) private AreaItemXmlDTO area;
    @JacksonXmlProperty(localName = "proprietarioObra") private ProprietarioObraXmlDTO proprietarioObra;
    @JacksonXmlProperty(localName = "infoAdicionais") @JsonInclude(JsonInclude.Include.NON_NULL) private InformacoesAdicionaisXmlDTO infoAdicionais;
}
