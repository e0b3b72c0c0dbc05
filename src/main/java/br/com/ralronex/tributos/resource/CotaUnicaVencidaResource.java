/*
 * Serves overdue single-installment debts: one endpoint lists the payment options open for a given
 * debt, the other generates the matching slip. Both handlers only adapt the HTTP request and
 * delegate to CotaUnicaVencidaService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.FiltroFormaPagamentoRequestDTO;
import br.com.ralronex.tributos.dto.FormaPagamentoResponseDTO;
import br.com.ralronex.tributos.service.CotaUnicaVencidaService;
import br.com.ralronex.tributos.ws.rest.dto.GeraCotaUnicaRequestDTO;

import java.util.List;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cota-unica-vencida")
@RequiredArgsConstructor
public class CotaUnicaVencidaResource {

    private final CotaUnicaVencidaService cotaUnicaVencidaService;

    @GetMapping(path = "/find-forma-pagamento")
    public ResponseEntity<List<FormaPagamentoResponseDTO>> findFormaPagamento(@RequestParam("entidade") Long entidade,
                                                                              @RequestParam("tipoCadastro") Long tipoCadastro,
                                                                              @RequestParam("cadastroGeral") Long cadastroGeral,
                                                                              @RequestParam("exercicio") Long exercicio,
                                                                              @RequestParam("divida") Long divida,
                                                                              @RequestParam("subdivida") Long subdivida) {
        // All six query parameters are required, so a request missing any of them fails before
        // this point; they go into the filter in the order entidade, tipoCadastro, cadastroGeral,
        // exercicio, divida, subdivida, which must match the order of the DTO constructor.
        return ResponseEntity.ok(
                cotaUnicaVencidaService.findFormasPagamentoFromDebito(new FiltroFormaPagamentoRequestDTO(
                        entidade, tipoCadastro, cadastroGeral, exercicio, divida, subdivida))
        );
    }

    @PostMapping(path = "/gerar-boleto")
    public ResponseEntity<BloquetoDTO> geraBoleto(@RequestBody @Valid GeraCotaUnicaRequestDTO geraCotaUnicaRequestDTO) {
        // The body is validated with @Valid before the service runs, and the generated slip is
        // returned with status 201 rather than 200.
        return ResponseEntity.status(HttpStatus.CREATED).body(
                cotaUnicaVencidaService.geraBoleto(geraCotaUnicaRequestDTO)
        );
    }
}
