/*
 * Converts between fixed-width text records and objects whose fields carry @FieldConfig, where min
 * and max are the 1-based, inclusive start and end columns. Fields are gathered from the class and
 * its superclasses and then sorted by min. That order drives slicing a line, filling fields from a
 * FieldSet by position, and writing the record back out. BigDecimal values are read with two
 * implied decimal places.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.annotation.FieldConfig;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.batch.item.file.transform.FieldSet;

public class FieldUtils {

	private static List<Field> getSortedFields(List<Field> allFields) {
		// Filtra os campos que possuem FieldConfig
		List<Field> fields = allFields.stream().filter(field -> field.isAnnotationPresent(FieldConfig.class)).toList();

		// Ordena os campos com base no atributo 'min'
		return fields.stream().sorted((f1, f2) -> {
			FieldConfig fc1 = f1.getAnnotation(FieldConfig.class);
			FieldConfig fc2 = f2.getAnnotation(FieldConfig.class);
			return Integer.compare(fc1.min(), fc2.min()); // Ordena por min de forma ascendente
		}).toList();
	}

	/**
	 * The class's own fields come first, then its superclass's, recursively. The walk stops at a
	 * superclass that FieldItem is assignable to, which for a class chain is Object.
	 */
	private static List<Field> getAllFields(Class<?> type) {
		List<Field> fields = new ArrayList<>(List.of(type.getDeclaredFields()));
		if (!type.getSuperclass().isAssignableFrom(FieldItem.class)) {
			fields.addAll(getAllFields(type.getSuperclass()));
		}
		return fields;
	}

	@SuppressWarnings("hiding")
	public static <T> List<String> getFields(Class<T> tipo, String line) {
		List<String> retorno = new ArrayList<>();
		List<Field> fields = getSortedFields(getAllFields(tipo));

		for (Field field : fields) {
			if (field.isAnnotationPresent(FieldConfig.class)) {
				FieldConfig fieldConfig = field.getAnnotation(FieldConfig.class);
				// min − 1 turns the 1-based start into a substring index, and max already works as
				// the exclusive end. So min 3, max 7 takes columns 3 to 7, five characters. A line
				// shorter than max throws.
				String texto = line.substring(fieldConfig.min() - 1, fieldConfig.max());
				retorno.add(texto.trim());
			}

		}

		return retorno;
	}

	public static void setFields(Object object, FieldSet fieldSet) {
		try {
			List<Field> fields = getSortedFields(getAllFields(object.getClass()));
			// i indexes the FieldSet tokens, so the tokens must arrive in the same min order as
			// the sorted fields.
			int i = 0;
			for (Field field : fields) {
				if (field.isAnnotationPresent(FieldConfig.class)) {
					field.setAccessible(true);
					FieldConfig fieldConfig = field.getAnnotation(FieldConfig.class);
					String valor = fieldSet.readString(i);
					// Ignora valores vazios, nulos ou em branco
					if (org.apache.commons.lang3.StringUtils.isEmpty(org.apache.commons.lang3.StringUtils.trim(valor))) {
						field.setAccessible(false);
						i++;
						continue;
					}
					if (field.getType().equals(BigDecimal.class)) {
						// Applies two implied decimals, so "12345" becomes 123.45.
						field.set(object, new BigDecimal(valor).movePointLeft(2));
					}
					if (field.getType().equals(LocalDate.class)) {
						String formato = fieldConfig.dateFormate();
						field.set(object, FileUtils.tryParseLocalDateOrNull(valor, formato));
					}
					if (field.getType().equals(Long.class)) {
						field.set(object, Long.parseLong(valor));
					}
					// Strings are stored untrimmed. Fields of any type other than these four are
					// never set.
					if (field.getType().equals(String.class)) {
						field.set(object, valor);
					}
					field.setAccessible(false);
					i++;
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String getString(Object object) {
		try {
			List<Field> fields = getSortedFields(getAllFields(object.getClass()));
			int i = 0;
			StringBuilder sb = new StringBuilder();
			for (Field field : fields) {
				if (field.isAnnotationPresent(FieldConfig.class)) {
					field.setAccessible(true);
					FieldConfig fieldConfig = field.getAnnotation(FieldConfig.class);
					if (field.getType().equals(BigDecimal.class)) {
						// Obtém o valor do campo como BigDecimal
						BigDecimal value = (BigDecimal) field.get(object);
						// Removing the dot undoes the read conversion only at scale 2: 123.45
						// gives "12345", but 123.4 gives "1234". A null BigDecimal, LocalDate or
						// Long throws and is wrapped below.
						sb.append(getCompleteString(value.toString().replace(".", ""), fieldConfig));
					}
					if (field.getType().equals(LocalDate.class)) {
						// Obtém o valor do campo como LocalDate
						LocalDate value = (LocalDate) field.get(object);
						String formato = fieldConfig.dateFormate();
						DateTimeFormatter formatters = DateTimeFormatter.ofPattern(formato);
						sb.append(getCompleteString(value.format(formatters), fieldConfig));
					}
					if (field.getType().equals(Long.class)) {
						// Obtém o valor do campo como Long
						Long value = (Long) field.get(object);
						sb.append(getCompleteString(value.toString(), fieldConfig));
					}
					if (field.getType().equals(String.class)) {
						// Obtém o valor do campo como String
						String value = (String) field.get(object);
						if (Objects.isNull(value))
							value = "";
						sb.append(getCompleteString(value, fieldConfig));
					}
					field.setAccessible(false);
					i++;
				}
			}
			// Segments are joined in min order without checking positions, so columns line up only
			// when the configured ranges are contiguous.
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static String getCompleteString(String text, FieldConfig fieldConfig) {
		// The width is max − min + 1. Longer text keeps its leftmost characters, and shorter text
		// is padded with the replace fill. For example, width 5, leftPad and fill 0 turn "123"
		// into "00123".
		Integer size = (fieldConfig.max() - fieldConfig.min()) + 1;
		if (Boolean.TRUE.equals(fieldConfig.leftPad())) {
			return org.apache.commons.lang3.StringUtils.leftPad(text.substring(0, Math.min(text.length(), size)), size, fieldConfig.replace());
		} else {
			return org.apache.commons.lang3.StringUtils.rightPad(text.substring(0, Math.min(text.length(), size)), size, fieldConfig.replace());
		}
	}
	
}
