package br.com.ralronex.console.dto;

import java.util.Arrays;
import java.util.Objects;

/**
 * A console module as sent to clients: its code, constant name, description and area.
 */
public record EnumModuloDTO(String codigo, String nome, String descricao, ModuloArea area) {

    public static EnumModuloDTO from(Modulo modulo) {
        if (Objects.isNull(modulo)) {
            return null;
        }
        return new EnumModuloDTO(modulo.getCodigo(), modulo.name(), modulo.getDescricao(), modulo.getArea());
    }

    /**
     * Accepts the module as text, either its constant name (e.g. "OXY_TRIBUTOS") or its code
     * (e.g. "52"). Null, blank or unknown text gives null.
     */
    public static EnumModuloDTO from(String modulo) {
        if (Objects.isNull(modulo) || modulo.isBlank()) {
            return null;
        }
        return Arrays.stream(Modulo.values())
                .filter(m -> m.name().equals(modulo))
                .findFirst()
                .or(() -> Modulo.findByCodigo(modulo))
                .map(EnumModuloDTO::from)
                .orElse(null);
    }
}
