/*
 * Carries the request data for cancelling an auto de infracao; only the reason code and a
 * non-blank observation carry validation constraints.
 */
package br.com.ralronex.tributos.dto.autoinfracao;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Dados para o cancelamento do auto de infracao
 */
@Data
public class AutoInfracaoCancelamentoDTO {

	private Long numeroProcesso;

	private Long exercicioProcesso;

	@NotNull
	private Long motivoCancelamento;

	@NotBlank
	private String observacao;

	private String processoSei;
}
