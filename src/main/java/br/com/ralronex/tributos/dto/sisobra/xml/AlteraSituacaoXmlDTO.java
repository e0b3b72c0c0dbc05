/*
 * Jackson XML root that wraps exactly one infDocumento element, which is bound to
 * InfDocumentoXmlDTO.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
public class AlteraSituacaoXmlDTO {

    @JacksonXmlProperty(localName = "infDocumento")
    private InfDocumentoXmlDTO infDocumento;
}
