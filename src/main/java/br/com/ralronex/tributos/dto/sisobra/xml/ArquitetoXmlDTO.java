/*
 * Adds the architect's details, written under an arquiteto element, to the inherited
 * responsible-party structure. The generated equals and hashCode compare only this field and
 * ignore inherited state.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
@EqualsAndHashCode(callSuper = false)
public class ArquitetoXmlDTO extends ResponsavelAlvaraXmlDTO {

    @JacksonXmlProperty(localName = "arquiteto")
    private CamposArquitetoXmlDTO campos;
}
