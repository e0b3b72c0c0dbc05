/*
 * Starts the e-Carta export of one comunicado as a Spring MVC asynchronous request. The handler
 * returns a Callable, which Spring runs after releasing the request thread. Inside the Callable,
 * the code first refuses to start if an export task for the same comunicado is already running. It
 * then requires a logged-in user id before handing the DTO and user to ExportacaoECartaService.
 */
package br.com.ralronex.tributos.resource.ecarta;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.ecarta.ExportacaoECartaDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.ecarta.ExportacaoECartaService;
import br.com.ralronex.tributos.service.exception.UserNotFoundException;

import java.util.Objects;
import java.util.concurrent.Callable;

import lombok.AllArgsConstructor;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor
@RestController
@RequestMapping("api/ecarta/exportacao")
public class ExportacaoECartaResource {

    private final ExportacaoECartaService exportacaoECartaService;

    private final TarefaAssincronaService tarefaAssincronaService;

    @PostMapping("/comunicado")
    public Callable<Void> exportarComunicadosECartaAssync(@RequestBody ExportacaoECartaDTO exportacaoECartaDTO) {
        // The checks run inside the Callable, not in the handler itself, so their exceptions
        // become the asynchronous result of the request.
        return () -> {
            // Running tasks are looked up by task type plus a key named CHAVE_ID_COMUNICADO whose
            // value is the comunicado id's toString form, so the DTO must carry a non-null
            // comunicado id.
            Boolean tarefaEmExecucao = tarefaAssincronaService.existsProcessoEmExecucao(
                TipoTarefaAssincrona.EXPORTACAO_COMUNICADO_ECARTA, "CHAVE_ID_COMUNICADO", exportacaoECartaDTO.getComunicadoId().toString());

            // Boolean.TRUE.equals lets a null answer from the service count as "not running"
            // instead of failing on unboxing.
            if (Boolean.TRUE.equals(tarefaEmExecucao)) {
                throw new EloValidationException("Já existe uma tarefa de exportação para o ECarta desse Comunicado em execução!");
            }

            UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();
            // The user must have an id before the export is started; otherwise
            // UserNotFoundException is thrown and nothing is exported.
            if (Objects.isNull(userSecurityDTO.getUserId())) {
                throw new UserNotFoundException("Usuário logado não encontrado.");
            }

            exportacaoECartaService.exportarComunicadosECartaTarefa(exportacaoECartaDTO, userSecurityDTO);

            // A Callable<Void> has to return null, so the response carries no body.
            return null;
        };
    }
}
