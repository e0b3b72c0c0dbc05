/*
 * Holds three Long request fields, with accessors, equals and hashCode generated by Lombok @Data.
 */
package br.com.ralronex.tributos.dto.relatoriogerencial;

import lombok.Data;

@Data
public class AnaliseArrecadacaoRequest {
    private Long entidade;
    private Long exercicio;
    private Long mesAnalise;
}
