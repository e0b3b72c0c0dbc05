/*
 * Copies a fee configuration into a flat transfer object, filling in defaults where data is
 * absent, with Lombok generating the accessors and the builder that the conversion uses.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ConfigHonorario;

import java.util.Optional;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ConfigHonorarioDTO {
	private Long exercicio;
	private Double percentualDa;
	private Double percentualAj;
	private Long guiaRecolhimentoHono;
	private Boolean calcularValorAcrescimosHono;
	private Boolean geraHonorarioPeticao;
	private Long quantidadeDiasVencimento;
	
	/**
	 * A null source yields null exercicio and guiaRecolhimentoHono, 0.0 percentages, 0 days and
	 * false flags; the same default applies field by field when a getter returns null, since map
	 * then gives an empty Optional (e.g. getPercentualDA null gives percentualDa 0.0).
	 */
	public static ConfigHonorarioDTO from(ConfigHonorario configHonorario) {
		return ConfigHonorarioDTO.builder()
				.exercicio(Optional.ofNullable(configHonorario).map(ConfigHonorario::getExercicio).orElse(null))
				.percentualDa(Optional.ofNullable(configHonorario).map(ConfigHonorario::getPercentualDA).orElse(0d))
				.percentualAj(Optional.ofNullable(configHonorario).map(ConfigHonorario::getPercentualAJ).orElse(0d))
				.guiaRecolhimentoHono(Optional.ofNullable(configHonorario).map(ConfigHonorario::getGuiaRecolhimentoHono).orElse(null))
				.calcularValorAcrescimosHono(Optional.ofNullable(configHonorario).map(ConfigHonorario::getCalcularValorAcrescimosHono).orElse(Boolean.FALSE))
				.geraHonorarioPeticao(Optional.ofNullable(configHonorario).map(ConfigHonorario::getGeraHonorarioPeticao).orElse(Boolean.FALSE))
				.quantidadeDiasVencimento(Optional.ofNullable(configHonorario).map(ConfigHonorario::getQuantidadeDiasVencimento).orElse(0L))
				.build();
	}
}
