/*
 * Formats values for display according to a chosen format and records which totalizer types each
 * format disallows. apply turns a non-null value into a string and passes it, with an optional
 * mask, to the constant's formatter. Each formatter that can fail catches the exception and
 * returns the input unchanged. totalizacaoPermitida checks a TotalizerType against the disallowed
 * list.
 */
package br.com.ralronex.oxy.repository.enumerable;

import br.com.ralronex.core.enumerable.EnumConverter;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BinaryOperator;
import java.util.stream.Collectors;

import javax.swing.text.MaskFormatter;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
@AllArgsConstructor
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum Format implements EnumConverter<Format, String> {
	MONEY("Monetário",Arrays.asList(TotalizerType.CONTAGEM, TotalizerType.CONTAGEM_DISTINTA),
			(param, mask) -> {
				try {
					// Uses the JVM default locale's currency format; a non-numeric value such as
					// "abc" is returned unchanged.
					return NumberFormat.getCurrencyInstance().format(new BigDecimal(param));
				} catch (Exception e) {
					return param;
				}
			}),
	DATA("Data", Arrays.asList(TotalizerType.SOMA, TotalizerType.MEDIA, TotalizerType.CONTAGEM_DISTINTA, TotalizerType.CONTAGEM),
			(param, mask) -> {
				try {
					// The input must be yyyy-MM-dd. The mask letters A and D are mapped to y and
					// d, so "DD/MM/AAAA" becomes "dd/MM/yyyy"; a null mask throws, and the catch
					// returns the raw value.
					Date date = new SimpleDateFormat("yyyy-MM-dd").parse(param);
			    return new SimpleDateFormat(mask.replaceAll("A", "y").replaceAll("D", "d")).format(date);
		    }
		    catch(Exception e) {
		    	return param;
		    }
			}),
	/**
	 * Disallows every TotalizerType and returns the value unchanged.
	 */
	TEXTO("Texto", Arrays.asList(TotalizerType.values()), (param, mask) -> param),

	NUMERICO("Numérico", Arrays.asList(TotalizerType.CONTAGEM, TotalizerType.CONTAGEM_DISTINTA),
			(param, mask) -> {
				try {
					if(StringUtils.isEmpty(param)) {
						return param;
					}
					// One '#' per character, so "12345" gives "#####" and the value prints
					// unchanged when no mask is given.
					String defaultMask = Arrays.stream(param.split(""))
						.map(c -> "#")
						.collect(Collectors.joining());
			    String resultingMask = Optional.ofNullable(mask)
			    								 .filter(StringUtils::isNoneBlank)
			    								 .orElse(defaultMask);
					MaskFormatter formatter = new MaskFormatter(resultingMask);
					// Because the value excludes literal characters, the mask supplies them: "(##)
					// ####-####" with "1122223333" gives "(11) 2222-3333"; a value that doesn't
					// fit the mask throws and is returned raw.
					formatter.setValidCharacters("1234567890()- ");
			    formatter.setValueContainsLiteralCharacters(false);
			    return formatter.valueToString(param);
		    }
		    catch(Exception e) {
		    	return param;
		    }
			});

	private final String descricao;
	@JsonIgnore
	private final List<TotalizerType> totalizersNaoPermitidos;
	@JsonIgnore
	private final BinaryOperator<String> execute;

	@Override
	public String getValue() {
		return this.name();
	}

	public String getLabel() {
		return this.descricao;
	}

	@JsonCreator
	public static Format create(@JsonProperty("value") String value) {
		return Format.valueOf(value);
	}

	public String apply(Object data, String mask) {
		// null becomes an empty string before any formatter runs.
		if(Objects.isNull(data)) {
			return "";
		}
		return this.execute.apply(data.toString(), mask);
	}

	public boolean totalizacaoPermitida(TotalizerType totalizerType) {
		return !this.totalizersNaoPermitidos.contains(totalizerType);
	}

}
