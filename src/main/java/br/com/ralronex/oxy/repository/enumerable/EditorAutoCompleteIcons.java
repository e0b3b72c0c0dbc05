/*
 * Picks an autocomplete icon from a database type name and renders it followed by padding spaces;
 * a name that no constant lists gets DEFAULT.
 */
package br.com.ralronex.oxy.repository.enumerable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

@Getter
@AllArgsConstructor
public enum EditorAutoCompleteIcons {

    DEFAULT("\uFFFD", 1, Collections.emptyList()),

    CLASS("\u232C", 1, Collections.emptyList()),
    ATTRIBUTE("❖", 1, Collections.emptyList()),
    FUNCTION("⨍", 2, Collections.emptyList()),
    TABLE("▦", 1, Collections.emptyList()),

    OBJ("\uFFFC", 0, Collections.emptyList()),
    CHARACTER("ᵃᵇᶜ", 0, Arrays.asList("bpchar", "uuid", "varchar", "text")),

    BOOLEAN("ᵇᵒˡ", 1, Arrays.asList("bool")),

    NUMBER("¹²³", 1, Arrays.asList("numeric", "int4")),

    DATE("ᵈᵃᵗᵉ", 0, Arrays.asList("timestamp", "time", "date"));

    /**
     * Added to each constant's sufixCount to get how many times SUFIX is repeated.
     */
    private static final int DEFAULT_SUFIXCOUNT = 3;
    private static final String SUFIX = " ";


    private String icon;
    private Integer sufixCount;

    private List<String> metaTypes;

    /**
     * Matching is exact and case-sensitive, in declaration order; null or any unlisted name
     * returns DEFAULT.
     */
    public static EditorAutoCompleteIcons getEnumByMetaType(String value) {
        return Stream.of(EditorAutoCompleteIcons.values()).filter(e -> e.getMetaTypes().contains(value)).findFirst().orElse(DEFAULT);
    }

    public String getValue() {
        // FUNCTION gets 3 + 2 = 5 spaces after its icon, while OBJ, CHARACTER and DATE get 3.
        return this.icon + StringUtils.repeat(SUFIX, DEFAULT_SUFIXCOUNT + this.sufixCount);
    }

}
