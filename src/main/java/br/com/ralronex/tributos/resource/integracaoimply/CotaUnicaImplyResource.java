/*
 * Exposes two HTTP endpoints for single-payment ("cota única") debts. The GET asks the debit
 * service for debts grouped by payment form that are available on the web, and keeps only the
 * groupings flagged as cota única. The POST generates a carnê for one such grouping and returns
 * its first boleto with the registration's data attached. The three services come in through the
 * constructor and are held in final fields, so the controller keeps no other state.
 */
package br.com.ralronex.tributos.resource.integracaoimply;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.DebitoAgrupadoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CarneService;
import br.com.ralronex.tributos.service.DebitoCotaUnicaService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/integracao-imply/cota-unica")
@Tag(
        name = "Cota Única",
        description = "APIs de consulta e geração de boletos de cota única"
)
public class CotaUnicaImplyResource {

    private final DebitoCotaUnicaService debitoCotaUnicaService;
    private final CarneService carneService;
    private final CadastroGeralService cadastroGeralService;

    public CotaUnicaImplyResource(DebitoCotaUnicaService debitoCotaUnicaService,
                                  CarneService carneService,
                                  CadastroGeralService cadastroGeralService) {
        this.debitoCotaUnicaService = debitoCotaUnicaService;
        this.carneService = carneService;
        this.cadastroGeralService = cadastroGeralService;
    }

    @Operation(summary = "Retorna lista de débitos de cota única por cadastro")
    @GetMapping(params = {"tipo-cadastro", "cadastro-geral"})
    public ResponseEntity<List<DebitoAgrupadoPorFormaPagamentoDTO>> findAllCotasUnica(
            @Parameter(description = "Tipo de cadastro: 1=Imobiliário, 2=Mobiliário, 3=Rural, 4=Cemitério, 5=Água/Esgoto, 9=Avulso")
            @RequestParam("tipo-cadastro") Long tipoCadastro,
            @Parameter(description = "Número do cadastro geral")
            @RequestParam("cadastro-geral") Long cadastroGeral) {
        // The service returns groupings for every payment form, and the filter keeps only those
        // whose cota-única flag is true. If none match, an empty list still goes back with status
        // 200.
        List<DebitoAgrupadoPorFormaPagamentoDTO> cotasUnica = debitoCotaUnicaService.buscaDebitosAgrupadosPorFormaPagamentoDisponivelWeb(tipoCadastro, cadastroGeral)
                .stream()
                .filter(DebitoAgrupadoPorFormaPagamentoDTO::getIsCotaUnica)
                .collect(Collectors.toList());
        return ResponseEntity.ok(cotasUnica);
    }

    @Operation(summary = "Gera boleto de cota única")
    @PostMapping
    public ResponseEntity<BloquetoDTO> gerarCarneCotaUnica(@RequestBody DebitoAgrupadoPorFormaPagamentoDTO params) {
        // Both conditions must hold: the flag must be set and the payment form type must be "U".
        // Calling equals on the literal means a null type fails the check without throwing. For
        // example, a grouping flagged cota única but with type "P" falls to the else branch.
        if (params.getIsCotaUnica() && "U".equals(params.getTipoFormaPagamento())) {
            CarneDTO carneDTO = carneService.geraCarnePorFormaPagamento(params);
            // Only the first boleto of the generated carnê is returned, and get(0) throws if the
            // carnê has no boletos.
            BloquetoDTO boletoCotaUnica = carneDTO.getBoletos().get(0);
            // The registration is looked up only after the carnê has been generated. If it is
            // missing, the exception message joins type and number, such as "3/12345".
            CadastroGeral cadastro = cadastroGeralService
                    .findByTipoCadastroAndCadastroGeral(TipoCadastro.fromValue(params.getTipoCadastro()), params.getCadastroGeral())
                    .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o cadastro %d/%d.", params.getTipoCadastro(), params.getCadastroGeral())));
            // The registration with its person data is attached to the boleto so that the response
            // carries both.
            boletoCotaUnica.setCadastro(cadastro.toCadastroGeralDTOWithPessoa());
            return ResponseEntity.ok(boletoCotaUnica);
        } else {
            // Any grouping that is not cota única with type "U" is rejected here, including
            // parcelado and restante.
            throw new EloValidationException("Não é possível gerar carnês Parcelado ou Restante por esse serviço");
        }
    }
}
