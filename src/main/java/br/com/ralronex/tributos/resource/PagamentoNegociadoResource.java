/*
 * REST endpoints under /api/pagamento-negociado for negotiated payments: paged searches, a summary
 * by id, debt lookup and simulation, and generating, reversing and reissuing boletos. Every
 * handler delegates to PagamentoNegociadoService, except the listing of origin debts, which uses
 * PgtoNegociadoDebOrigemService. The three state-changing handlers are @Transactional, so each
 * service call runs inside one transaction opened by the controller proxy.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.PagamentoNegociado;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebOrigem;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoPagamentoNegociado;
import br.com.ralronex.tributos.dto.FiltroSimulacaoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.PagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.PagamentoNegociadoDebitoDTO;
import br.com.ralronex.tributos.dto.ParametrosPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.negociacaodebito.EstornoNegociacaoDebitoParamsDTO;
import br.com.ralronex.tributos.service.PagamentoNegociadoService;
import br.com.ralronex.tributos.service.PgtoNegociadoDebOrigemService;

import java.time.LocalDate;
import java.util.List;

import javax.validation.Valid;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lombok generates a constructor taking both final services, and Spring uses it for injection.
 */
@AllArgsConstructor
@RestController
@RequestMapping("/api/pagamento-negociado")
public class PagamentoNegociadoResource {

    private final PagamentoNegociadoService pagamentoNegociadoService;
    private final PgtoNegociadoDebOrigemService pgtoNegociadoDebOrigemService;

    /**
     * search is optional and reaches findByRsql as null when absent. The list maps each entity
     * with basicFrom, while resumo uses completeFrom for a single record.
     */
    @GetMapping
    public ResponseEntity<Page<PagamentoNegociadoDTO>> findAll(
            @RequestParam(value = "search", required = false) String search, Pageable pageable) {

        Page<PagamentoNegociado> pagamentos = pagamentoNegociadoService
            .findByRsql(search, pageable);

        return ResponseEntity.ok(pagamentos.map(PagamentoNegociadoDTO::basicFrom));
    }

    @GetMapping("/{id}/resumo")
    public ResponseEntity<PagamentoNegociadoDTO> resumo(@PathVariable Long id) {
        // An unknown id ends in the exception built by RestException.notFound, with the id
        // formatted into the message; for example, id 42 gives "...pagamento negociado de id 42."
        return ResponseEntity.ok(
            pagamentoNegociadoService.findById(id)
                .map(PagamentoNegociadoDTO::completeFrom)
                .orElseThrow(() ->
                    RestException.notFound(String.format("Não foi possível encontrar o pagamento negociado de id %d.", id))
                )
        );
    }

    @GetMapping("/debitos")
    public ResponseEntity<DebitoPagamentoNegociadoComTotalizadorDTO> findDebitos(@Valid FiltroConsultaDebitoPagamentoNegociado filtro) {
        return ResponseEntity.ok(pagamentoNegociadoService.findDebitos(filtro));
    }

    /**
     * The simulation filter arrives as a JSON body and is validated before the service is called.
     */
    @PostMapping("/simular")
    public ResponseEntity<DebitoPagamentoNegociadoComTotalizadorDTO> simularPagamentoNegociado(@RequestBody @Valid FiltroSimulacaoPagamentoNegociadoDTO filtro) {
        return ResponseEntity.ok(pagamentoNegociadoService.gerarSimulacaoPagamentoNegociado(filtro));
    }

    /**
     * The transaction spans the whole service call and commits when the handler returns; by
     * Spring's default rule an unchecked exception rolls it back. The entity is returned directly,
     * not a DTO.
     */
    @Transactional
    @PostMapping("/gerar")
    public ResponseEntity<PagamentoNegociado> gerar(@RequestBody @Valid ParametrosPagamentoNegociadoDTO parametrosPagamentoNegociadoDTO) {
        return ResponseEntity.ok(pagamentoNegociadoService.gerar(parametrosPagamentoNegociadoDTO));
    }

    @Transactional
    @PostMapping("/estornar/{id}")
    public ResponseEntity<PagamentoNegociado> estornar(@PathVariable("id") Long id,
                                                       @RequestBody @Valid EstornoNegociacaoDebitoParamsDTO dto) {
        return ResponseEntity.ok(pagamentoNegociadoService.estornar(id, dto));
    }

    /**
     * dataVencimento is a required query parameter in ISO yyyy-MM-dd form, so a missing or
     * malformed value fails binding before the handler runs.
     */
    @Transactional
    @PostMapping("/reemitir-boleto/{id}")
    public ResponseEntity<List<BloquetoDTO>> reemitirBoleto(@PathVariable("id") Long id,
                                                            @RequestParam("dataVencimento")
                                                                @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
                                                                LocalDate dataVencimento) {

        return ResponseEntity.ok(pagamentoNegociadoService.reemitirBoleto(id, dataVencimento));
    }

    /**
     * Pages through origin debts with the same optional search handling, mapping each one with
     * PagamentoNegociadoDebitoDTO.from.
     */
    @GetMapping("/debitos-origem-negociados")
    public ResponseEntity<Page<PagamentoNegociadoDebitoDTO>> findAllDebitosOrigem(
            @RequestParam(value = "search", required = false) String search, Pageable pageable) {

        Page<PagamentoNegociadoDebOrigem> debitos = pgtoNegociadoDebOrigemService
            .findByRsql(search, pageable);

        return ResponseEntity.ok(debitos.map(PagamentoNegociadoDebitoDTO::from));
    }

}
