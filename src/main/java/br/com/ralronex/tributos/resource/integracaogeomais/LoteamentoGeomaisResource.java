/*
 * Exposes loteamento records over HTTP under /api/elogeo/loteamento, handing every operation to
 * the injected LoteamentoElogeoService and wrapping its result in a ResponseEntity. The list and
 * search endpoints return pages that the service has already built as LoteamentoGeomaisDTO. The
 * single lookup converts the service result itself through LoteamentoGeomaisDTO.from. Writes go
 * through saveElogeoDTO: the PUT route passes the loteamento, distrito and setor taken from the
 * path along with the body, and the POST route passes the body alone.
 */
package br.com.ralronex.tributos.resource.integracaogeomais;

import br.com.ralronex.tributos.dto.integracaoelogeo.LoteamentoElogeoSearchDTO;
import br.com.ralronex.tributos.dto.integracaogeomais.LoteamentoGeomaisDTO;
import br.com.ralronex.tributos.dto.integracaoelogeo.LoteamentoPostElogeoDTO;
import br.com.ralronex.tributos.service.integracaogeomais.LoteamentoElogeoService;

import io.swagger.annotations.ApiOperation;

import java.net.URI;

import javax.validation.Valid;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/loteamento")
public class LoteamentoGeomaisResource {
    private final LoteamentoElogeoService loteamentoElogeoService;

    public LoteamentoGeomaisResource(final LoteamentoElogeoService loteamentoElogeoService){
        this.loteamentoElogeoService = loteamentoElogeoService;
    }

    @ApiOperation("Retorna uma lista de loteamentos")
    @GetMapping
    public ResponseEntity<Page<LoteamentoGeomaisDTO>> findAll(Pageable page){
        return ResponseEntity.ok(loteamentoElogeoService.findAllElogeo(page));
    }

    @ApiOperation("Retorna um loteamento em específico")
    @GetMapping("/{id}")
    public ResponseEntity<LoteamentoGeomaisDTO> findByLoteamento(@PathVariable Long id){
        // Unlike findAll, the service result here is not yet a LoteamentoGeomaisDTO, so it is
        // converted with LoteamentoGeomaisDTO.from before being returned with status 200.
        return ResponseEntity.ok(LoteamentoGeomaisDTO.from(loteamentoElogeoService.findByLoteamentoElogeoDTO(id)));
    }

    @ApiOperation("Faz uma pesquisa específica pelos campos distrito, setor, codigo, nome")
    @GetMapping("/pesquisa")
    public ResponseEntity<Page<LoteamentoGeomaisDTO>> findByRSQL(@Valid LoteamentoElogeoSearchDTO request , Pageable pageable){
        // The search DTO is bound from query parameters and checked by @Valid before this runs;
        // toRsqlSearch turns it into the filter that the service applies together with the paging.
        return ResponseEntity.ok(loteamentoElogeoService.findByRSQL(request.toRsqlSearch(), pageable));
    }

    @ApiOperation("Altera as informações de um Loteamento existente")
    @PutMapping("/{loteamento}/distrito/{distrito}/setor/{setor}")
    public ResponseEntity<LoteamentoGeomaisDTO> update(@PathVariable Long loteamento,
                                                       @PathVariable String distrito,
                                                       @PathVariable String setor,
                                                       @RequestBody @Valid LoteamentoPostElogeoDTO loteamentoPostElogeoDTO){
        return ResponseEntity.ok(loteamentoElogeoService.saveElogeoDTO(loteamentoPostElogeoDTO, distrito, setor, loteamento));
    }

    @ApiOperation("Grava um novo Loteamento")
    @PostMapping
    public ResponseEntity<LoteamentoGeomaisDTO> save(@RequestBody @Valid LoteamentoPostElogeoDTO loteamentoPostElogeoDTO){
        // ResponseEntity.created answers with status 201 and sets the Location header from the
        // given URI; the body is the DTO returned by the one-argument saveElogeoDTO.
        return ResponseEntity.created(URI.create(""))
                .body(loteamentoElogeoService.saveElogeoDTO(loteamentoPostElogeoDTO));
    }
}
