package br.com.ralronex.tributos.dto;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One execution of a batch task (job instance), for the task's history.
 */
@Data
@NoArgsConstructor
public class HistoricoBatchDTO {

    private Long executionId;
    private Long instanceId;
    private String nomeJob;
    private String status;
    private String exitCode;
    private String exitMessage;
    private LocalDateTime dataCriacao;
    private LocalDateTime dataInicio;
    private LocalDateTime dataFim;
}
