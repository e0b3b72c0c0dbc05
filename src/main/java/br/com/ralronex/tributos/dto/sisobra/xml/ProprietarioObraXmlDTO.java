/*
 * Jackson XML mapping for a work owner, identified by a cnpj or cpf child element, with accessors
 * generated by Lombok.
 */
package br.com.ralronex.tributos.dto.sisobra.xml;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import lombok.Data;

@Data
public class ProprietarioObraXmlDTO {

	/**
	 * When the value is null, the element is left out of the output.
	 */
	@JacksonXmlProperty(localName = "cnpj")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String cnpj;

	@JacksonXmlProperty(localName = "cpf")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String cpf;

}
