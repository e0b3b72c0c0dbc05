/*
 * Request to generate a Branef debt, checked with Bean Validation: both strings must be non-blank
 * and every other field present.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class GerarDebitoBranefRequestDTO {

	@NotBlank
	private String cpfCnpj;
	
	@NotNull
	private Long tipoCadastro;

	@NotNull
	private Long cadastroGeral;

	@NotNull
	private BigDecimal valorPrincipal;

	@NotNull
	private LocalDate dataVencimento;

	@NotNull
	private Long guiaRecolhimento;

	@NotBlank
	private String receita;
}
