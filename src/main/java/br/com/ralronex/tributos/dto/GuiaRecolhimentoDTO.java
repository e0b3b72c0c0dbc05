/*
 * Lombok @Data holder for a collection guide's keys, description, short name and type code.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;

@Data
public class GuiaRecolhimentoDTO {
    private Long entidade;
    private Long exercicio;
    private Long guiaRecolhimento;
    private String descricao;
    private String apelido;
    private String tipoGuiaRecolhimento;
}
