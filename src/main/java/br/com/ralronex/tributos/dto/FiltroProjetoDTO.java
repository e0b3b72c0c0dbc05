/*
 * Holds five nullable Long filter values; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class FiltroProjetoDTO {

    private Long numeroProjeto;

    private Long exercicio;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long idCadastro;
}
