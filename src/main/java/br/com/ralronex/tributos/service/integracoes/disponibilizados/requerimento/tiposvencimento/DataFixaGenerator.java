/*
 * Accepts a caller-supplied LocalDate as the due date as long as it is not earlier than the base
 * date, which defaults to today. The check runs before the date is returned, so a past date raises
 * a validation error.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.tiposvencimento;

import br.com.ralronex.core.exception.EloValidationException;

import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal=true)
public class DataFixaGenerator implements DataVencimentoGenerator {

	@Override
	public void lancaExcecaoSeNaoPuderGerarProximaData(LocalDate dataBase, Object suprimento) {
		LocalDate dataInformada = (LocalDate) suprimento;
		// The comparison is strict, so a date equal to the base date passes. The argument must be
		// a LocalDate or the cast fails.
		if (dataInformada.isBefore(dataBase)) {
			throwEloValidationException();
		}
	}

	@Override
	public LocalDate gerarProximaData(LocalDate dataBase, Object suprimento) {
		lancaExcecaoSeNaoPuderGerarProximaData(dataBase, suprimento);
		return (LocalDate) suprimento;
	}
	
	@Override
	public LocalDate gerarProximaData(Object suprimento) {
		return gerarProximaData(LocalDate.now(), suprimento);
	}

	private void throwEloValidationException() {
		throw new EloValidationException("Não é possível gerar dados para datas retroativas");
	}

}
