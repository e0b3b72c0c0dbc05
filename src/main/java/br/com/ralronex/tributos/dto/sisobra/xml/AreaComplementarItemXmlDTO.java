/*
 * Holds one complementary-area entry as XML text, each field bound by Jackson to the element named
 * in its annotation. All values, including the covered and uncovered areas, are kept as strings,
 * so any number format passes through unchanged. Lombok generates accessors, toString and
 * field-wise equals and hashCode.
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
public class AreaComplementarItemXmlDTO {

    @JacksonXmlProperty(localName = "categoria")
    private String categoria;

    @JacksonXmlProperty(localName = "destinacao")
    private String destinacao;

    @JacksonXmlProperty(localName = "tipoObra")
    private String tipoObra;

    @JacksonXmlProperty(localName = "tipoAreaComplementar")
    private String tipoAreaComplementar;

    /**
     * Only this field is left out of the output when null; the others follow the mapper's default
     * null handling.
     */
    @JacksonXmlProperty(localName = "qtd_total_unidades_bloco")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String qtdTotalUnidadesBloco;

    @JacksonXmlProperty(localName = "areaCoberta")
    private String areaCoberta;

    @JacksonXmlProperty(localName = "areaDescoberta")
    private String areaDescoberta;
}
