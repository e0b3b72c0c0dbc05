/*
 * Root sisobraPref element wrapping an Alvara payload, with versao as an attribute on the root.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "sisobraPref")
public class SisObraPrefXmlDTO {

	@JacksonXmlProperty(localName = "versao", isAttribute = true)
	private String versao;

	/**
	 * AlvaraXmlDTO defines the nested element content mapped under Alvara.
	 */
	@JacksonXmlProperty(localName = "Alvara")
	private AlvaraXmlDTO alvara;

}
