package br.com.ralronex.tributos.dto.tarefaassincrona;

import java.time.LocalDateTime;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One execution in the history of an asynchronous task: when it started and ended, its situation and the error
 * message when it failed.
 */
@Data
@NoArgsConstructor
public class TarefaAssincronaExecucaoDTO {

    private Long id;

    private Long tarefaAssincrona;

    private String situacao;

    private LocalDateTime dataInicio;

    private LocalDateTime dataFim;

    private String mensagemErro;

}
