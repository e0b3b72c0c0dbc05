/*
 * Protest status as exchanged with the CENPROTMS service, each constant holding a two-letter
 * value, a sequence number, a label and the status name used by that service. JSON and
 * EnumConverter lookups go through the two-letter value, while fromStatusCenprotMS decodes the
 * names received from the service.
 */
package br.com.ralronex.tributos.enums.cenprot;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum SituacaoProtestoCenprotMS implements EnumConverter<SituacaoProtestoCenprotMS, String> {
    INEXISTENTE("IX", 0, "Inexistente", "INEXISTENTE"),
    COLETADO("CO", 1, "Coletado", "COLETADO"),
    GERADO("GE", 2, "Gerado", "GERADO"),
    ENVIADO("EN", 3, "Enviado", "ENVIADO"),
    CONFIRMADO("CF", 4, "Confirmado", "CONFIRMADO"),
    DEVOLVIDO("DV", 5, "Devolvido", "DEVOLVIDO"),
    CANCELADO("CA", 6, "Cancelado", "CANCELADO"),
    PAGO("PG", 7, "Pago", "PAGO"),
    PROTESTADO("PR", 8, "Protestado", "PROTESTADO"),
    RETIRADO("RT", 9, "Retirado", "RETIRADO"),
    SUSTADO("SU", 10, "Sustado", "SUSTADO"),
    INCOMPLETO("IN", 11, "Incompleto", "INCOMPLETO"),
	ENVIADO_CENPROT("EC", 12, "Enviado ao Cenprot", "ENVIADO_CENPROT");

    private final String value;
    private final Integer codigo;
    private final String descricao;
    private final String statusCenprotMS;

    /**
     * Lookup table built by EnumUtils for this enum; fromValue delegates to it.
     */
    public static final EnumValues<SituacaoProtestoCenprotMS, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoProtestoCenprotMS.class);

    /**
     * Jackson uses this factory, so JSON input carries the two-letter value such as "CF".
     */
    @JsonCreator
    public static SituacaoProtestoCenprotMS fromValue(String value) {
        return ENUM_VALUES.getEnum(value);
    }

    /**
     * Disabled as a Jackson creator so only fromValue handles JSON. Matches the full status name,
     * so "PROTESTADO" gives PROTESTADO, but "PR" or null throws EloValidationException naming the
     * status.
     */
    @JsonCreator(mode = JsonCreator.Mode.DISABLED)
    public static SituacaoProtestoCenprotMS fromStatusCenprotMS(String status) {
        return Arrays.stream(SituacaoProtestoCenprotMS.values()).filter(sp -> Objects.equals(sp.getStatusCenprotMS(), status))
                .findAny()
                .orElseThrow(() -> new EloValidationException("Status CENPROTMS não implementado: " + status));
    }

}
