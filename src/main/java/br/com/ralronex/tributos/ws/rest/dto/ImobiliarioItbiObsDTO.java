/*
 * Carries one numbered observation text for an ITBI record, and ignores unknown JSON fields.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImobiliarioItbiObsDTO {

	private Long idItbi;
	private Long sequencia;
	private String observacao;

}
