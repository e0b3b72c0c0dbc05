/*
 * Declares two queries for TarefaAssincrona data: a paged search of task DTOs narrowed by a filter
 * string, and the list of execution records for one task id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.tarefaassincrona.TarefaAssincronaDTO;
import br.com.ralronex.tributos.dto.tarefaassincrona.TarefaAssincronaExecucaoDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface TarefaAssincronaCustomRepository {
    Page<TarefaAssincronaDTO> searchTarefas(String filter, Pageable pageable);
    List<TarefaAssincronaExecucaoDTO> findHistoricoExecucoesByTarefa(Long idTarefa);
}
