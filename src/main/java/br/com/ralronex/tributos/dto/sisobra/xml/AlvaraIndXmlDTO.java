/*
 * Adds a tecnicoIndustrial element to the fields inherited from ResponsavelAlvaraXmlDTO. Because
 * callSuper is false, the generated equals and hashCode compare only the campos field.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class AlvaraIndXmlDTO extends ResponsavelAlvaraXmlDTO {

    @JacksonXmlProperty(localName = "tecnicoIndustrial")
    private CamposTecnicoIndustrialXmlDTO campos;
}
