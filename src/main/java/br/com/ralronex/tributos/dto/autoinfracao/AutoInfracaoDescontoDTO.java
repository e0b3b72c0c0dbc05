package br.com.ralronex.tributos.dto.autoinfracao;

import java.math.BigDecimal;

import javax.validation.constraints.NotNull;

import lombok.Data;

/**
 * Utilizado para receber informacoes de desconto para o calculo do auto de
 * infracao
 */
@Data
public class AutoInfracaoDescontoDTO {

	private Long numeroProcesso;

	private Long exercicioProcesso;

	@NotNull
	private BigDecimal percentualDesconto = BigDecimal.ZERO;

	@NotNull
	private Long motivoDeducao;

	private Boolean hasContenciosoDeferido = Boolean.FALSE;
}
