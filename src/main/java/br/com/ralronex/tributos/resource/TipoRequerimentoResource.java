/*
 * Adds four read endpoints to the CRUD endpoints of CrudResource for TipoRequerimento: a lookup by
 * assunto that returns TipoRequerimentoComTaxasDTO, a paged RSQL search, a summary by id and a
 * due-date calculation. The class keeps no service field. Each endpoint reaches the service
 * through getService, which narrows the inherited service to TipoRequerimentoService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.TipoRequerimento;
import br.com.ralronex.tributos.dto.TipoRequerimentoComTaxasDTO;
import br.com.ralronex.tributos.dto.requerimento.TipoRequerimentoDTO;
import br.com.ralronex.tributos.dto.requerimento.TipoRequerimentoListagemDTO;
import br.com.ralronex.tributos.service.TipoRequerimentoService;

import java.time.LocalDate;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/tipos-requerimentos")
public class TipoRequerimentoResource extends CrudResource<TipoRequerimento, Long> {

    /**
     * The cast relies on the service held by CrudResource being a TipoRequerimentoService; with
     * any other type, every endpoint below would throw ClassCastException.
     */
    @Override
    public TipoRequerimentoService getService() {
        return (TipoRequerimentoService) super.getService();
    }

    @GetMapping("/com-taxas/assunto/{idAssunto}")
    public ResponseEntity<TipoRequerimentoComTaxasDTO> findTipoRequerimentoComTaxas(@PathVariable("idAssunto") Long assunto) {
      return ResponseEntity.ok(getService().findTipoRequerimentoComTaxas(assunto));
    }

    /**
     * The search parameter is optional. Each TipoRequerimento on the page is converted with
     * TipoRequerimentoListagemDTO.from, and the paging metadata carries over.
     */
    @GetMapping("/search")
    public ResponseEntity<Page<TipoRequerimentoListagemDTO>> search(@RequestParam(value = "search", required = false) String search, Pageable pageable) {
        Page<TipoRequerimento> result = getService().findByRsql(search, pageable);
        return ResponseEntity.ok(result.map(TipoRequerimentoListagemDTO::from));
    }

    @GetMapping("/resumo/{id}")
    public ResponseEntity<TipoRequerimentoDTO> findById(@PathVariable("id") Long id) {
        return ResponseEntity.ok(getService().getResumo(id));
    }

    /**
     * The optional query parameter database is passed as the base date. When it is absent, null
     * reaches generateDate together with the id taken from the path.
     */
    @GetMapping("/{id}/tipo-vencimento/data-vencimento")
    public ResponseEntity<LocalDate> getDataVencimento(@RequestParam(value = "database", required = false) LocalDate database, @PathVariable(name = "id") Long idTipoRequerimento) {
        LocalDate resultDate = getService().generateDate(idTipoRequerimento, database);
        return ResponseEntity.ok(resultDate);
    }
}
