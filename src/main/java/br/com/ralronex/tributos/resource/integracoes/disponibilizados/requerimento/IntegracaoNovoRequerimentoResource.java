/*
 * Exposes two HTTP endpoints for integrated requests. A POST validates the body and hands it to
 * IntegracaoNovoRequerimentoService.novoRequerimento, then returns the result. A GET looks up the
 * payment status of the boleto tied to a request number and year. The controller keeps no state of
 * its own, so every creation or lookup decision lies in the service. The OpenAPI annotations only
 * document the endpoints and do not change how they run.
 */
package br.com.ralronex.tributos.resource.integracoes.disponibilizados.requerimento;

import br.com.ralronex.tributos.dto.integracoes.disponibilizados.NovoRequerimentoResponse;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos.ConsultaStatusRequerimentoResponse;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos.IntegracaoNovoRequerimentoRequest;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.requerimentos.IntegracaoNovoRequerimentoResponse;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.requerimento.IntegracaoNovoRequerimentoService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Optional;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/requerimento-integrado")
@RequiredArgsConstructor
@Tag(name = "Requerimento Integrado", description = "APIs para integração de novos requerimentos")
public class IntegracaoNovoRequerimentoResource {

    /**
     * Injected through the constructor Lombok generates for final fields, and shared by both
     * endpoints.
     */
    private final IntegracaoNovoRequerimentoService service;

    /**
     * The method body itself only ever returns 200, so any other status comes from validation or
     * exceptions raised before or during the service call. Because the Swagger RequestBody is
     * imported by simple name, the Spring annotation on the parameter is written fully qualified
     * to avoid the name clash.
     */
    @Operation(
            summary     = "Cria novo requerimento integrado",
            description = "Recebe os dados do requerente e do requerimento, cadastra o contribuinte se necessário e gera um boleto para pagamento."
    )
    @RequestBody(
            description = "Dados do requerente e do requerimento",
            required    = true,
            content     = @Content(schema = @Schema(implementation = IntegracaoNovoRequerimentoRequest.class))
    )
    @ApiResponses({
            @ApiResponse(
                    responseCode = "200",
                    description  = "Requerimento criado com sucesso. Retorna os dados do boleto gerado.",
                    content      = @Content(schema = @Schema(implementation = IntegracaoNovoRequerimentoResponse.class))
            ),
            @ApiResponse(responseCode = "400", description = "Dados inválidos ou campos obrigatórios ausentes", content = @Content),
            @ApiResponse(responseCode = "401", description = "Não autenticado", content = @Content),
            @ApiResponse(responseCode = "500", description = "Erro interno ao processar o requerimento", content = @Content)
    })
    @PostMapping
    public ResponseEntity<NovoRequerimentoResponse> novoRequerimento(
            @org.springframework.web.bind.annotation.RequestBody @Valid IntegracaoNovoRequerimentoRequest request) {
        // @Valid has already run Bean Validation on the body, so a request that fails its
        // constraints never reaches this call.
        NovoRequerimentoResponse response = service.novoRequerimento(request);
        // Wraps the service result in a plain 200 response; no 201 status or Location header is
        // produced.
        return ResponseEntity.ok(response);
    }

    @Operation(
            summary     = "Consulta situação do boleto do requerimento",
            description = "Retorna a situação de pagamento do boleto vinculado ao requerimento informado."
    )
    @ApiResponses({
            @ApiResponse(
                    responseCode = "200",
                    description  = "Boleto encontrado. Retorna a situação de pagamento.",
                    content      = @Content(schema = @Schema(implementation = ConsultaStatusRequerimentoResponse.class))
            ),
            @ApiResponse(responseCode = "204", description = "Requerimento não encontrado ou sem boleto vinculado", content = @Content),
            @ApiResponse(responseCode = "401", description = "Não autenticado", content = @Content)
    })
    @GetMapping("/{requerimento}/{anoRequerimento}")
    public ResponseEntity<ConsultaStatusRequerimentoResponse> consultaSituacao(
            @Parameter(description = "Número do requerimento", example = "42", required = true)
            @PathVariable("requerimento") Long requerimento,
            @Parameter(description = "Ano do requerimento", example = "2025", required = true)
            @PathVariable("anoRequerimento") Long anoRequerimento) {

        // Both path segments must convert to Long. An empty Optional from the service is the only
        // way this endpoint reports that there is nothing to show.
        Optional<ConsultaStatusRequerimentoResponse> response = service.consultarBoleto(requerimento, anoRequerimento);
        // A present value becomes 200 with the status body, while an empty one becomes 204 with no
        // body rather than 404, so callers must check the status code instead of expecting an
        // error. For example, /api/requerimento-integrado/42/2025 with no boleto yields 204.
        return response.map(ResponseEntity::ok)
                       .orElseGet(() -> ResponseEntity.noContent().build());
    }
}
