/*
 * Lombok data holder nested in the main payload as contaContribuinte, whose equality compares all
 * seven fields.
 */
package br.com.ralronex.tributos.dto.integracaorestituicao;

import lombok.Data;

@Data
public class IntegracaoRestituicaoContaPayload {
    private Long id;
    private Long idUnico;

    private Long banco;
    private String agencia;
    private String conta;
    private String tipo;
    private String operacao;
}
