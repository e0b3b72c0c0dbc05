/*
 * Describes one Spring Batch job run for a history view: instance and execution ids, job name,
 * batch status, start and end times, the entity, year and period it ran for, and completed versus
 * total step counts.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDateTime;

import lombok.Data;

import org.springframework.batch.core.BatchStatus;

@Data
public class SimamGeracaoHistoricoDTO {

    private Long instanceId;
    private Long executionId;
    private String nomeJob;
    private BatchStatus status;
    private LocalDateTime dataInicio;
    private LocalDateTime dataFim;
    private Long entidade;
    private Long exercicio;
    private Integer competencia;
    private Integer stepsCompletadas;
    private Integer totalSteps;
}
