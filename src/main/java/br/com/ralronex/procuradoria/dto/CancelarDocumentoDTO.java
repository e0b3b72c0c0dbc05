/*
 * Document number and year plus the cancellation note and user, with Lombok-generated accessors.
 */
package br.com.ralronex.procuradoria.dto;

import lombok.Data;

@Data
public class CancelarDocumentoDTO {

	private Long documento;
	private Long exercicio;
	private String observacaoCancelamento;
	private String usuarioCancelamento;
	
}
