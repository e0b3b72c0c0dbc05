/*
 * Adds two actions to the CrudResource endpoints for AgendamentoRotina under
 * /api/agendamento-rotina: triggering a schedule's run and reading the export tied to it. Both
 * delegate straight to AgendamentoRotinaService.
 */
package br.com.ralronex.tributos.resource.agendamentorotina;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.dto.AgendamentoRotinaExportacaoDTO;
import br.com.ralronex.tributos.service.agendamentorotina.AgendamentoRotinaService;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/agendamento-rotina")
@RequiredArgsConstructor
public class AgendamentoRotinaResource extends CrudResource<AgendamentoRotina, Long> {

    private final AgendamentoRotinaService service;

    /**
     * Replies 200 with no body only after service.executarRotina returns; any exception from it
     * propagates instead of the 200.
     */
    @PutMapping("/{id}/executar")
    public ResponseEntity<Void> executarRotina(@PathVariable("id") Long idAgendamentoRotina) {
        service.executarRotina(idAgendamentoRotina);
        return ResponseEntity.ok().build();
    }

    @GetMapping("/{id}/exportacao")
    public ResponseEntity<List<AgendamentoRotinaExportacaoDTO>> getExportacao(@PathVariable("id") Long id) {
        // Loads the schedule first and passes the entity, not the id, to findByUltimaExportacao;
        // an unknown id makes orElseThrow raise NoSuchElementException before any export lookup
        // happens.
        final List<AgendamentoRotinaExportacaoDTO> exportacao = service.findByUltimaExportacao(service.findById(id).orElseThrow());
        return ResponseEntity.ok(exportacao);
    }
}
