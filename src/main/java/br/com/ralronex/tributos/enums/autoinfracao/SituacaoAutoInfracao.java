/*
 * Status values of an infraction notice, each pairing a persisted Long code from 0 to 18 with a
 * display label. fromValue turns a stored code back into a constant, and isRecurso groups the two
 * administrative-appeal stages.
 */
package br.com.ralronex.tributos.enums.autoinfracao;

import br.com.ralronex.core.enumerable.EnumConverter;

import java.util.Arrays;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum SituacaoAutoInfracao implements EnumConverter<SituacaoAutoInfracao, Long> {

    NORMAL(0L, "Normal"),
    RECURSO_ADMINISTRATIVO_1(1L, "Recurso Administrativo 1"),
    RECURSO_ADMINISTRATIVO_2(2L, "Recurso Administrativo 2"),
    DIVIDA_ATIVA(3L, "Dívida Ativa"),
    CANCELADO(4L, "Cancelado"),
    PAGO(5L, "Pago"),
    PAGAMENTO_EM_DIA(6L, "Pagamento em Dia"),
    EMITIDO_CARTA(7L, "Emitido Carta"),
    CANCELADO_POR_REVISAO(8L, "Cancelado por Revisão"),
    AGUARDANDO_CIENCIA(9L, "Aguardando Ciência"),
    NOTIFICADO(10L, "Notificado"),
    NOTIFICACAO_EM_RECURSO(11L, "Notificação em Recurso"),
    NOTIFICACAO_ATENDIDA(12L, "Notificação Atendida"),
    EM_REVISAO(13L, "Em Revisão"),
    SOLICITADO_DESCONTO(14L, "Solicitado Desconto"),
    IMPLANTADO_REVISADO(15L, "Implantado Revisado"),
    AUTUADO(16L, "Autuado"),
    AGUARDANDO_REGULARIZAR(17L, "Aguardando Regularizar"),
    REVISADO(18L, "Revisado");

    private final Long value;
    private final String descricao;

    /**
     * True only for the two appeal levels; every other status, NOTIFICACAO_EM_RECURSO included,
     * returns false.
     */
    public boolean isRecurso() {
        return this == RECURSO_ADMINISTRATIVO_1 || this == RECURSO_ADMINISTRATIVO_2;
    }

    /**
     * Linear search by code: 3L yields DIVIDA_ATIVA, while 19L or null matches nothing and yields
     * null, so callers must handle a null result.
     */
    public static SituacaoAutoInfracao fromValue(Long codigo) {
        return Arrays.stream(SituacaoAutoInfracao.values())
                .filter(origem -> origem.getValue().equals(codigo)).findFirst().orElse(null);
    }


}
