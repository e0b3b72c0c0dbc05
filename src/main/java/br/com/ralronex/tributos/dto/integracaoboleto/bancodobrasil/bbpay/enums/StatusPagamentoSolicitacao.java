/*
 * Maps numeric payment status codes to constants so that Jackson reads a code through fromValue
 * and writes a constant back as its code through getCodigo. getCodigoEnumName turns a constant's
 * name into the same code.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.bancodobrasil.bbpay.enums;

import br.com.ralronex.core.exception.RecordNotFoundException;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum StatusPagamentoSolicitacao {
    EFETIVADO(200L),
    INICIADO(201L),
    AGENDADO(202L),
    EM_PROCESSAMENTO(203L),
    PENDENTE_ASSINATURA(205L),
    CANCELAMENTO_PROCESSAMENTO(206L),
    CANCELADO(207L),
    ABANDONADO(208L),
    NAO_EFETIVADO(209L),
    DEVOLVIDO_PARCIALMENTE(210L),
    DEVOLVIDO_TOTALMENTE(211L);

    private final Long codigo;

    StatusPagamentoSolicitacao(Long codigo) {
        this.codigo = codigo;
    }

    @JsonCreator
    public static StatusPagamentoSolicitacao fromValue(Long value) {
        // Scans the eleven constants in order. Because codigo.equals(value) is false for null, a
        // null value throws RecordNotFoundException rather than NullPointerException. For example,
        // 207 yields CANCELADO, while 204 has no constant and throws.
        return Arrays.stream(StatusPagamentoSolicitacao.values()).filter(t -> t.codigo.equals(value))
                .findFirst().orElseThrow(() -> new RecordNotFoundException(
                        String.format("O status de pagamento '%s' não existe.", value)));
    }

    @JsonValue
    public Long getCodigo() {
        return codigo;
    }

    public static Long getCodigoEnumName(String enumName) {
        // The name must match exactly, including case, so "CANCELADO" gives 207 but "cancelado" or
        // null throws RecordNotFoundException.
        return Arrays.stream(StatusPagamentoSolicitacao.values()).filter(t -> t.name().equals(enumName))
                .map(StatusPagamentoSolicitacao::getCodigo).findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O status de pagamento '%s' não existe.", enumName)));
    }
}
