/*
 * Provides read and maintenance endpoints for single-quota bonus calculations that already exist.
 * Reads cover a paged listing by entidade and exercicio, a detail view, the paged cadastros of a
 * calculation, the audit history of one cadastro, and the batch job executions tied to a
 * calculation. Writes re-run failed cadastros, re-run a single cadastro, or edit a cadastro with
 * auditing. Everything except the job lookup is delegated whole to CalculoBonificacaoService.
 * Executions are found through BatchService by a job parameter named calculoId.
 */
package br.com.ralronex.tributos.resource.bonificacao;

import br.com.ralronex.tributos.dto.bonificacao.AtualizarCadastroCalculoDTO;
import br.com.ralronex.tributos.dto.bonificacao.CadastroAuditoriaDTO;
import br.com.ralronex.tributos.dto.bonificacao.CadastroCalculoDTO;
import br.com.ralronex.tributos.dto.bonificacao.CalculoBonificacaoListDTO;
import br.com.ralronex.tributos.dto.bonificacao.CalculoBonificacaoViewDTO;
import br.com.ralronex.tributos.service.BatchService;
import br.com.ralronex.tributos.service.bonificacao.CalculoBonificacaoService;

import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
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
@AllArgsConstructor
@RequestMapping("/api/calculo-bonificacao-cota-unica")
public class CalculoBonificacaoResource {

    /**
     * Handles every endpoint here except the job-execution lookup, which uses batchService.
     */
    private final CalculoBonificacaoService calculoBonificacaoService;
    private final BatchService batchService;

    /**
     * Search defaults to an empty string rather than null, so the service always receives a
     * non-null filter. Page number, size and sort are bound from the standard Spring Pageable
     * query parameters.
     */
    @GetMapping
    public ResponseEntity<Page<CalculoBonificacaoListDTO>> listar(
            @RequestParam("entidade") Long entidade,
            @RequestParam("exercicio") Long exercicio,
            @RequestParam(value = "search", defaultValue = "", required = false) String search,
            Pageable pageable) {
        return ResponseEntity.ok(calculoBonificacaoService.listarPorEntidadeEExercicio(entidade, exercicio, search, pageable));
    }

    @GetMapping("/{id}")
    public ResponseEntity<CalculoBonificacaoViewDTO> buscarPorId(@PathVariable Long id) {
        return ResponseEntity.ok(calculoBonificacaoService.buscarPorId(id));
    }

    /**
     * When somenteErros is absent it defaults to false. Like search, it is passed straight to the
     * service together with the path id and the page request.
     */
    @GetMapping("/{id}/cadastros")
    public ResponseEntity<Page<CadastroCalculoDTO>> buscarCadastros(
            @PathVariable Long id,
            @RequestParam(value = "search", defaultValue = "", required = false) String search,
            @RequestParam(value = "somenteErros", defaultValue = "false", required = false) Boolean somenteErros,
            Pageable pageable) {
        return ResponseEntity.ok(calculoBonificacaoService.buscarCadastrosCalculados(id, search, somenteErros, pageable));
    }

    @GetMapping("/{id}/cadastros/{cadastroId}/auditorias")
    public ResponseEntity<List<CadastroAuditoriaDTO>> buscarAuditorias(
            @PathVariable Long id,
            @PathVariable Long cadastroId) {
        return ResponseEntity.ok(calculoBonificacaoService.buscarAuditoriasPorCadastro(cadastroId));
    }

    /**
     * Returns the ids of the job executions whose calculoId parameter equals this path id. A
     * calculation run more than once can therefore list several executions, and an empty list
     * means no run was recorded under that id.
     */
    @GetMapping("/{id}/job-executions")
    public ResponseEntity<List<Long>> buscarJobExecutionsPorCalculo(@PathVariable Long id) {
        List<Long> executions = batchService.findExecutionsByParam("calculoId", id);
        return ResponseEntity.ok(executions);
    }

    /**
     * Responds 200 with no body once the service call returns; the recalculated results are read
     * back through the cadastros endpoint.
     */
    @PostMapping("/{id}/recalcular-erros")
    public ResponseEntity<Void> recalcularErros(@PathVariable Long id) {
        calculoBonificacaoService.recalcularCadastrosComErro(id);
        return ResponseEntity.ok().build();
    }

    /**
     * Like recalcularErros, this passes both path ids to the service and replies with an empty
     * 200.
     */
    @PostMapping("/{id}/recalcular-cadastro/{cadastroId}")
    public ResponseEntity<Void> recalcularCadastro(
            @PathVariable Long id,
            @PathVariable Long cadastroId) {
        calculoBonificacaoService.recalcularCadastro(id, cadastroId);
        return ResponseEntity.ok().build();
    }

    /**
     * The body is bean-validated before the service runs. The updated cadastro DTO the service
     * returns is sent back, so the caller does not need a second read.
     */
    @PutMapping("/{id}/atualizar-cadastro/{cadastroId}")
    public ResponseEntity<CadastroCalculoDTO> atualizarCadastro(
            @PathVariable Long id,
            @PathVariable Long cadastroId,
            @RequestBody @Valid AtualizarCadastroCalculoDTO dto) {
        CadastroCalculoDTO resultado = calculoBonificacaoService.atualizarCadastroComAuditoria(id, cadastroId, dto);
        return ResponseEntity.ok(resultado);
    }
}
