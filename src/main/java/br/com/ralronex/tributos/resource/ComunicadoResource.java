/*
 * Serves HTTP endpoints under /api/comunicados for comunicados identified by the triple entidade,
 * exercicio and id, extending CrudResource keyed by ComunicadoId. Each handler passes path or body
 * values to one of the injected services and wraps the outcome in a ResponseEntity, and the
 * handlers keep no state between calls. Two endpoints hand work to background processing. Address
 * validation starts a job after a synchronous check. Batch printing runs inside an asynchronous
 * Callable, after first making sure no task for the same comunicado is already running.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.ComunicadoDto;
import br.com.ralronex.tributos.dto.comunicado.GerarComunicadoRequest;
import br.com.ralronex.tributos.dto.simam.NotificacaoComunicadoContribuinteDTO;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.batch.comunicado.ValidacaoEnderecoJobStarter;
import br.com.ralronex.tributos.service.comunicado.ComunicadoService;
import br.com.ralronex.tributos.service.comunicado.GerarComunicadoManualService;

import java.time.LocalDateTime;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/comunicados")
@RequiredArgsConstructor
public class ComunicadoResource extends CrudResource<Comunicado, ComunicadoId> {

    /**
     * Handles most operations here: lookup, search, cancel, lot printing, download location, print
     * permission and notifications.
     */
    private final ComunicadoService comunicadoService;

    private final GerarComunicadoManualService gerarComunicadoManualService;

    /**
     * Launches the background address validation job, and is only reached after the synchronous
     * validation has returned.
     */
    private final ValidacaoEnderecoJobStarter  validacaoEnderecoJobStarter;

    /**
     * Used only to detect an IMPRESSAO_COMUNICADO_LOTE task already running for the same
     * comunicado before printing.
     */
    private final TarefaAssincronaService tarefaAssincronaService;

    @GetMapping("/id/{entidade}/{exercicio}/{idComunicado}")
    public ResponseEntity<ComunicadoDto> findOne(@PathVariable Long entidade,
                                                 @PathVariable Long exercicio,
                                                 @PathVariable Long idComunicado) {

        // The three path segments together form the composite key; the DTO is built by the
        // service, so the outcome when nothing matches is decided there.
        ComunicadoDto comunicadoDTO = this.comunicadoService.findComunicadoDTOById(ComunicadoId.of(entidade, exercicio, idComunicado));

        return ResponseEntity.ok(comunicadoDTO);
    }

    @GetMapping("/search")
    public ResponseEntity<Page<ComunicadoDto>> searchCampos(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        // search is optional, so a missing parameter reaches the service as null; page, size and
        // sort are bound from the request into the Pageable.
        return ResponseEntity.ok(this.comunicadoService.search(search, pageable));
    }

    @PostMapping("/{entidade}/{exercicio}/{idComunicado}/valida-enderecos")
    public ResponseEntity<ComunicadoDto> validateEnderecoComunicadoGlobal(@PathVariable Long entidade,
                                                                          @PathVariable Long exercicio,
                                                                          @PathVariable Long idComunicado)  throws Exception {


        // Runs first so that a failing validation throws before any job exists; the job is
        // launched only after this returns, carrying the current time alongside the key.
        this.comunicadoService.validateEnderecosGlobais(entidade, exercicio, idComunicado);
        this.validacaoEnderecoJobStarter.startjob(entidade, exercicio, idComunicado, LocalDateTime.now());

        // Although typed as ComunicadoDto, the response has no body; the client learns only that
        // the job was started, not its result.
        return ResponseEntity.ok().build();
    }

    @PutMapping("/{entidade}/{exercicio}/{idComunicado}/cancelar")
    public ResponseEntity<ComunicadoDto> cancelarComunicado(@PathVariable Long entidade,
                                                 @PathVariable Long exercicio,
                                                 @PathVariable Long idComunicado) {

        // The service returns the updated entity, which is converted to a DTO for the response.
        Comunicado comunicado = this.comunicadoService.cancelComunicado(entidade, exercicio, idComunicado);

        return ResponseEntity.ok(ComunicadoDto.from(comunicado));
    }

    @GetMapping("/{entidade}/{exercicio}/{idComunicado}/imprimir-lote")
    public java.util.concurrent.Callable<Void> printLoteComunicado(@PathVariable Long entidade,
                                                                   @PathVariable Long exercicio,
                                                                   @PathVariable Long idComunicado,
                                                                   @RequestParam(required = false, defaultValue = "") String search,
                                                                   Sort sort) {
        // Returning a Callable makes Spring MVC run this body on its asynchronous executor,
        // freeing the request thread while printing runs; the response completes when the lambda
        // returns or throws.
        return () -> {
            // The comunicado key string is the ID_LOTE_COMUNICADO parameter value, so a second
            // print of the same comunicado is refused while one is marked running, while other
            // comunicados are unaffected.
            var existsProcessoEmExecucao = tarefaAssincronaService.existsProcessoEmExecucao(
                    TipoTarefaAssincrona.IMPRESSAO_COMUNICADO_LOTE, "ID_LOTE_COMUNICADO",
                    ComunicadoId.of(entidade, exercicio, idComunicado).toString());
            if (existsProcessoEmExecucao) {
                throw new EloValidationException("Já existe uma tarefa com o parâmetro informado em execução.");
            }
            // search defaults to an empty string rather than null, and sort is bound from the
            // request's sort parameters.
            this.comunicadoService.printLoteComunicado(entidade, exercicio, idComunicado, search, sort);
            // A Callable<Void> can only return null, which gives the client an empty successful
            // response.
            return null;
        };
    }

    @GetMapping("/{entidade}/{exercicio}/{idComunicado}/download")
    public ResponseEntity<String> downloadLoteComunicado(@PathVariable Long entidade,
                                                              @PathVariable Long exercicio,
                                                              @PathVariable Long idComunicado) {
        // Answers with the file location as a plain string body rather than the file content.
        return ResponseEntity.ok(this.comunicadoService.getUrlArquivoLoteComunicado(entidade, exercicio, idComunicado));
    }

    @PostMapping("/gerar")
    public ResponseEntity<Void> gerarComunicados(@RequestBody GerarComunicadoRequest request) {
        // The whole request body goes to the manual generation service; an empty 200 follows once
        // that call returns.
        this.gerarComunicadoManualService.gerarComunicadoManual(request);
        return ResponseEntity.ok().build();
    }

    @PostMapping("/notificar-todos")
    public ResponseEntity<Void> notificarTodos(@RequestBody  NotificacaoComunicadoContribuinteDTO notificacaoDTO) {
       // Takes the same DTO type as notificar-selecionados; only the route decides which service
       // method receives it, notificarTodos here and notificarPorContribuinte below.
       this.comunicadoService.notificarTodos(notificacaoDTO);
       return ResponseEntity.ok().build();
    }

    @PostMapping("/notificar-selecionados")
    public ResponseEntity<Void> notificarSelecionados(@RequestBody NotificacaoComunicadoContribuinteDTO notificacaoDTO) {
        this.comunicadoService.notificarPorContribuinte(notificacaoDTO);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/{entidade}/{exercicio}/{idComunicado}/pode-imprimir-lote")
    public ResponseEntity<Boolean> podeImprimirLote(@PathVariable Long entidade,
                                                     @PathVariable Long exercicio,
                                                     @PathVariable Long idComunicado) {
        // Builds the same composite key as findOne and returns the service's verdict as a JSON
        // boolean.
        return ResponseEntity.ok(this.comunicadoService.podeImprimirLote(ComunicadoId.of(entidade, exercicio, idComunicado)));
    }
}
