/*
 * Holds the sequence, debit, bill report and main buyer identifiers plus the user name as a plain
 * data carrier.
 */
package br.com.ralronex.tributos.ws.rest.dto;

import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;

import lombok.Data;

/**
 * Lombok generates getters, setters, equals, hashCode and toString over all six fields.
 */
@Data
public class DebitoItbiDTO {

	private Long idSequencia;
	private Long idDebito;
	private TipoRelatorio tipoRelatorioBloqueto;
	private Long relatorioBloqueto;
	private String usuario;
	private Long pessoaCompradorPrincipal;



}
