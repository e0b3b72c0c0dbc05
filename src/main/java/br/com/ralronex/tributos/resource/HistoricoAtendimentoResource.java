package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.atendimento.HistoricoAtendimento;
import br.com.ralronex.tributos.service.HistoricoAtendimentoService;

import lombok.Generated;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableDefault;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/historico-atendimento")
public class HistoricoAtendimentoResource extends CrudResource<HistoricoAtendimento, Long> {

    private final HistoricoAtendimentoService historicoAtendimentoService;

    @GetMapping(value = "/{id}/historico")
    public ResponseEntity<Page<HistoricoAtendimento>> getHistorico(
        @PathVariable("id") Long id,
        @RequestParam(required = false) String search,
        @PageableDefault(sort = "horario", direction = Sort.Direction.DESC) Pageable pageable
    ) {
        return ResponseEntity.ok(historicoAtendimentoService.findHistoricoAtendimentosByCadastro(id, search, pageable));
    }

    @Generated
    public HistoricoAtendimentoResource(final HistoricoAtendimentoService historicoAtendimentoService) {
        this.historicoAtendimentoService = historicoAtendimentoService;
    }

}
