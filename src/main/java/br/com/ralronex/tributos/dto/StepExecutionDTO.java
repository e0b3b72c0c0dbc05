/*
 * Mutable holder for one step run's name, status, start and end times, read, write, commit and
 * rollback counts, and exit code and message.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDateTime;

import lombok.Data;

@Data
public class StepExecutionDTO {
    private Long id;
    private String stepName;
    private String status;
    private LocalDateTime dataInicio;
    private LocalDateTime dataFim;
    private Long readCount;
    private Long writeCount;
    private Long totalCount;
    private Long commitCount;
    private Long rollbackCount;
    private String exitCode;
    private String exitMessage;
}
