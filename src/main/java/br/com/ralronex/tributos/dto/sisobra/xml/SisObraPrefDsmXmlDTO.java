/*
 * Root sisobraPref element wrapping a dsm payload, with versao written as an attribute instead of
 * a child element.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "sisobraPref")
public class SisObraPrefDsmXmlDTO {

	@JacksonXmlProperty(localName = "versao", isAttribute = true)
	private String versao;

	/**
	 * Lowercase, unlike the capitalised children of the sibling sisobraPref roots.
	 */
	@JacksonXmlProperty(localName = "dsm")
	private DsmXmlDTO dsm;

}
