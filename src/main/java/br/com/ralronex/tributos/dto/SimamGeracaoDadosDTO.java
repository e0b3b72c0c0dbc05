/*
 * Holds the options for one data-generation request, with getters, setters, equals, hashCode and
 * toString generated by Lombok's @Data.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.simam.TipoProcessamentoDadosSimAm;

import java.time.LocalDate;

import lombok.Data;

@Data
public class SimamGeracaoDadosDTO {

    private TipoProcessamentoDadosSimAm tipoArquivo;
    private Long entidade;
    private Long exercicio;
    private Long competencia;
    private LocalDate dataFinal;
    /**
     * Boxed Boolean, so it stays null when the caller leaves it unset.
     */
    private Boolean substituirCargaExistente;
}
