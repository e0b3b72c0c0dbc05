package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@Builder
public class PagamentoErrorBBPayDTO {

	private String codigo;
	private String versao;
	/**
	 * This text is what getErrosConcatenado joins with commas.
	 */
	private String mensagem;
	private String ocorrencia;
}
