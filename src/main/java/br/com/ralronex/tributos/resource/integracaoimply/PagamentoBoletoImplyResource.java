/*
 * Offers a POST that records a boleto payment and a GET that looks one up by its nosso número.
 * Both hand their input to the totem payment service and wrap its response DTO in status 200. The
 * POST body is bound as a raw JSON tree, so this layer enforces no shape on it.
 */
package br.com.ralronex.tributos.resource.integracaoimply;

import br.com.ralronex.tributos.dto.totem.PagamentoBoletoTotemResponseDTO;
import br.com.ralronex.tributos.service.PagamentoBoletoTotemService;

import com.fasterxml.jackson.databind.JsonNode;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-imply/pagamento-boleto")
@Tag(
        name = "Pagamento Boleto",
        description = "APIs de pagamento de boletos"
)
public class PagamentoBoletoImplyResource {

    private final PagamentoBoletoTotemService pagamentoBoletoTotemService;

    public PagamentoBoletoImplyResource(PagamentoBoletoTotemService pagamentoBoletoTotemService) {
        this.pagamentoBoletoTotemService = pagamentoBoletoTotemService;
    }

    @Operation(summary = "Registra o pagamento de um boleto")
    @PostMapping
    public ResponseEntity<PagamentoBoletoTotemResponseDTO> createPagamentoBoleto(@RequestBody JsonNode request) {
        // The JSON tree is passed through untouched, so any parsing or validation of its fields
        // happens in the service.
        PagamentoBoletoTotemResponseDTO response = pagamentoBoletoTotemService.createPagamentoBoleto(request);
        return ResponseEntity.ok(response);
    }

    @Operation(summary = "Consulta pagamento de boleto pelo nosso número")
    @GetMapping(path = "/{nossoNumero}")
    public ResponseEntity<PagamentoBoletoTotemResponseDTO> findPagamentoBoletoTotem(
            @Parameter(description = "Nosso número do boleto") @PathVariable String nossoNumero) {
        // The nosso número stays a String taken straight from the path, so leading zeros and its
        // exact characters reach the service unchanged.
        PagamentoBoletoTotemResponseDTO response = pagamentoBoletoTotemService.findPagamentoBoletoTotem(nossoNumero);
        return ResponseEntity.ok(response);
    }
}
