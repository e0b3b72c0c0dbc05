/*
 * Bean-validation parameters for an ITBI quittance certificate. The requester's CPF, type and name
 * must be non-blank and finalidade non-null, while the ITBI and cadastro keys carry no constraint.
 * These rules take effect only when a validator runs.
 */
package br.com.ralronex.tributos.params;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Setter
@Getter
@ToString
public class CertidaoQuitacaoITBIParams {

	private Integer exercicioITBI;

	private Integer codigoITBI;

	private Integer tipoCadastro;

	private Long cadastroGeral;

	@NotBlank
	private String cpfRequerente;

	@NotBlank
	private String tipoRequerente;

	@NotBlank
	private String requerente;

	@NotNull
	private Integer finalidade;

	private String observacao;

}
