/*
 * Offers the Imply integration two billing operations: listing a taxpayer record's debts and
 * issuing a payment slip (bloqueto) for chosen debts. Debts come from AiseDebitoService, keyed by
 * the record given in CadastroGeralParams. Slip generation takes the debts, reference date and
 * payment form from a JSON body and hands them to AiseBloquetoService, whose BloquetoDTO is sent
 * back.
 */
package br.com.ralronex.tributos.resource.integracaoimply;

import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.params.CadastroGeralParams;
import br.com.ralronex.tributos.params.GeraBloquetoParams;
import br.com.ralronex.tributos.service.AiseBloquetoService;
import br.com.ralronex.tributos.service.AiseDebitoService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-imply/boleto")
@Tag(name = "Boleto", description = "APIs de geração de boletos via integração Imply")
public class BoletoImplyResource {

    private final AiseDebitoService aiseDebitoService;
    private final AiseBloquetoService aiseBloquetoService;

    public BoletoImplyResource(AiseDebitoService aiseDebitoService, AiseBloquetoService aiseBloquetoService) {
        this.aiseDebitoService = aiseDebitoService;
        this.aiseBloquetoService = aiseBloquetoService;
    }

    /**
     * The params attribute makes this mapping match only when both tipoCadastro and cadastroGeral
     * are present in the query string, so a request missing either one is not routed here.
     */
    @Operation(summary = "Retorna lista de débitos")
    @GetMapping(path = "/debitos", params = {"tipoCadastro", "cadastroGeral"})
    public ResponseEntity<List<DebitoDTO>> getDebitosAgrupados(@ParameterObject CadastroGeralParams params) {
        return ResponseEntity.ok().body(aiseDebitoService.getDebitosAgrupados(params));
    }

    @Operation(summary = "Gera boleto por data de pagamento")
    @PostMapping
    public ResponseEntity<BloquetoDTO> geraBloquetoPorDataPagamento(@RequestBody GeraBloquetoParams params) {
        // The three fields are unpacked from the body and passed positionally; the handler itself
        // checks none of them.
        BloquetoDTO bloquetoDTO = aiseBloquetoService.geraBloquetoPorDataPagamento(params.getDebitos(), params.getDataReferencia(), params.getFormaPagamento());
        return ResponseEntity.ok(bloquetoDTO);
    }

}
