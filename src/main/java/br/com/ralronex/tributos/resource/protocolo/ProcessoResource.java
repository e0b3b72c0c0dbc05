/*
 * Gives read-only REST access to processes at /api/processos, with two search paths. The /search
 * endpoint forwards the query straight to the protocol Feign client, which is optional, so the
 * endpoint refuses requests when no client bean exists. The /consulta endpoints delegate to
 * ProcessoConsultaService, which chooses the data source and can report which source is
 * configured.
 */
package br.com.ralronex.tributos.resource.protocolo;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.core.utils.EloPage;
import br.com.ralronex.protocolo.client.feign.ProcessoClientFeign;
import br.com.ralronex.protocolo.dto.ProcessoDTO;
import br.com.ralronex.tributos.domain.protocolo.Processo;
import br.com.ralronex.tributos.domain.protocolo.ProcessoId;
import br.com.ralronex.tributos.dto.processo.ProcessoConsultaDTO;
import br.com.ralronex.tributos.enums.OrigemConsultaProcesso;
import br.com.ralronex.tributos.service.processo.ProcessoConsultaService;

import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/processos")
@RequiredArgsConstructor
public class ProcessoResource extends ReadOnlyResource<Processo, ProcessoId> {

    /**
     * Wrapped in Optional so the controller can still be created when no ProcessoClientFeign bean
     * is registered; in that case Spring injects an empty Optional.
     */
    private final Optional<ProcessoClientFeign> processoClientFeign;
    private final ProcessoConsultaService processoConsultaService;

    /**
     * entidade has no annotation, so Spring binds it as an optional query parameter and it may be
     * null; search, paging and entidade are passed to the client unchanged.
     */
    @GetMapping("/search")
    public ResponseEntity<EloPage<ProcessoDTO>> findAll(@RequestParam(value = "search", required = false) String search,
                                                        Pageable pageable,
                                                        Long entidade) {
        // This check must run before get(), which would otherwise throw NoSuchElementException;
        // instead the caller gets a validation exception saying the protocol client is unavailable
        // on-premise.
        if (processoClientFeign.isEmpty()) {
            throw new EloValidationException("O client do protocolo não está disponivel no ambiente onpremise.");
        }
        EloPage<ProcessoDTO> processo = processoClientFeign.get().findAll(search, pageable, entidade);
        return ResponseEntity.ok(processo);
    }

    /**
     * Consulta de processos. A origem dos dados é decidida no serviço conforme a configuração, e a API retorna
     * sempre o mesmo {@code ProcessoConsultaDTO} independentemente da origem.
     */
    @GetMapping("/consulta")
    public ResponseEntity<EloPage<ProcessoConsultaDTO>> consultar(@RequestParam(value = "search", required = false) String search,
                                                                  Pageable pageable,
                                                                  Long entidade) {
        return ResponseEntity.ok(processoConsultaService.consultar(search, pageable, entidade));
    }

    /**
     * Informa qual origem de dados está atualmente configurada para a consulta de processos.
     */
    @GetMapping("/consulta/origem")
    public ResponseEntity<OrigemConsultaProcesso> origemConsulta() {
        return ResponseEntity.ok(processoConsultaService.getOrigemConfigurada());
    }
}
