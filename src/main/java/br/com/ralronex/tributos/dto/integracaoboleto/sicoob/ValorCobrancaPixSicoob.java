/*
 * Holds the amount block of a Pix charge. It has a required original value as text and optional
 * multa, juros, abatimento and desconto entries that share one type, and null fields are left out
 * of the JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.sicoob;

import com.fasterxml.jackson.annotation.JsonInclude;

import javax.validation.constraints.NotEmpty;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ValorCobrancaPixSicoob {

	/**
	 * Null or empty is rejected only when bean validation runs; the builder and setters accept
	 * anything.
	 */
	@NotEmpty(message = "O valor original da cobrança deve ser informado")
	private String original;
	private ValorAcrecimosDescontosCobrancaPixSicoob multa;
	private ValorAcrecimosDescontosCobrancaPixSicoob juros;
	private ValorAcrecimosDescontosCobrancaPixSicoob abatimento;
	private ValorAcrecimosDescontosCobrancaPixSicoob desconto;
	
}
