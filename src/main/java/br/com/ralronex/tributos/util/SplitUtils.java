/*
 * Maps one delimited text line onto a new instance through reflection, filling each field
 * annotated with SplitField from the part at its index and converting it by the field's declared
 * type.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.annotation.SplitField;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class SplitUtils {
	
	public static <T> T getDtoFromStringWithDelimiter(String linha, String delimiter, Class<T> clazz) {
		try {
			// delimiter is a regular expression, and split drops trailing empty parts, so a field
			// whose index falls past them keeps its default.
			String[] partes = linha.split(delimiter);
			T instancia = clazz.getDeclaredConstructor().newInstance();
			
			for (Field campo : clazz.getDeclaredFields()) {
				SplitField anotacao = campo.getAnnotation(SplitField.class);
				if (anotacao != null) {
					int index = anotacao.index();
					if (index < partes.length) {
						campo.setAccessible(true);
						String valor = partes[index];
						Class<?> tipo = campo.getType();
						
						if (valor.isEmpty()) {
							campo.set(instancia, null);
						} else if (tipo == Long.class) {
							campo.set(instancia, Long.valueOf(valor));
						} else if (tipo == String.class) {
							campo.set(instancia, valor);
						} else if (tipo == LocalDate.class) {
							String formato = anotacao.dateFormat();
							if (formato.isEmpty()) {
								throw new IllegalArgumentException(
										"Campo " + campo.getName() + " requer 'dateFormat' na anotação SplitField");
							}
							DateTimeFormatter formatter = DateTimeFormatter.ofPattern(formato);
							campo.set(instancia, LocalDate.parse(valor, formatter));
						} else if (tipo == BigDecimal.class) {
							// A comma becomes the decimal point, so "12,50" gives 12.50, while
							// "1.234,50" fails.
							campo.set(instancia, new BigDecimal(valor.replace(",", ".")));
						}
					} 
				}
			}
			return instancia;
		} catch (Exception e) {
			// Any failure, such as a bad number or date, is rethrown with the whole line in the
			// message.
			throw new RuntimeException(String.format("Erro ao mapear DTO. Linha %s", linha), e);
		}
	}

}
