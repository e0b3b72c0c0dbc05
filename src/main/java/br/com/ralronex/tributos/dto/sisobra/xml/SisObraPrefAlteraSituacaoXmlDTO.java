/*
 * Root sisobraPref element for a situation-change message: versao is written as an attribute, and
 * the AlteraSituacao child carries the payload.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import lombok.Data;

@Data
@JacksonXmlRootElement(localName = "sisobraPref")
public class SisObraPrefAlteraSituacaoXmlDTO {

	@JacksonXmlProperty(localName = "versao", isAttribute = true)
	private String versao;

	/**
	 * XML names are case-sensitive, so the capital A here is significant.
	 */
	@JacksonXmlProperty(localName = "AlteraSituacao")
	private AlteraSituacaoXmlDTO alteraSituacao;

}
