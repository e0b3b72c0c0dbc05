/*
 * Spring service that reports whether a task execution is running by delegating directly to
 * TarefaRepository, with no added logic.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.repository.TarefaRepository;

import org.springframework.stereotype.Service;

@Service
public class TarefaService {

    private final TarefaRepository tarefaRepository;

    public TarefaService(TarefaRepository tarefaRepository) {
        this.tarefaRepository = tarefaRepository;
    }

    public Boolean hasRunningExecution() {
        return this.tarefaRepository.hasRunningExecution();
    }
}
