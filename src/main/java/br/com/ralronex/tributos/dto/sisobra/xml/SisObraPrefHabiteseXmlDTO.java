/*
 * Root sisobraPref element wrapping a Habitese payload; versao is written as an attribute on the
 * root.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "sisobraPref")
public class SisObraPrefHabiteseXmlDTO {

	@JacksonXmlProperty(localName = "versao", isAttribute = true)
	private String versao;

	/**
	 * XML names are case-sensitive, so the capital H must match what readers expect.
	 */
	@JacksonXmlProperty(localName = "Habitese")
	private HabiteseXmlDTO habitese;

}
