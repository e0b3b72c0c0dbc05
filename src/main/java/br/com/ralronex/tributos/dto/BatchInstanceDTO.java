package br.com.ralronex.tributos.dto;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One batch task (job instance) of the task list, with the state of its latest execution.
 */
@Data
@NoArgsConstructor
public class BatchInstanceDTO {

    private Long instanceId;
    private Long executionId;
    private String nomeJob;
    private String status;
    private String exitCode;
    private String exitMessage;
    private LocalDateTime dataCriacao;
    private LocalDateTime dataInicio;
    private LocalDateTime dataFim;
    private Long quantidadeExecucoes;
}
