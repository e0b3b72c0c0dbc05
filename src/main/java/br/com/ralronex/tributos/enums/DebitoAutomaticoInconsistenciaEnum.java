/*
 * Lists the inconsistencies reported for automatic debit, each with a numeric code and an
 * uppercase message. JSON carries the code, which fromValue resolves back through the shared
 * ENUM_VALUES map. fromDescricao recovers a constant from its message text instead.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum DebitoAutomaticoInconsistenciaEnum implements EnumConverter<DebitoAutomaticoInconsistenciaEnum, Long> {

    DEBITO_NAO_ENCONTRADO(1L, "ID-CLIENTE NAO LOCALIZADO/INCONSISTENTE"),

    FORMA_PAGAMENTO_INVALIDA(2L, "IR-OPCAO (FORMA PAGAMENTO) INVALIDA"),

    CONVENIO_SEM_DEBITO_AUTOMATICO(3L, "CONVENIO NAO POSSUI DEBITO AUTOMATICO");

    private final Long codigo;
    private final String descricao;

    @Override
    @JsonValue
    public Long getValue() {
        return this.codigo;
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }

    /**
     * Public, so other code can use this map directly as well as through fromValue.
     */
    public static final EnumValues<DebitoAutomaticoInconsistenciaEnum, Long> ENUM_VALUES =
            EnumUtils.getEnumValuesMap(DebitoAutomaticoInconsistenciaEnum.class);

    @JsonCreator
    public static DebitoAutomaticoInconsistenciaEnum fromValue(Long indice) {
        return ENUM_VALUES.getEnum(indice);
    }

    /**
     * Compares the text ignoring case, so "convenio nao possui debito automatico" still yields
     * CONVENIO_SEM_DEBITO_AUTOMATICO. When nothing matches, including a null argument, it throws
     * EloValidationException rather than returning null.
     */
    public static DebitoAutomaticoInconsistenciaEnum fromDescricao(String descricao) {
        return Arrays.stream(DebitoAutomaticoInconsistenciaEnum.values())
                .filter(e -> e.getDescricao().equalsIgnoreCase(descricao))
                .findFirst()
                .orElseThrow(() -> new EloValidationException("Erro ao encontrar tipo da inconsistência"));
    }
}
