/*
 * One entry of DocumentoGenericoDTO.finalidadesDisponiveis; Lombok @Data generates its accessors,
 * equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;

import lombok.Data;

@Data
public class DocumentoFinalidadeDTO {

    private Long id;
    private String descricao;
    private Long entidade;
    private Long exercicio;
    private Boolean ativo;
    private Integer validadeDia;
    private LocalDate validadeData;
}
