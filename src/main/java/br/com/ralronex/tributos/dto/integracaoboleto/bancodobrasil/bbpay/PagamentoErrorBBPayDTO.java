/*
 * Mutable holder for four error strings, with Lombok-generated getters, setters, builder and
 * constructors; unset fields stay null.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The all-args constructor takes fields in declaration order, so reordering them silently changes
 * its parameter order.
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PagamentoErrorBBPayDTO {

	private String codigo;
	private String versao;
	/**
	 * This text is what getErrosConcatenado joins with commas.
	 */
	private String mensagem;
	private String ocorrencia;
}
