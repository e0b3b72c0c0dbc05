/*
 * Origins for the year a debt's exercise is taken from, each constant holding a persisted Long
 * code and a label; Lombok builds the getters and constructor, and getValue exposes the code for
 * EnumConverter.
 */
package br.com.ralronex.tributos.enums.autoinfracao;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.util.Arrays;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum OrigemExercicioDebito implements EnumConverter<OrigemExercicioDebito, Long> {

	NAO_DEFINIDO(0L, "Não definido"),
	EXERCICIO_AUTO_INFRACAO(1L, "Exercício de auto de infracão"),
	EXERCICIO_DATA_ENTREGA_AUTO(2L, "Exercício de data de entrega auto"),
	EXERCICIO_NOTIFICACAO(3L, "Exercício da notificação"),
	EXERCICIO_PROCESSO(4L, "Exercício do processo");
	
	private Long codigo;
	
	private String descricao;
	
	/**
	 * Scans the constants for an equal code, so 2L gives EXERCICIO_DATA_ENTREGA_AUTO; an unknown
	 * or null code gives null instead of throwing.
	 */
	public static OrigemExercicioDebito fromValue(Long codigo) {
		return Arrays.stream(OrigemExercicioDebito.values())
				.filter(origem -> origem.getCodigo().equals(codigo)).findFirst().orElse(null);
	}

	@Override
	public Long getValue() {
		return codigo;
	}

}
