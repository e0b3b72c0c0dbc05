package br.com.ralronex.contabilidade.client.dto;

import br.com.ralronex.outbox.domain.Payload;

import java.time.LocalDate;

/**
 * Situation of a restitution sent back by the contabilidade over the outbox: the restitution id,
 * its new situation and, once paid, the payment date and the creditor's account.
 */
public record RestituicaoSituacaoDTO(Long id,
                                     Situacao situacao,
                                     LocalDate dataPagamento,
                                     ContaCredorRestituicaoDTO contaCredor) implements Payload {

    /**
     * Situations a restitution goes through in the contabilidade.
     */
    public enum Situacao {
        PENDENTE,
        REMESSA_GERADA,
        DEVOLVIDA,
        ERRO,
        CANCELADA
    }
}
