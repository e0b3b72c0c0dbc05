/*
 * Stores and queries tax debts. Saving runs in phases. Before the inherited save, it sets relation
 * keys, prepares mirror tax records, collects new payment-form tax links, deletes removed links
 * and clears the links from the entity. After the debt is saved, it saves the pending mirrors and
 * then all collected links in one saveAll. Deletion removes the payment-form tax links, and
 * searches by exercise run an RSQL filter through CrudService.findByRsql.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaFormaPagamentoTributo;
import br.com.ralronex.tributos.domain.DividaTributoEspelho;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.repository.DividaFormaPagamentoTributoRepository;
import br.com.ralronex.tributos.repository.DividaRepository;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class DividaService extends CrudService<Divida, Long> {

    private final DividaRepository dividaRepository;
    private final DividaFormaPagamentoTributoRepository dividaFormaPagamentoTributoRepository;
    private final ContextService contextService;
    private final DividaTributoEspelhoService dividaTributoEspelhoService;

    public DividaService(DividaRepository dividaRepository,
                         DividaFormaPagamentoTributoRepository dividaFormaPagamentoTributoRepository,
                         ContextService contextService,
                         DividaTributoEspelhoService dividaTributoEspelhoService) {
        this.dividaRepository = dividaRepository;
        this.dividaFormaPagamentoTributoRepository = dividaFormaPagamentoTributoRepository;
        this.contextService = contextService;
        this.dividaTributoEspelhoService = dividaTributoEspelhoService;
    }

    public Divida findByEntidadeAndExercicioAndDividaRequired(Long entidade, Long exercicio, Long divida) {
        // Required variant: an absent debt becomes a NOT_FOUND RestException naming the debt and
        // exercise.
        return findByEntidadeAndExercicioAndDivida(entidade, exercicio, divida)
                .orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, String.format("Dívida %s não encontrada para o exercicio %s", divida, exercicio)));
    }

    public Optional<Divida> findByEntidadeAndExercicioAndDivida(Long entidade, Long exercicio, Long divida) {
        return dividaRepository.findByEntidadeAndExercicioAndDivida(entidade, exercicio, divida);
    }

    public List<Divida> findByEntidadeInAndExercicioInAndDividaIn(List<Long> entidades, List<Long> exercicios, List<Long> dividas) {
        return dividaRepository.findByEntidadeInAndExercicioInAndDividaIn(entidades, exercicios, dividas);
    }

    @Override
    public Divida save(Divida entity, Authentication authentication) {

        // Relation keys are set before the mirror and link steps, which all read this same entity.
        entity.setRelationsKeys();
        final List<DividaTributoEspelho> espelhosPendentes = dividaTributoEspelhoService.garantirDividaTributoDestino(entity);
        final List<DividaFormaPagamentoTributo> tributosInseridos = entity.adicionaDividaFormaPagamentoTributoByDividaTributo();
        // Removed links are deleted here, before the debt itself is saved. The returned list is
        // then passed to getAllDividaFormaPagamentoTributo.
        final List<DividaFormaPagamentoTributo> tributosRemovidos = atualizaTributosRemovidos(entity);
        final List<DividaFormaPagamentoTributo> tributosSalvos = entity.getAllDividaFormaPagamentoTributo(tributosRemovidos);
        // Links are cleared from the entity before super.save and written afterwards with saveAll,
        // so they are persisted after the debt rather than through the debt save.
        entity.clearDividaFormaPagamentoTributos();

        super.save(entity, authentication);

        dividaTributoEspelhoService.salvarEspelhosPendentes(espelhosPendentes);
        // New links and the remaining links are merged into the tributosInseridos list, which is
        // changed in place here.
        tributosInseridos.addAll(tributosSalvos);
        dividaFormaPagamentoTributoRepository.saveAll(tributosInseridos);
        return entity;
    }

    @Override
    protected void beforeDelete(Divida divida, Authentication authentication) {
        // The parent hook runs first. Links are then deleted, with null passed as the removed list
        // to getAllDividaFormaPagamentoTributo.
        super.beforeDelete(divida, authentication);
        dividaFormaPagamentoTributoRepository.deleteAll(divida.getAllDividaFormaPagamentoTributo(null));
    }

    private List<DividaFormaPagamentoTributo> atualizaTributosRemovidos(Divida divida) {
        // The removed list is returned even when empty, and the delete call is skipped in that
        // case.
        List<DividaFormaPagamentoTributo> dividas = divida.getAllDividaFormaPagamentoTributoRemovido();
        if (!dividas.isEmpty()) {
            dividaFormaPagamentoTributoRepository.deleteAll(dividas);
        }
        return dividas;
    }

    public Page<Divida> findDividaByExercicioAtualAndRsql(String search, Pageable pageable) {
        // Uses the current exercise held by ContextService.
        return findDividaByExercicioAndRsql(contextService.getExercicioAtual(), search, pageable);
    }

    public Page<Divida> findDividaByExercicioAndRsql(Long exercicio, String search, Pageable pageable) {
        // A search "divida==5" gives "exercicio==<exercise> and (divida==5)", and a blank search
        // leaves only the exercise condition.
        String filter = String.format("exercicio==%d", exercicio);
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        if (!search.isBlank()) {
            // parênteses mantêm o filtro de exercício também quando a busca usa "or"
            filter += " and (" + search + ")";
        }
        return findByRsql(filter, pageable);
    }

    public List<Long> findExerciciosDisponiveis() {
        // Distinct exercises are read for the main entity given by ContextService.
        return dividaRepository.findDistinctExerciciosByEntidade(contextService.getEntidadePrincipal());
    }

    public List<Divida> findByExercicioAndTipoDividaAndWithScriptCalculo(Long exercicio, TipoDivida tipoDivida) {
        return dividaRepository.findByExercicioAndTipoDividaAndWithScriptCalculo(exercicio, tipoDivida);
    }
}
