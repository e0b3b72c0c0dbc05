/*
 * Lets clients page through asynchronous tasks, view each task's execution history and ask for a
 * failed task to be run again. Search and history pass straight through to
 * TarefaAssincronaService. Retry loads the task and picks a restart path by its
 * TipoTarefaAssincrona. Integração contábil and geração de rol each hand off to their own service,
 * and any other type is refused with a validation error.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.tarefaassincrona.TarefaAssincronaDTO;
import br.com.ralronex.tributos.dto.tarefaassincrona.TarefaAssincronaExecucaoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.integracaocontabil.IntegracaoContabilService;
import br.com.ralronex.tributos.service.rol.RolService;

import java.util.List;
import java.util.concurrent.Callable;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tarefa-assincrona")
@RequiredArgsConstructor
public class TarefaAssincronaResource {

    /**
     * Looks up tasks and their executions, and loads the task whose type drives the retry choice.
     */
    private final TarefaAssincronaService tarefaAssincronaService;
    /**
     * Restarts tasks of type INTEGRACAO_CONTABIL_DIA.
     */
    private final IntegracaoContabilService integracaoContabilService;
    /**
     * Restarts tasks of type GERACAO_ROL.
     */
    private final RolService rolService;

    /**
     * search is optional and may be null. Pageable is filled from the usual page, size and sort
     * query parameters.
     */
    @GetMapping
    public ResponseEntity<Page<TarefaAssincronaDTO>> searchTarefas(
            @RequestParam(value = "search", required = false) String search,
            Pageable pageable) {
        return ResponseEntity.ok(this.tarefaAssincronaService.searchTarefas(search, pageable));
    }

    @GetMapping("/{tarefa}/historico")
    public ResponseEntity<List<TarefaAssincronaExecucaoDTO>> findHistoricoExecucoesByTarefa(
            @PathVariable Long tarefa) {
        // Answers 200 with the list of executions the service finds for the task id in the path.
        return ResponseEntity.ok(this.tarefaAssincronaService.findHistoricoExecucoesByTarefa(tarefa));
    }

    /**
     * Returning a Callable makes Spring MVC run the body on an async executor and release the
     * request thread. The HTTP response completes when the callable returns or throws.
     */
    @PostMapping("/{tarefa}/retry")
    public Callable<Void> retryTarefa(
            @PathVariable Long tarefa) {
        return () -> {
            // The task is loaded first because its type alone decides which service performs the
            // restart.
            TarefaAssincrona tarefaAssincrona = this.tarefaAssincronaService.findOne(tarefa);
            if (TipoTarefaAssincrona.INTEGRACAO_CONTABIL_DIA.equals(tarefaAssincrona.getTipo())) {
                UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();
                // Integração contábil is resumed by the task id and the current user's security
                // data.
                this.integracaoContabilService.retryIntegrarDatasAssincrono(tarefa, userSecurityDTO);
            } else if (TipoTarefaAssincrona.GERACAO_ROL.equals(tarefaAssincrona.getTipo())) {
                // Geração de rol is restarted from the task's last execution id, not from the task
                // id.
                this.rolService.reiniciarRolAsync(tarefaAssincrona.getLastExecucaoId(),
                        SecurityUtils.getUserSecurityDTO());
            } else {
                // For any other type, this exception carries the type's description in its message
                // and ends the async request with that error.
                throw new EloValidationException(
                        String.format("Não foi implementada a retomada para tarefas do tipo %s.",
                                tarefaAssincrona.getTipo().getDescricao()));
            }
            // The callable is typed Void, so null is the only value it can return once the restart
            // has been handed off.
            return null;
        };
    }
}
