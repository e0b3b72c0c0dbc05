/*
 * Chooses which source a process query uses, with PROTOCOLO as the fallback.
 */
package br.com.ralronex.tributos.enums;

import java.util.Arrays;
import java.util.Objects;

public enum OrigemConsultaProcesso {
    PROTOCOLO,
    PROCESSO_DIGITAL;

    /**
     * Null, blank or unknown input gives PROTOCOLO. Other input is trimmed and matched against the
     * names ignoring case, so " processo_digital " gives PROCESSO_DIGITAL.
     */
    public static OrigemConsultaProcesso fromValue(String value) {
        if (Objects.isNull(value) || value.trim().isEmpty()) {
            return PROTOCOLO;
        }

        return Arrays.stream(OrigemConsultaProcesso.values())
                .filter(origem -> origem.name().equalsIgnoreCase(value.trim()))
                .findFirst()
                .orElse(PROTOCOLO);
    }


}
