/*
 * Does the same lookup as EditorAutoCompleteIcons, keyed by udtNames, but exposes each icon as a
 * list of integers together with the padding character and count, leaving the caller to assemble
 * them. With the OBJECT JSON shape, these three getters become the serialized fields.
 */
package br.com.ralronex.oxy.repository.enumerable;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum EditorIcons {

	DEFAULT(Arrays.asList(65533), 1, Collections.emptyList()),

	CLASS(Arrays.asList(9004), 1, Collections.emptyList()),

	ATTRIBUTE(Arrays.asList(10070), 1, Collections.emptyList()),

	FUNCTION(Arrays.asList(10765), 2, Collections.emptyList()),

	TABLE(Arrays.asList(9638), 1, Arrays.asList("table", "schema")),

	OBJ(Arrays.asList(65532), 0, Collections.emptyList()),

	CHARACTER(Arrays.asList(7491, 7495, 7580), 0, Arrays.asList("bpchar", "uuid", "varchar", "text", "name")),

	BOOLEAN(Arrays.asList(7495, 7506, 737), 1, Arrays.asList("bool")),

	NUMBER(Arrays.asList(185, 178, 179), 1, Arrays.asList("numeric", "int", "float")),

	DATE(Arrays.asList(7496, 7491, 7511, 7497), 0, Arrays.asList("timestamptz","timestamp", "time", "date", "timetz"));

	private static final int DEFAULT_SUFIXCOUNT = 3;
	private static final String SUFIX = " ";

	@Getter
	private List<Integer> charCodes;
	private Integer sufixCount;

	/**
	 * Compared by exact, case-sensitive equality, so a value selects NUMBER through "int" only
	 * when it is exactly "int".
	 */
	private List<String> udtNames;

	/**
	 * The first match in declaration order wins; null or an unlisted name gives DEFAULT.
	 */
	public static EditorIcons getEnumByMetaType(String value) {
		return Stream.of(EditorIcons.values()).filter(e -> e.udtNames.contains(value)).findFirst().orElse(DEFAULT);
	}

	public String getSufixChar() {
		return SUFIX;
	}

	/**
	 * Returns the total padding length, not the per-constant extra: TABLE gives 3 + 1 = 4.
	 */
	public Integer getSufixCount() {
		return DEFAULT_SUFIXCOUNT + this.sufixCount;
	}
}
