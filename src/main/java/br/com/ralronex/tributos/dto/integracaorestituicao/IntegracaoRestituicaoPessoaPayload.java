/*
 * Lombok data holder nested as pessoaCredito, whose equality compares all three fields.
 */
package br.com.ralronex.tributos.dto.integracaorestituicao;

import lombok.Data;

@Data
public class IntegracaoRestituicaoPessoaPayload {

    private Long idUnico;
    private String cpfCnpj;
    private String nome;
}
