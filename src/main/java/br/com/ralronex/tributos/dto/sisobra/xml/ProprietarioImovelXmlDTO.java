/*
 * Adds the property owner's XML element to the inherited execution-responsible fields.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * callSuper = false makes equals and hashCode compare only proprietarioDoImovel, ignoring
 * inherited fields.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class ProprietarioImovelXmlDTO extends ResponsavelExecObraXmlDTO{

    @JacksonXmlProperty(localName = "proprietario_do_imovel")
    private String proprietarioDoImovel;
}
