/*
 * Flattens a petition batch sending record into its id plus the Spring Batch job execution id and
 * status.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.EnvioLotePeticao;

import java.util.Optional;

import lombok.Data;

import org.springframework.batch.core.BatchStatus;

@Data
public class EnvioPeticaoDTO {

    private Long id;
    private Long jobId;
    private BatchStatus jobStatus;

    public static EnvioPeticaoDTO from(EnvioLotePeticao envioPeticao) {
        var envioPeticaoDTO = new EnvioPeticaoDTO();

        envioPeticaoDTO.setId(envioPeticao.getId());
        // When no job execution is linked, jobId and jobStatus stay null instead of causing a
        // NullPointerException.
        Optional.ofNullable(envioPeticao.getIdJob()).ifPresent(batchJobExecution -> {
            envioPeticaoDTO.setJobId(batchJobExecution.getId());
            envioPeticaoDTO.setJobStatus(batchJobExecution.getStatus());
        });

        return envioPeticaoDTO;
    }
}
