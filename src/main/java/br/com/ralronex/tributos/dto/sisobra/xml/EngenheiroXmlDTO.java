/*
 * Nests CamposEngenheiroXmlDTO fields under an engenheiro element; Lombok equals and hashCode
 * ignore fields inherited from ResponsavelAlvaraXmlDTO.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class EngenheiroXmlDTO extends ResponsavelAlvaraXmlDTO{
    
    @JacksonXmlProperty(localName = "engenheiro")
    private CamposEngenheiroXmlDTO campos;

}
