/*
 * Holds one principal-area entry as Jackson-bound XML strings, with the same fields as the
 * complementary entry except a single area value in place of separate covered and uncovered areas.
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
public class AreaPrincipalItemXmlDTO {

    @JacksonXmlProperty(localName = "categoria")
    private String categoria;

    @JacksonXmlProperty(localName = "destinacao")
    private String destinacao;

    @JacksonXmlProperty(localName = "tipoObra")
    private String tipoObra;

    /**
     * Omitted from the XML when null, unlike the other fields here.
     */
    @JacksonXmlProperty(localName = "qtd_total_unidades_bloco")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String qtdTotalUnidadesBloco;

    @JacksonXmlProperty(localName = "area")
    private String area;
}
