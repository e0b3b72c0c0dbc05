/*
 * Holds the fields of the client request response. Lombok generates accessors, equals, hashCode,
 * toString, and no-argument and all-argument constructors.
 */
package br.com.ralronex.tributos.dto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class IntegracaoProjetoIssResponse {
    /** Response do Client Request **/

    private Long entidade;

    private Long exercicio;

    private Long projeto;

    private String art;

    /**
     * Nested object, not a plain value.
     */
    private PessoaDTO responsavel;

    private EnderecoResumidoResponse endereco;

    private Long opcaoPagamento;

}
