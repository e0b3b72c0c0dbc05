/*
 * Manages ReajusteValor records under /api/reajuste-valor. Besides the inherited CrudResource
 * routes, it adds simular, apagarSimulacao, efetivar and estornar actions, each delegating
 * one-to-one to ReajusteValorService. The imprimir route skips the service: it reads items
 * straight from ReajusteValorItemRepository, maps each with ReajusteValorItemReport.of, and hands
 * a report description to BaseExport for HTML rendering.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.CrudResource;
import br.com.ralronex.reportexport.exporter.BaseExport;
import br.com.ralronex.reportexport.exporter.ReportParam;
import br.com.ralronex.tributos.calculo.dto.ReajusteValorSimulacaoDTO;
import br.com.ralronex.tributos.calculo.repository.ReajusteValorItemRepository;
import br.com.ralronex.tributos.calculo.service.ReajusteValorService;
import br.com.ralronex.tributos.domain.calculo.ReajusteValor;
import br.com.ralronex.tributos.domain.calculo.ReajusteValorItemReport;

import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.ModelAndView;

@RestController
@RequestMapping(value = "/api/reajuste-valor")
@RequiredArgsConstructor
public class ReajuseValorResource extends CrudResource<ReajusteValor, Long> {

    /**
     * The simulation suffix is added to the report title only for this exact, case-sensitive
     * tipoImpressao value. Any other value, including null, prints the plain title.
     */
    private static final String TIPO_IMPRESSAO_SIMULACAO = "simulacao";

    private final ReajusteValorService reajusteValorService;
    private final ReajusteValorItemRepository reajusteValorItemRepository;
    private final BaseExport baseExport;

    @PostMapping(value = "/simular")
    public ResponseEntity<ReajusteValor> simular(@RequestBody ReajusteValorSimulacaoDTO simulacaoDTO) {
        // The simulation parameters arrive in the request body, and the ReajusteValor built by the
        // service is returned with status 200.
        return ResponseEntity.ok(reajusteValorService.simular(simulacaoDTO));
    }

    @PostMapping(value = "/apagar-simulacao/{id}")
    public ResponseEntity<Void> apagarSimulacao(@PathVariable Long id) {
        // Uses POST with the id in the path rather than DELETE. An empty 200 is returned once the
        // service call completes without throwing.
        reajusteValorService.apagarSimulacao(id);
        return ResponseEntity.ok().build();
    }

    @PostMapping(value = "/efetivar")
    public ResponseEntity<ReajusteValor> efetivar(@RequestBody ReajusteValor reajusteValor) {
        // Receives the whole ReajusteValor in the body, not just an id, and returns whatever the
        // service produces.
        return ResponseEntity.ok(reajusteValorService.efetivar(reajusteValor));
    }

    @PostMapping(value = "/estornar/{id}")
    public ResponseEntity<ReajusteValor> estornar(@PathVariable Long id) {
        // Only the id travels in the path, and the resulting ReajusteValor is returned with status
        // 200.
        return ResponseEntity.ok(reajusteValorService.estornar(id));
    }

    @GetMapping(value = "/imprimir")
    public ModelAndView imprimir(@RequestParam("id") Long id, @RequestParam("tipoImpressao") String tipoImpressao, Pageable pageable) {

        // Falls back to Pageable.unpaged() when no pageable was bound, so the repository always
        // receives a non-null Pageable.
        final Pageable page = Optional.ofNullable(pageable).orElseGet(Pageable::unpaged);
        // Only the slice selected by page is mapped to report rows. Stream.toList() yields an
        // unmodifiable list.
        final List<ReajusteValorItemReport> itens = this.reajusteValorItemRepository.findByReajusteValorId(id, page)
            .stream()
            .map(ReajusteValorItemReport::of)
            .toList();

        // For example, tipoImpressao=simulacao gives "Relatório de Reajuste de Valores
        // (Simulação)", while any other value leaves the suffix empty.
        final String title = String.format("Relatório de Reajuste de Valores%s",
            TIPO_IMPRESSAO_SIMULACAO.equals(tipoImpressao) ? " (Simulação)" : "");
        // The fields string names the ReajusteValorItemReport properties to print, in column
        // order. The page wraps the mapped rows together with the pageable used to fetch them.
        final ReportParam<ReajusteValorItemReport> reportParam = ReportParam
            .<ReajusteValorItemReport>builder()
            .clazzDTO(ReajusteValorItemReport.class)
            .fields("tipo,descricao,valor,valorAtualizado,valorItbi,valorItbiAtualizado")
            .maxRecord(0)
            .page(new PageImpl<>(itens, page, itens.size())).reportTitle(title)
            .build();

        // The ModelAndView built by BaseExport is returned directly, so this GET renders HTML
        // rather than JSON.
        return this.baseExport.toHTML(reportParam);
    }
}
