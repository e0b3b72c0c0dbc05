/*
 * REST endpoints under /api/lote-geracao-boleto handle batched slip generation for
 * LoteGeracaoBoleto batches, on top of the inherited CRUD operations. Listing open installments
 * and creating a batch both take a LoteGeracaoBoletoRequest. Creating a batch records the current
 * user and returns only the new id, which the view, item and iniciar-geracao endpoints then take
 * as their path id. LoteGeracaoBoletoService covers batch-level reads and creation,
 * LoteGeracaoBoletoItemService covers items and installments, and GeracaoBoletoEmLoteJobStarter
 * launches whole-batch generation.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoleto;
import br.com.ralronex.tributos.domain.geracaoboletocarne.LoteGeracaoBoletoGerado;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoGeradoViewDTO;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoItemViewDTO;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoRequest;
import br.com.ralronex.tributos.dto.LoteGeracaoBoletoViewDTO;
import br.com.ralronex.tributos.dto.ParcelaGeracaoBoletoDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.LoteGeracaoBoletoItemService;
import br.com.ralronex.tributos.service.LoteGeracaoBoletoService;
import br.com.ralronex.tributos.service.batch.GeracaoBoletoEmLoteJobStarter;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.repository.JobExecutionAlreadyRunningException;
import org.springframework.batch.core.repository.JobInstanceAlreadyCompleteException;
import org.springframework.batch.core.repository.JobRestartException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AllArgsConstructor(onConstructor = @__(@Autowired))
@RequestMapping("/api/lote-geracao-boleto")
public class LoteGeracaoBoletoResource extends CrudResource<LoteGeracaoBoleto, Long> {

    private final LoteGeracaoBoletoService loteGeracaoBoletoService;

    private final LoteGeracaoBoletoItemService loteGeracaoBoletoItemService;

    /**
     * Starts the Spring Batch job that generates a whole batch, as opposed to the per-item
     * generation in gerarBoletos.
     */
    private final GeracaoBoletoEmLoteJobStarter geracaoBoletoEmLoteJobStarter;

    @GetMapping(value = "/{id}/view")
    public ResponseEntity<LoteGeracaoBoletoViewDTO> findOneWithDetails(@PathVariable Long id) {
        return ResponseEntity.ok(loteGeracaoBoletoService.findOneWithDetails(id));
    }

    @GetMapping(value = "/{id}/itens")
    public ResponseEntity<Page<LoteGeracaoBoletoItemViewDTO>> getItensByLote(@PathVariable Long id, Pageable pageable) {
        // Spring fills the Pageable from query parameters, and the service returns one page of
        // item view DTOs for this batch.
        return ResponseEntity.ok(loteGeracaoBoletoService.getItensByLote(id, pageable));
    }

    @PostMapping("/{id}/itens/{itemId}/gerar-boletos")
    public ResponseEntity<List<LoteGeracaoBoletoGeradoViewDTO>> gerarBoletos(@PathVariable Long id, @PathVariable Long itemId) {

        // Generation is keyed on itemId alone, and this handler does not read the batch id in the
        // path.
        List<LoteGeracaoBoletoGerado> boletoGerados = loteGeracaoBoletoItemService.gerarBoletosParaOItem(itemId);
        // The item service converts the generated entities to view DTOs before they are returned.
        List<LoteGeracaoBoletoGeradoViewDTO> boletoGeradosMapeados = loteGeracaoBoletoItemService.mapToViewDTO(boletoGerados);

        return ResponseEntity.ok(boletoGeradosMapeados);
    }

    @GetMapping(value = "/{id}/itens/{itemId}/boletos")
    public ResponseEntity<List<LoteGeracaoBoletoGeradoViewDTO>> getBoletosByItem(@PathVariable Long id, @PathVariable Long itemId) {
        // Unlike gerarBoletos, this passes both the batch id and the item id to the service.
        return ResponseEntity.ok(loteGeracaoBoletoService.getBoletosByItem(id, itemId));
    }

    @PostMapping("/parcelas-abertas")
    public ResponseEntity<Page<ParcelaGeracaoBoletoDTO>> getParcelasEmAberto(@RequestBody LoteGeracaoBoletoRequest request,
            Pageable pageable) {

        // The filter comes in the POST body while paging still comes from query parameters, so one
        // request can carry a complex filter and a page request together.
        Page<ParcelaGeracaoBoletoDTO> pagina = loteGeracaoBoletoItemService.getParcelasEmAberto(request, pageable);
        return ResponseEntity.ok(pagina);
    }

    @PostMapping("/gerar")
    public ResponseEntity<Long> gerarLote(@RequestBody LoteGeracaoBoletoRequest request) {
        // The creating user is taken from SecurityUtils.getUserAise(), not from the request body.
        // Only the id of the new batch is returned.
        LoteGeracaoBoleto lote = loteGeracaoBoletoService.gerarLote(request, SecurityUtils.getUserAise());
        return ResponseEntity.ok(lote.getId());
    }

    @PostMapping("/{id}/iniciar-geracao")
    public ResponseEntity<Void> iniciarGeracaoEmLote(@PathVariable Long id) throws JobParametersInvalidException, JobExecutionAlreadyRunningException, JobRestartException, JobInstanceAlreadyCompleteException {
        // The job is handed to the starter and the call answers 202 Accepted. Spring Batch
        // exceptions for invalid parameters, an execution already running, a failed restart or an
        // already completed instance propagate to the caller.
        geracaoBoletoEmLoteJobStarter.startJob(id);
        return ResponseEntity.accepted().build();
    }
}
