/*
 * Technologist responsible party, typed as ResponsavelAlvaraXmlDTO, whose fields are nested inside
 * a tecnologo element.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The parent has no fields, so equality ignores it.
 */
@EqualsAndHashCode(callSuper = false)
@Data
public class TecnologoXmlDTO extends ResponsavelAlvaraXmlDTO{

	@JacksonXmlProperty(localName = "tecnologo")
	private CamposEngenheiroXmlDTO campos;

}
