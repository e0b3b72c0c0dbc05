/*
 * Adds a given number of days to the base date, or to today when no base is supplied. The
 * validation hook is the interface default.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.tiposvencimento;

import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal=true)
public class DiasAcrescidosGenerator implements DataVencimentoGenerator {

	@Override
	public LocalDate gerarProximaData(LocalDate dataBase, Object suprimento) {
		lancaExcecaoSeNaoPuderGerarProximaData(dataBase, suprimento);
		// The supplied value must be a Long, because an Integer fails the cast. A negative count
		// moves the date backwards.
		return dataBase.plusDays((Long) suprimento);
	}

	@Override
	public LocalDate gerarProximaData(Object suprimento) {
		return gerarProximaData(LocalDate.now(), suprimento);
	}
	
}
