/*
 * Moves the base date to the next occurrence of the requested day of month, staying in the base
 * month when that day has not yet passed. The day is clamped to the length of the target month.
 * The default validation hook is kept, so there is no extra check.
 */
package br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.tiposvencimento;

import java.time.LocalDate;

import lombok.AccessLevel;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = AccessLevel.PRIVATE, makeFinal=true)
public class DiaFixoGenerator implements DataVencimentoGenerator {

	@Override
	public LocalDate gerarProximaData(LocalDate dataBase, Object suprimento) {
		
		lancaExcecaoSeNaoPuderGerarProximaData(dataBase, suprimento);
		
		// Parsing goes through String.valueOf, so both numbers and numeric strings work. A value
		// below 1 reaches withDayOfMonth and throws there.
		int dayOfMonth = Integer.parseInt(String.valueOf(suprimento));
		int dayOfMonthBase = dataBase.getDayOfMonth();		

		LocalDate tomorrowPlusRequiredMonths = dataBase;

		if (dayOfMonth < dayOfMonthBase) {
			tomorrowPlusRequiredMonths = tomorrowPlusRequiredMonths.plusMonths(1);
		}

		// Example: base 31 Jan 2023 and day 15 go to 28 Feb, then min(28, 15) gives 15 Feb. Base
		// 10 Feb and day 31 stay in February, then min(28, 31) gives 28 Feb.
		dayOfMonthBase = Math.min(tomorrowPlusRequiredMonths.lengthOfMonth(), dayOfMonth);
		
		return tomorrowPlusRequiredMonths.withDayOfMonth(dayOfMonthBase);
	}

	@Override
	public LocalDate gerarProximaData(Object suprimento) {
		return gerarProximaData(LocalDate.now(), suprimento);
	}

}
