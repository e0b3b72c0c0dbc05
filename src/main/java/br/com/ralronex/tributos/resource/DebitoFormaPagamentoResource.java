/*
 * Lists a taxpayer's debits grouped by payment method under /api/debitos-forma-pagamento. Both
 * endpoints require the query parameters tipo-cadastro and cadastro-geral, and both delegate to
 * DebitoCotaUnicaService. The first returns the service's whole list. The second pages the
 * first-single-installment list in memory, after the full list has been loaded.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.DebitoAgrupadoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.service.DebitoCotaUnicaService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/debitos-forma-pagamento")
public class DebitoFormaPagamentoResource {

    private final DebitoCotaUnicaService debitoCotaUnicaService;

    public DebitoFormaPagamentoResource(DebitoCotaUnicaService debitoCotaUnicaService) {
        this.debitoCotaUnicaService = debitoCotaUnicaService;
    }

    /**
     * The params condition makes this handler match only when both keys are present in the query.
     */
    @GetMapping(params = {"tipo-cadastro", "cadastro-geral"})
    public ResponseEntity<List<DebitoAgrupadoPorFormaPagamentoDTO>> findAllCotaUnica(
            @RequestParam(value = "tipo-cadastro") Long tipoCadastro,
            @RequestParam(value = "cadastro-geral") Long cadastroGeral) {
        return ResponseEntity.ok(
                this.debitoCotaUnicaService.buscaDebitosAgrupadosPorFormaPagamentoDisponivelWeb(tipoCadastro, cadastroGeral));
    }

    /**
     * The service takes no Pageable and returns every record, so paging is applied below rather
     * than in the query.
     */
    @GetMapping(path = "/cota-unica", params = {"tipo-cadastro", "cadastro-geral"})
    public ResponseEntity<Page<DebitoAgrupadoPorFormaPagamentoDTO>> findFirstCotaUnica(
            @RequestParam(value = "tipo-cadastro") Long tipoCadastro,
            @RequestParam(value = "cadastro-geral") Long cadastroGeral,
            final Pageable pageable){
        List<DebitoAgrupadoPorFormaPagamentoDTO> allRecords =
                this.debitoCotaUnicaService.buscaPrimeiraCotaUnicaDisponivelWeb(tipoCadastro, cadastroGeral);
        // The stream skips the page offset and takes at most pageSize records. For page=2 and
        // size=10 it skips 20 and keeps records 20 to 29, and an offset past the end yields an
        // empty content list.
        List<DebitoAgrupadoPorFormaPagamentoDTO> lista = allRecords.stream()
                .skip(pageable.getOffset())
                .limit(pageable.getPageSize())
                .collect(Collectors.toList());
        return ResponseEntity.ok().body(
                new PageImpl(lista, pageable, allRecords.size()));
    }
}
