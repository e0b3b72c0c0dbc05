/*
 * Feeds dashboard widgets with read-only figures: service counts over recent days, average service
 * time, and how many slips and installment contracts were generated today. Each handler calls one
 * of three injected services and returns its result with status 200.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ValueBlockDashDTO;
import br.com.ralronex.tributos.dto.atendimento.AtendimentoChartDTO;
import br.com.ralronex.tributos.service.AtendimentoService;
import br.com.ralronex.tributos.service.BloquetoService;
import br.com.ralronex.tributos.service.ParcelamentoService;

import java.time.LocalDate;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/dashboard")
public class DashboardResource {

    private final AtendimentoService atendimentoService;
    private final ParcelamentoService parcelamentoService;
    private final BloquetoService bloquetoService;

    public DashboardResource(AtendimentoService atendimentoService, ParcelamentoService parcelamentoService, BloquetoService bloquetoService) {
        this.atendimentoService = atendimentoService;
        this.parcelamentoService = parcelamentoService;
        this.bloquetoService = bloquetoService;
    }

    @GetMapping(path = "/atendimentos/ultimos-dias")
    public ResponseEntity<List<AtendimentoChartDTO>> loadAtendimentosNosUltimosDias() {
        // No date range is passed, so the span of recent days is decided entirely inside
        // AtendimentoService.
        return ResponseEntity.ok(atendimentoService.findAtendimentosNosUltimosDias());
    }

    @GetMapping(path = "/atendimentos/tempo-medio")
    public ResponseEntity<ValueBlockDashDTO> tempoMedioAtendimento() {
        return ResponseEntity.ok(atendimentoService.getTempoMedioAtendimento());
    }

    @GetMapping(path = "/boletos/gerados-no-dia")
    public ResponseEntity<ValueBlockDashDTO> quantidadeBoletosDoDia(){
        // Today comes from LocalDate.now() at request time in the JVM's default time zone, so the
        // count follows the server's calendar day.
        return ResponseEntity.ok(bloquetoService.getQuantidadeBoletosGerados(LocalDate.now()));
    }

    @GetMapping(path = "/contrato-parcelamentos/gerados-no-dia")
    public ResponseEntity<ValueBlockDashDTO> quantidadeParcelamentos(){
        // Uses the same request-time date as the slip count, so both daily figures refer to one
        // server calendar day.
        return ResponseEntity.ok(parcelamentoService.getQuantidadeContratosGerados(LocalDate.now()));
    }
}
