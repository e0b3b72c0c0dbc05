/*
 * REST endpoints under /api/logradouros-testada add RSQL searches and a per-record answers
 * resource to the inherited LogradouroTestada CRUD operations. Both searches go through
 * LogradouroTestadaService.findByRsql and are shaped in the controller, either into summary DTOs
 * or into the linked Logradouro entities. Reading and saving answers are handed to the service by
 * id.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.dto.LogradouroTestadaRespostaDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.LogradouroTestadaResumoDTO;
import br.com.ralronex.tributos.service.LogradouroTestadaService;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/logradouros-testada")
public class LogradouroTestadaResource extends CrudResource<LogradouroTestada, Long> {

    private LogradouroTestadaService logradouroTestadaService;

    public LogradouroTestadaResource(LogradouroTestadaService logradouroTestadaService) {
        this.logradouroTestadaService = logradouroTestadaService;
    }

    @GetMapping(path = "/resumo-dto")
    public ResponseEntity<Page<LogradouroTestadaResumoDTO>> findLogradouroTestadaDTOByRsql(@RequestParam String search, Pageable pageable) {
        Page<LogradouroTestada> result = logradouroTestadaService.findByRsql(search, pageable);
        // Mapping the page keeps the total count and paging information next to the summary DTOs.
        return ResponseEntity.ok(result.map(LogradouroTestadaResumoDTO::from));
    }

    @GetMapping(path = "/logradouro-dto")
    public ResponseEntity<List<Logradouro>> findLogradouroDTOFromLogradouroTestadaByRsql(@RequestParam String search, Pageable pageable) {
        Page<LogradouroTestada> result = logradouroTestadaService.findByRsql(search, pageable);
        // Only the current page's Logradouro entities are returned, as a plain list, so totals and
        // page metadata are dropped. If several testadas share one Logradouro, it appears once per
        // testada, because nothing here removes duplicates.
        return ResponseEntity.ok(result.map(LogradouroTestada::getLogradouro).stream().toList());
    }

    @GetMapping(path = "/{id}/resposta-logradouro")
    public ResponseEntity<LogradouroTestadaRespostaDTO> findByIdLogradouroTestadaResposta(@PathVariable Long id) {
        return ResponseEntity.ok(logradouroTestadaService.findByIdLogradouroTestadaResposta(id));
    }

    @PutMapping(path = "/{id}/resposta-logradouro")
    public ResponseEntity<LogradouroTestadaRespostaDTO> saveRespostas(@PathVariable Long id, @RequestBody LogradouroTestadaRespostaDTO dto) {
        // GET and PUT share the same path, so this replaces the answers read by
        // findByIdLogradouroTestadaResposta and returns the DTO the service produces after saving.
        return ResponseEntity.ok(logradouroTestadaService.saveRespostas(id, dto));
    }
}
