/*
 * Serves the SIM-AM reconciliation (conferência) screens: a per-file summary with totals for a
 * date range, a check for days whose situation differs from CONTABILIDADE, clearing of a month's
 * data, and a paged analytic view of debits for one file. The date-range summary and the clearing
 * call both scope their repository calls to the principal entity from ContextService and use the
 * repository directly, while the other two delegate to services. Dates are parsed from ISO
 * yyyy-MM-dd query values.
 */
package br.com.ralronex.tributos.resource.simam;

import br.com.ralronex.tributos.domain.movimentacaodiaria.SituacaoMovimentacaoDiaria;
import br.com.ralronex.tributos.dto.simam.ConferenciaArquivoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.simam.ConferenciaArquivoDTO;
import br.com.ralronex.tributos.dto.simam.DebitoAnaliticoRequestDTO;
import br.com.ralronex.tributos.dto.simam.DebitoAnaliticoSimAmDTO;
import br.com.ralronex.tributos.repository.simam.ConferenciaRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;
import br.com.ralronex.tributos.service.simam.conferencia.analitica.ConferenciaAnaliticaSimAmService;

import java.time.LocalDate;
import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@AllArgsConstructor(onConstructor = @__({@Autowired}))
@RestController
@RequestMapping("/api/conferencia-sim-am")
public class ConferenciaSimAmResource {

    private final ConferenciaRepository repository;

    private final ContextService contextService;

    private final MovimentacaoDiariaService movimentacaoDiariaService;

    private final ConferenciaAnaliticaSimAmService conferenciaAnaliticaSimAmService;

    // The params condition makes this mapping match only when both dates are present, so a request
    // missing either one is not routed here.
    @GetMapping(params = {"dataInicial", "dataFinal"})
    public ResponseEntity<ConferenciaArquivoComTotalizadorDTO> getConferenciaPorData(
        @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataInicial,
        @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataFinal) {
        final Long entidade = contextService.getEntidadePrincipal();
        // Rows are fetched for the principal entity, and ConferenciaArquivoComTotalizadorDTO.from
        // wraps them with their totals.
        List<ConferenciaArquivoDTO> result = repository.getConferenciaByData(entidade, dataInicial, dataFinal);
        return ResponseEntity.ok(ConferenciaArquivoComTotalizadorDTO.from(result));
    }

    @GetMapping("/existe-dia-nao-contabilizado")
    public ResponseEntity<Boolean> existsDiaNaoFechadoNoMes(@RequestParam Long mes,
        @RequestParam Long ano) {
        // Month and year are passed as given and checked against
        // SituacaoMovimentacaoDiaria.CONTABILIDADE, so the Boolean is the service's answer on
        // whether some day in that month is in another situation.
        return ResponseEntity.ok
            (movimentacaoDiariaService.existeDiaComSituacaoDiferente(mes, ano, SituacaoMovimentacaoDiaria.CONTABILIDADE));
    }

    @PutMapping(path = "/limpar-mes", params = {"dataInicial", "dataFinal"})
    public ResponseEntity<Void> limpaMesByIntervaloDatas(
        @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataInicial,
        @RequestParam @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataFinal) {

        // The clear is limited to the principal entity and the given date range. It is a PUT under
        // /limpar-mes and also matches only when both dates are present.
        final Long entidade = contextService.getEntidadePrincipal();
        repository.limpaMesByIntervaloDeDatas(entidade, dataInicial, dataFinal);

        return ResponseEntity.ok().build();
    }

    @GetMapping(path = "/{arquivo}/analitico/debitos")
    public ResponseEntity<Page<DebitoAnaliticoSimAmDTO>> getDebitosAnaliticos(@PathVariable("arquivo") Integer idArquivo,
                                                                               @RequestParam("dataInicial") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataInicial,
                                                                               @RequestParam("dataFinal") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataFinal,
                                                                               @RequestParam(value = "search", defaultValue = "") String searchInfo,
                                                                               @RequestParam("comDiferenca") boolean comDiferenca,
                                                                               Pageable pageable) {

        // A missing search becomes an empty string instead of null, while comDiferenca is
        // required. All filters travel to the service in one request DTO alongside the page
        // request.
        final DebitoAnaliticoRequestDTO dto = new DebitoAnaliticoRequestDTO(idArquivo, dataInicial, dataFinal, searchInfo, comDiferenca);
        return ResponseEntity.ok(this.conferenciaAnaliticaSimAmService.getDebitosAnaliticos(dto, pageable));
    }
}
