package br.com.ralronex.contabilidade.client.dto;

/**
 * Bank account of the creditor to whom the contabilidade paid a restitution.
 */
public record ContaCredorRestituicaoDTO(Long banco, String agencia, String conta, String operacao) {
}
