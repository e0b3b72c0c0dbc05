/*
 * Exposes two HTTP endpoints under /api/integracao-aprova. Each hands its input straight to the
 * injected integration service and wraps the result in a 200 response. The GET path takes an
 * optional RSQL filter plus paging parameters and returns a page of registration data. The POST
 * path validates a fee request body and returns what the service produces for it. Apart from the
 * service reference no state is kept, so requests do not depend on one another or on call order.
 */
package br.com.ralronex.tributos.resource.integracoes.disponibilizados.aprova;

import br.com.ralronex.tributos.dto.integracoes.disponibilizados.NovoRequerimentoResponse;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.aprova.DadosCadastraisAprovaResponse;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.aprova.GeracaoTaxaAprovaRequest;
import br.com.ralronex.tributos.dto.integracoes.disponibilizados.aprova.GeracaoTaxaAprovaResponse;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.aprova.IntegracaoAprovaService;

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

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-aprova")
@RequiredArgsConstructor
@Tag(name = "Integração Aprova", description = "APIs para empresa Aprova")
public class IntegracaoAprovaResource {

    /**
     * Final so that Lombok's generated constructor requires it, which lets Spring supply the
     * service bean through that constructor.
     */
    private final IntegracaoAprovaService integracaoAprovaService;

    /**
     * The documented example shows the RSQL shape expected in search: a field name, the ==
     * operator and a value, so cadastroGeral==100 selects records whose cadastroGeral equals 100.
     */
    @Operation(
            summary = "Consultas cadastrais",
            description = "Recebe o filtro no formato RSQL e a paginação e retorna os cadastros",
            parameters = @Parameter(name = "search", description = "Filtro a ser aplicado utilizando o padrão RSQL", example = "cadastroGeral==100"))
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Paginação retornado com sucesso",
                    content = @Content(schema = @Schema(implementation = DadosCadastraisAprovaResponse.class))),
            @ApiResponse(responseCode = "401", description = "Não autenticado", content = @Content),
            @ApiResponse(responseCode = "500", description = "Erro interno ao processar a consulta", content = @Content)
    })
    @GetMapping(value = "/cadastro")
    public ResponseEntity<Page<DadosCadastraisAprovaResponse>> findByRSQL(@RequestParam(required = false) String search,
                                                                          @ParameterObject Pageable pageable) {
        // search may be absent and then arrives as null; it is passed to the service together with
        // the Pageable, whose page, size and sort query parameters springdoc lists separately
        // because of @ParameterObject, and the page the service returns becomes the 200 body.
        return Optional.of(integracaoAprovaService.findByRSQL(search, pageable))
                .map(ResponseEntity::ok)
                .orElse(ResponseEntity.ok(Page.empty()));
    }

    /**
     * Two annotations named RequestBody apply here: the imported Swagger one only describes the
     * body in the API docs, so the Spring one that binds the JSON to the parameter has to be
     * written with its full package name.
     */
    @Operation(
            summary = "Gera nova taxa",
            description = "Recebe os dados do requerente e do requerimento para geração da taxa, cadastra o contribuinte se necessário e gera um boleto para pagamento."
    )
    @RequestBody(
            description = "Dados do requerente e do requerimento",
            required = true,
            content = @Content(schema = @Schema(implementation = GeracaoTaxaAprovaRequest.class))
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Taxa gerada com sucesso. Retorna os dados do boleto gerado.",
                    content = @Content(schema = @Schema(implementation = GeracaoTaxaAprovaResponse.class))),
            @ApiResponse(responseCode = "400", description = "Dados inválidos ou campos obrigatórios ausentes", content = @Content),
            @ApiResponse(responseCode = "401", description = "Não autenticado", content = @Content),
            @ApiResponse(responseCode = "500", description = "Erro interno ao processar o requerimento", content = @Content)
    })
    @PostMapping(value = "/taxa")
    public ResponseEntity<NovoRequerimentoResponse> gerarTaxa(@Valid @org.springframework.web.bind.annotation.RequestBody GeracaoTaxaAprovaRequest request) {
        // @Valid makes Spring run bean validation on the bound request before this line, so a
        // constraint violation stops the call and the service only receives requests that satisfy
        // the constraints declared on GeracaoTaxaAprovaRequest.
        return ResponseEntity.ok(integracaoAprovaService.gerarTaxa(request));
    }

}
