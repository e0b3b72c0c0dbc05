/*
 * Publishes the integration's HTTP API under /api/integracao-branef: lookup of registrations by
 * CPF/CNPJ, creation of stand-alone (avulso) registrations, generation of a debt with its payment
 * slip, listing of debts for one registration and the payment status of one slip. Each handler is
 * a single delegation. Generation goes to GeracaoDebitoBoletoBranefService, every other endpoint
 * goes to IntegracaoBranefService, and the returned object becomes a 200 body. A client can look
 * up or create a registration, generate the debt, then query the slip status with the idBoleto
 * returned by generation. The controller enforces no order and holds no state besides the two
 * injected services.
 */
package br.com.ralronex.tributos.resource.integracoes.disponibilizados.branef;

import br.com.ralronex.tributos.dto.integracaobranef.CadastroAvulsoBranefResponseDTO;
import br.com.ralronex.tributos.dto.integracaobranef.CadastroGeralBranefDTO;
import br.com.ralronex.tributos.dto.integracaobranef.DebitoBranefDTO;
import br.com.ralronex.tributos.dto.integracaobranef.GerarDebitoBranefRequestDTO;
import br.com.ralronex.tributos.dto.integracaobranef.GerarDebitoBranefResponseDTO;
import br.com.ralronex.tributos.dto.integracaobranef.IncluirCadastroAvulsoBranefRequestDTO;
import br.com.ralronex.tributos.dto.integracaobranef.SituacaoBoletoBranefDTO;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.GeracaoDebitoBoletoBranefService;
import br.com.ralronex.tributos.service.integracoes.disponibilizados.branef.IntegracaoBranefService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.parameters.RequestBody;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;
import io.swagger.v3.oas.annotations.tags.Tag;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springdoc.api.annotations.ParameterObject;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-branef")
@RequiredArgsConstructor
@Tag(name = "Integração Branef", description = "APIs para empresa Branef")
public class IntegracaoBranefResource {

    /**
     * Serves the lookup, avulso creation, debt listing and slip status endpoints; both service
     * fields are final so Lombok's constructor makes Spring inject them.
     */
    private final IntegracaoBranefService integracaoBranefService;
    /**
     * Used only by the debt-and-slip generation endpoint.
     */
    private final GeracaoDebitoBoletoBranefService geracaoDebitoBoletoBranefService;

