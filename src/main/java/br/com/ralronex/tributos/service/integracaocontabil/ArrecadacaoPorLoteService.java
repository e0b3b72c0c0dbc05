/*
 * Serves queries on revenue collected by lot (arrecadação por lote), filtered by
 * FiltroArrecadacaoPorLoteDTO. Each of the three operations first calls filtro.validaDatas. It
 * then passes the filter and contextService.getEntidadePrincipal() to the matching repository
 * query, so the current principal entity is always supplied by the context and never by the
 * caller. imprimir maps the repository rows into print DTOs, consulta returns the repository's
 * page unchanged, and resumo returns the repository's single summary object.
 */
package br.com.ralronex.tributos.service.integracaocontabil;

import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ArrecadacaoPorLotePrintDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.FiltroArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.ResumoArrecadacaoPorLoteDTO;
import br.com.ralronex.tributos.repository.integracaocontabil.ArrecadacaoPorLoteRepository;
import br.com.ralronex.tributos.service.ContextService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ArrecadacaoPorLoteService {

    private final ArrecadacaoPorLoteRepository arrecadacaoPorLoteRepository;
    private final ContextService contextService;

    public ArrecadacaoPorLoteService(ArrecadacaoPorLoteRepository arrecadacaoPorLoteRepository,
            ContextService contextService) {
        this.arrecadacaoPorLoteRepository = arrecadacaoPorLoteRepository;
        this.contextService = contextService;
    }

    /**
     * The rows returned for the given pageable are mapped one by one with
     * ArrecadacaoPorLotePrintDTO::from into a plain List, which carries no paging metadata.
     */
    public List<ArrecadacaoPorLotePrintDTO> imprimir(FiltroArrecadacaoPorLoteDTO filtro, Pageable pageable) {
        // Date validation runs before the repository call in all three methods, so a filter it
        // rejects reaches no query.
        filtro.validaDatas();
        return this.arrecadacaoPorLoteRepository
                .consultaParaImpressao(filtro, contextService.getEntidadePrincipal(), pageable)
                .stream()
                .map(ArrecadacaoPorLotePrintDTO::from)
                .collect(Collectors.toList());
    }

    public Page<ArrecadacaoPorLoteDTO> consulta(FiltroArrecadacaoPorLoteDTO filtro, Pageable pageable) {
        filtro.validaDatas();
        return this.arrecadacaoPorLoteRepository.consulta(filtro, contextService.getEntidadePrincipal(), pageable);
    }

    /**
     * Unlike the other two methods, resumo takes no Pageable; only the filter and the entity reach
     * the repository.
     */
    public ResumoArrecadacaoPorLoteDTO resumo(FiltroArrecadacaoPorLoteDTO filtro) {
        filtro.validaDatas();
        return this.arrecadacaoPorLoteRepository.resumo(filtro, contextService.getEntidadePrincipal());
    }
}
