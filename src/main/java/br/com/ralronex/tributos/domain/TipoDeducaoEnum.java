/*
 * Kinds of deduction applied to a debt installment, such as exemption, remission or prescription.
 * Each kind is tied to the TipoEventoSituacaoParcelaEnum event that records the installment's
 * write-off. Lookup is a linear scan by numeric code, and the enum has no Jackson annotations.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.exception.RecordNotFoundException;

import java.util.stream.Stream;

public enum TipoDeducaoEnum {
    ISENCAO(1L, "Isenção", TipoEventoSituacaoParcelaEnum.BAIXA_ISENCAO),
    REMISSAO(2L, "Remissão", TipoEventoSituacaoParcelaEnum.BAIXA_REMISSAO),
    CANCELAMENTO(3L, "Cancelamento", TipoEventoSituacaoParcelaEnum.BAIXA_CANCELAMENTO),
    ANISTIA(4L, "Anistia", TipoEventoSituacaoParcelaEnum.BAIXA_ANISTIA),
    PRESCRICAO(5L, "Prescrição", TipoEventoSituacaoParcelaEnum.BAIXA_PRESCRICAO),
    DACAO_EM_PAGAMENTO(6L, "Dação em Pagamento", TipoEventoSituacaoParcelaEnum.BAIXA_DACAO_PAGAMENTO),
    /**
     * Shares BAIXA_CANCELAMENTO with CANCELAMENTO, so the write-off event alone cannot tell these
     * two deductions apart.
     */
    DESCONTOS_CONCEDIDOS(7L, "Descontos Concedidos", TipoEventoSituacaoParcelaEnum.BAIXA_CANCELAMENTO),
    /**
     * This is the only deduction whose event is not a BAIXA_ event.
     */
    ESTORNO(8L, "Estorno", TipoEventoSituacaoParcelaEnum.ESTORNO_INSCRICAO)
    ;

    private final Long codigo;
    private final String descricao;
    private final TipoEventoSituacaoParcelaEnum eventoBaixa;

    TipoDeducaoEnum(Long codigo, String descricao, TipoEventoSituacaoParcelaEnum eventoBaixa) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.eventoBaixa = eventoBaixa;
    }

    public static TipoDeducaoEnum fromValue(Long codigo) {
        // Returns the constant whose code equals codigo, for example 6 gives DACAO_EM_PAGAMENTO. A
        // null or unknown code throws RecordNotFoundException, since equals(null) is false for
        // every constant.
        return Stream.of(TipoDeducaoEnum.values())
                .filter(t -> t.getValue().equals(codigo))
                .findFirst()
                .orElseThrow(() -> new RecordNotFoundException(String.format("O Tipo de dedução '%d' não foi configurado.", codigo)));
    }

    public Long getValue() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    /**
     * Returns the event configured for this deduction, for example BAIXA_PRESCRICAO for
     * PRESCRICAO.
     */
    public TipoEventoSituacaoParcelaEnum getEventoBaixa() {
        return eventoBaixa;
    }

}
