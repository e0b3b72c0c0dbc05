/*
 * Protest statuses, each holding a two-letter value code, a numeric codigo from 0 to 16 in
 * declaration order, and a display descricao; three of them also hold a descricaoCRA. fromValue
 * resolves the two-letter code through ENUM_VALUES, and fromDescricaoCRA maps CRA text back to a
 * constant. situacoesProtestado groups six of the statuses into one list.
 */
package br.com.ralronex.tributos.enums;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public enum SituacaoProtesto implements EnumConverter<SituacaoProtesto, String> {
    /**
     * Only this constant, GERADO and PAGO carry a descricaoCRA. The CRA text can differ from
     * descricao; here it is "Aguardando protocolização", with a lowercase p.
     */
    AGUARDANDO_PROTOCOLIZACAO("AP", 0, "Aguardando Protocolização", "Aguardando protocolização"),
    GERADO("GE", 1, "Remessa Gerada", "Em processo de intimação"),
    CANCELADO("CA", 2, "Cancelado", null),
    INCOMPLETO("IN", 3, "Incompleto", null),
    EM_CANCELAMENTO("EC", 4, "Em Cancelamento", null),
    EM_DESISTENCIA("ED", 5, "Em Desistencia", null),
    DESISTENCIA("DE", 6, "Desistencia", null),
    PAGO("PG", 7, "Pago", "Pago"),
    AGUARDANDO_GERAR_ARQUIVO("AG", 8, "Aguardando Gerar Arquivo de Remessa", null),
    CONFIRMADO("CF", 9, "Confirmado pelo Cartório", null),
    PROTESTADO("PT", 10, "Protestado", null),
    RETIRADO("RT", 11, "Retirado", null),
    SUSTADO("ST", 12, "Sustado", null),
    DEVOLVIDO_IRREGULARIDADE("DI", 13, "Devolvido por Irregularidade", null),
    ERRO_CONCILIACAO("ER", 14, "Erro de Conciliação", null),
    LIQUIDACAO_CONDICIONAL("LC", 15, "Liquidação Condicional", null),
    SUSTADO_DEFINITIVO("SD", 16, "Sustado Definitivamente", null);

    /**
     * The two-letter code. Its Lombok getter serves as getValue for
     * EnumConverter<SituacaoProtesto, String>.
     */
    @Getter
    private final String value;
    @Getter
    private final Integer codigo;
    private final String descricao;
    @Getter
    private final String descricaoCRA;

    public static final EnumValues<SituacaoProtesto, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoProtesto.class);

    /**
     * Builds a new immutable list on each call. List.of rejects modification, so callers that need
     * to add statuses must copy the list first.
     */
    public static List<SituacaoProtesto> situacoesProtestado() {
        return List.of(
                GERADO,
                EM_CANCELAMENTO,
                EM_DESISTENCIA,
                CONFIRMADO,
                PROTESTADO,
                ERRO_CONCILIACAO
        );
    }

    @JsonCreator
    public static SituacaoProtesto fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    /**
     * An exact, case-sensitive match. Constants without a descricaoCRA are filtered out first, so
     * "Pago" gives PAGO, while "pago", null, or any other text throws EloValidationException. The
     * three CRA texts are distinct, so findAny has at most one candidate.
     */
    public static SituacaoProtesto fromDescricaoCRA(String descricaoCRA) {
        return Arrays.stream(SituacaoProtesto.values())
                .filter(sp -> Objects.nonNull(sp.getDescricaoCRA()) && sp.getDescricaoCRA().equals(descricaoCRA))
                .findAny()
                .orElseThrow(() -> new EloValidationException("Situacao do CRA não implementada: " + descricaoCRA));
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
