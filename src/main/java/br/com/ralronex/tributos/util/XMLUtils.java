/*
 * Small XML text helpers: wrapping content in a CDATA section and decoding XML bytes as UTF-8.
 */
package br.com.ralronex.tributos.util;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public final class XMLUtils {
    public static String addCData(String xml) {
        return "<![CDATA[" + xml + "]]>";
    }

    /**
     * Null or zero-length input gives Optional.empty rather than an empty string.
     */
    public static Optional<String> xmlToString(byte[] xml) {
        if (xml == null || xml.length == 0) {
            return Optional.empty();
        }
        return Optional.of(new String(xml, StandardCharsets.UTF_8));
    }
}
