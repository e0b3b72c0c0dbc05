/*
 * Serves the installments of a parcelamento contract, which the path identifies by contract number
 * and year, by delegating to the parcelamento service. Lombok generates the constructor that
 * injects the single final field.
 */
package br.com.ralronex.tributos.resource.integracaoparcelamento;

import br.com.ralronex.tributos.dto.integracaoparcelamento.ParcelamentoParcelaDTO;
import br.com.ralronex.tributos.service.ParcelamentoService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequiredArgsConstructor
@RestController
@RequestMapping("/api/integracao/parcelamentos")
@Tag(name = "Integração Parcelamentos")
public class IntegracaoParcelamentosResource {

    private final ParcelamentoService parcelamentoService;

    @GetMapping("/{numeroContrato}/{anoContrato}")
    @Operation(
            summary = "Buscar parcelas de um contrato de parcelamento",
            description = "Retorna as parcelas de um contrato com CPF, número da parcela, valor e data de vencimento"
    )
    public ResponseEntity<List<ParcelamentoParcelaDTO>> getParcelasByContrato(
            @PathVariable Long numeroContrato,
            @PathVariable Long anoContrato) {
        // The year from the path is passed as the exercício argument, after the number. The
        // controller adds no check, so whatever list the service returns goes back with status
        // 200.
        return ResponseEntity.ok(parcelamentoService.findParcelasByContratoAndExercicio(numeroContrato, anoContrato));
    }

}