    @Operation(
            summary = "Consulta cadastros",
            description = "Retorna uma página com os cadastros mobiliários e avulsos disponíveis para a integração.",
            parameters = @Parameter(name = "cpfCnpj", description = "CPF ou CNPJ do cadastro a ser consultado", example = "12345678000100", required = true)
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Consulta realizada com sucesso"),
            @ApiResponse(responseCode = "401", description = "Não autenticado"),
            @ApiResponse(responseCode = "500", description = "Erro interno ao processar a consulta", content = @Content)
    })
    @GetMapping(value = "/cadastros")
    public ResponseEntity<Page<CadastroGeralBranefDTO>> findCadastros(
            @RequestParam("cpfCnpj") String cpfCnpj,
            @ParameterObject Pageable pageable
    ) {
        // cpfCnpj is a required query parameter, so a request without it fails in Spring's binding
        // before this method runs; the value is forwarded as received, and the documented example
        // is a 14-digit CNPJ without punctuation.
        return ResponseEntity.ok(integracaoBranefService.findCadastros(cpfCnpj, pageable));
    }

    @Operation(
            summary = "Cria cadastro avulso",
            description = "Cria um cadastro avulso para o contribuinte informado quando não houver correspondência. Caso já exista cadastro avulso para o CPF/CNPJ informado, retorna o cadastro existente sem duplicar."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Cadastro avulso criado (ou já existente) com sucesso"),
            @ApiResponse(responseCode = "400", description = "Dados obrigatórios não informados ou inválidos", content = @Content),
            @ApiResponse(responseCode = "401", description = "Não autenticado"),
            @ApiResponse(responseCode = "500", description = "Erro interno ao processar a inclusão", content = @Content)
    })
    @RequestBody(
            description = "Dados do cadastro avulso a ser criado",
            required = true,
            content = @Content(schema = @Schema(implementation = IncluirCadastroAvulsoBranefRequestDTO.class))
    )
    @PostMapping(value = "/cadastros-avulso")
    public ResponseEntity<CadastroAvulsoBranefResponseDTO> incluirCadastroAvulso(
            @Valid @org.springframework.web.bind.annotation.RequestBody IncluirCadastroAvulsoBranefRequestDTO requestDTO
    ) {
        // @Valid checks the body against the constraints of IncluirCadastroAvulsoBranefRequestDTO
        // before delegation; the Swagger @RequestBody above only documents the body, which is why
        // Spring's annotation is spelled with its full package.
        return ResponseEntity.ok(integracaoBranefService.incluirCadastroAvulso(requestDTO));
    }

    @Operation(
            summary = "Gera débito e boleto",
            description = "Gera um débito manual (uma parcela, uma receita) para o cadastro informado, gera o boleto correspondente e retorna os dados para pagamento."
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Débito e boleto gerados com sucesso"),
            @ApiResponse(responseCode = "400", description = "Dados obrigatórios não informados, guia/receita inexistente ou não parametrizada, cadastro inexistente ou dados inconsistentes", content = @Content),
            @ApiResponse(responseCode = "401", description = "Não autenticado"),
            @ApiResponse(responseCode = "500", description = "Erro interno ao processar a geração", content = @Content)
    })
    @RequestBody(
            description = "Dados de cobrança para geração do débito e boleto",
            required = true,
            content = @Content(schema = @Schema(implementation = GerarDebitoBranefRequestDTO.class))
    )
    @PostMapping(value = "/debito-boleto")
    public ResponseEntity<GerarDebitoBranefResponseDTO> gerarDebitoEBoleto(
            @Valid @org.springframework.web.bind.annotation.RequestBody GerarDebitoBranefRequestDTO requestDTO
    ) {
        // Generation uses its own service rather than integracaoBranefService, and its response
        // includes the slip identifier that the status endpoint later takes as idBoleto.
        return ResponseEntity.ok(geracaoDebitoBoletoBranefService.gerarDebitoEBoleto(requestDTO));
    }

    /**
     * Two money views are documented: valor is the original principal, while valorPago, juros,
     * multa, correcao and situacaoPagamento come only with a registered payment and then describe
     * the most recent one.
     */
    @Operation(
            summary = "Consulta débitos por cadastro",
            description = "Retorna uma página com os débitos gerados pela integração Branef para o cadastro informado. "
                    + "O campo 'valor' representa o Valor Original (principal) do débito. "
                    + "Débito em aberto retorna somente o Valor Original e o NSU (quando o boleto já foi gerado). "
                    + "Débito com pagamento registrado retorna também valorPago, juros, multa, correcao e situacaoPagamento "
                    + "referentes ao pagamento mais recente do débito. O situacaoPagamento usa os mesmos valores da tela de "
                    + "Pesquisa de Pagamentos (NORMAL, ESTORNADO, DEVOLVIDO, DEVOLVIDOPARCIAL) e indica se o pagamento ainda é válido.",
            parameters = {
                    @Parameter(name = "tipoCadastro", description = "Tipo do cadastro: Mobiliário (2) ou Avulso (9)", example = "9", required = true),
                    @Parameter(name = "cadastroGeral", description = "Número do cadastro geral", example = "1369", required = true)
            }
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Consulta realizada com sucesso"),
            @ApiResponse(responseCode = "400", description = "tipoCadastro inválido", content = @Content),
            @ApiResponse(responseCode = "401", description = "Não autenticado"),
            @ApiResponse(responseCode = "404", description = "Cadastro não encontrado", content = @Content),
            @ApiResponse(responseCode = "500", description = "Erro interno ao processar a consulta", content = @Content)
    })
    @GetMapping(value = "/debitos")
    public ResponseEntity<Page<DebitoBranefDTO>> findDebitos(
            @RequestParam("tipoCadastro") Long tipoCadastro,
            @RequestParam("cadastroGeral") Long cadastroGeral,
            @ParameterObject Pageable pageable
    ) {
        // tipoCadastro and cadastroGeral together identify the registration, e.g. tipoCadastro=9
        // with cadastroGeral=1369 for an avulso one; both are required Long query parameters, and
        // they are forwarded unchanged without checking tipoCadastro against the documented values
        // 2 and 9.
        return ResponseEntity.ok(integracaoBranefService.findDebitos(tipoCadastro, cadastroGeral, pageable));
    }

    /**
     * situacao and situacaoPagamento answer different questions: a slip that was paid and later
     * reversed still reports situacao PAGO, so a client deciding whether the payment still stands
     * must read situacaoPagamento, for example ESTORNADO.
     */
    @Operation(
            summary = "Consulta situação de pagamento de boleto",
            description = "Retorna a situação atual (aberto, pago, vencido ou cancelado) de um boleto gerado pela integração Branef, "
                    + "incluindo a data de pagamento, o valor (valor principal do boleto) e o NSU (nosso número). "
                    + "Quando há pagamento registrado, retorna também valorPago, juros, multa, correcao e situacaoPagamento "
                    + "referentes ao pagamento mais recente. O campo situacao reflete o estado do boleto e permanece PAGO mesmo "
                    + "após um estorno; use situacaoPagamento (NORMAL, ESTORNADO, DEVOLVIDO, DEVOLVIDOPARCIAL) para saber se o "
                    + "pagamento ainda é válido.",
            parameters = @Parameter(name = "idBoleto", description = "Identificador do boleto retornado na geração do débito", example = "12345", required = true)
    )
    @ApiResponses(value = {
            @ApiResponse(responseCode = "200", description = "Consulta realizada com sucesso"),
            @ApiResponse(responseCode = "401", description = "Não autenticado"),
            @ApiResponse(responseCode = "404", description = "Boleto não encontrado para a integração Branef", content = @Content),
            @ApiResponse(responseCode = "500", description = "Erro interno ao processar a consulta", content = @Content)
    })
    @GetMapping(value = "/boletos/{idBoleto}/situacao")
    public ResponseEntity<SituacaoBoletoBranefDTO> findSituacaoBoleto(@PathVariable Long idBoleto) {
        // idBoleto is taken from the path and must parse as a Long, otherwise Spring rejects the
        // request; the annotation documents 404 for an id with no matching slip.
        return ResponseEntity.ok(integracaoBranefService.findSituacaoBoleto(idBoleto));
    }

}
