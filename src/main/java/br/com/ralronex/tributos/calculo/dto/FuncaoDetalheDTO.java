/*
 * Lombok @Data holder with an implicit no-argument constructor, so all four fields start null.
 */
package br.com.ralronex.tributos.calculo.dto;

import lombok.Data;

@Data
public class FuncaoDetalheDTO {
    private String nome;
    private String descricao;
    private Integer numeroParametros;
    private String nomeParametros;
}
