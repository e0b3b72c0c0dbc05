/*
 * Exposes two endpoints over debt-item links of a CDA, on top of the inherited CRUD mapping. One
 * removes a link described by request parameters. The other returns a monetary total for a CDA
 * number and year. Both only delegate to the injected service and wrap the outcome in an HTTP
 * response.
 */
package br.com.ralronex.tributos.resource.documento.cda;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;
import br.com.ralronex.tributos.dto.documento.cda.DeleteCDAItemDTO;
import br.com.ralronex.tributos.service.DocumentoItemDividaAtivaService;

import java.math.BigDecimal;

import javax.validation.Valid;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/documentos-itens-divida-ativa")
public class DocumentoItemDividaAtivaResource extends CrudResource<DocumentoItemDividaAtiva, DocumentoItemDividaAtivaId> {

    private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;

    public DocumentoItemDividaAtivaResource(DocumentoItemDividaAtivaService documentoItemDividaAtivaService) {
        this.documentoItemDividaAtivaService = documentoItemDividaAtivaService;
    }

    /**
     * The DTO is bound from query or form parameters rather than the body and is validated first,
     * so invalid input never reaches removerVinculo; success answers 204 with no body.
     */
    @DeleteMapping
    public ResponseEntity<Void> deleteDetalheByParcelaAndIdItem(@Valid DeleteCDAItemDTO dto) {
        documentoItemDividaAtivaService.removerVinculo(dto);
        return ResponseEntity.noContent().build();
    }

    /**
     * Both parameters are required, so a request missing either one fails before the service is
     * called.
     */
    @GetMapping("/valor-total-cda")
    public ResponseEntity<BigDecimal> getValorTotalByCda(@RequestParam Long cda,
                                                         @RequestParam Long exercicio) {
        return ResponseEntity.ok(documentoItemDividaAtivaService.getValorTotalCdaByDocumentoExercicio(cda, exercicio));
    }

}
