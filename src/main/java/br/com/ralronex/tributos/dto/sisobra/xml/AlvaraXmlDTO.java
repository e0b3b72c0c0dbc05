/*
 * Jackson XML wrapper whose single child element, infAlvara, is bound to an InfAlvaraXmlDTO.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
public class AlvaraXmlDTO {

    @JacksonXmlProperty(localName = "infAlvara")
    private InfAlvaraXmlDTO infAlvara;
}
