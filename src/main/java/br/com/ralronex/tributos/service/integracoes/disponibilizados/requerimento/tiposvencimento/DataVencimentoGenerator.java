/*
 * Defines how a due date is derived from a base date and a supplied value, with an optional
 * validation hook that does nothing unless overridden.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.tiposvencimento;

import java.time.LocalDate;

public interface DataVencimentoGenerator {

	default void lancaExcecaoSeNaoPuderGerarProximaData(LocalDate dataBase, Object suprimento) { }
	LocalDate gerarProximaData(LocalDate dataBase, Object suprimento);
	LocalDate gerarProximaData(Object suprimento);

}
