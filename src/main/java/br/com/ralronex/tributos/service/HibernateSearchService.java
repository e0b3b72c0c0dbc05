/*
 * Rebuilds the full-text indexes of the cadastro entities and runs faceted full-text searches over
 * them, with a database search as fallback. indexEntities chooses a path: the Hibernate Search
 * mass indexer, whose progress monitor streams status over the SSE emitter, or a loop on a private
 * executor thread that loads ids and indexes entities in batches or one at a time. Both paths
 * record the final status through the lock service, then send a last event and complete the
 * emitter. Searches flow geraCadastroSearchDTO → searchComFallback → executarBuscaElasticsearch.
 * That method checks the result window, enables faceting, applies the selected facets and computes
 * the available facets on the query's FacetManager before it loads the page. Faceting must be
 * enabled on that shared FacetManager before any facet is selected or read.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.async.MultitenantTaskDecorator;
import br.com.ralronex.multitenant.domain.Tenant;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.rural.CadastroRural;
import br.com.ralronex.tributos.dto.CadastroSearchDTO;
import br.com.ralronex.tributos.dto.FacetCategoriaDTO;
import br.com.ralronex.tributos.dto.SelectedFacetDTO;
import br.com.ralronex.tributos.enums.hibernatesearch.StatusHibernateSearchIndexed;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;
import br.com.ralronex.tributos.hibernatesearch.domain.HibernateSearchParams;
import br.com.ralronex.tributos.hibernatesearch.dto.IndexacaoHibernateSearchDTO;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetCadastroGeral;
import br.com.ralronex.tributos.hibernatesearch.facet.FacetField;
import br.com.ralronex.tributos.hibernatesearch.progressmonitor.HibernateSearchIndexingProgressMonitor;
import br.com.ralronex.tributos.service.hibernatesearch.HibernateSearchLockService;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroDatabaseSearchService;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchCriteria;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.CadastroSearchResult;
import br.com.ralronex.tributos.service.hibernatesearch.fallback.SearchEngineSelector;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import org.apache.lucene.search.Query;
import org.hibernate.CacheMode;
import org.hibernate.search.jpa.FullTextEntityManager;
import org.hibernate.search.jpa.FullTextQuery;
import org.hibernate.search.jpa.Search;
import org.hibernate.search.query.dsl.QueryBuilder;
import org.hibernate.search.query.engine.spi.FacetManager;
import org.hibernate.search.query.facet.Facet;
import org.hibernate.search.query.facet.FacetSortOrder;
import org.hibernate.search.query.facet.FacetingRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.http.MediaType;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

/**
 * Apart from the injected collaborators, the service keeps no state between calls. Each search
 * builds its own query and FacetManager, and each async indexing run builds its own executor and
 * EntityManager.
 */
@Service
public class HibernateSearchService {

    private static final Logger LOGGER = LoggerFactory.getLogger(HibernateSearchService.class);

    /**
     * Number of ids loaded per query in the batch indexing loop. For example, 250 ids are loaded
     * by three queries of 100, 100 and 50.
     */
    private static final int PAGE_SIZE = 100;

    /**
     * Caps both offset + page size in validarJanelaResultados and the total reported for a search.
     * The error message there writes the number 10000 as text, so the two must be changed
     * together.
     */
    private static final int MAX_RESULT_WINDOW = 10000;

    /**
     * Loads only the ids of one cadastro type, all in a single result list, so the loop can split
     * them into batches afterwards.
     */
    private static final String GET_CADASTROS_IDS_WITH_TYPE = "select cg.id from CadastroGeral cg where cg.tipoCadastro = :tipoCadastro";

    /**
     * Has no ORDER BY, so entities come back in database order and not in id order. An id with no
     * row adds nothing to the progress count.
     */
    private static final String GET_CADASTROS_BY_IDS = "select cg from CadastroGeral cg where cg.id in :ids";

    /**
     * Shared EntityManager used by the mass indexer and indexEntity. The async path does not use
     * it; it builds its own from entityManagerFactory.
     */
    private final EntityManager entityManager;

    private final EntityManagerFactory entityManagerFactory;

    /**
     * Holds the per-type indexing status. It is started before work begins and updated with
     * SUCESSO, CONCLUIDO_COM_ERROS or ERRO at the end.
     */
    private final HibernateSearchLockService hibernateSearchLockService;

    /**
     * Decides up front whether a search goes straight to the database, and is told about each
     * search engine failure.
     */
    private final SearchEngineSelector searchEngineSelector;

    private final CadastroDatabaseSearchService cadastroDatabaseSearchService;

    public HibernateSearchService(EntityManager entityManager,
                                  EntityManagerFactory entityManagerFactory,
                                  HibernateSearchLockService hibernateSearchLockService,
                                  SearchEngineSelector searchEngineSelector,
                                  CadastroDatabaseSearchService cadastroDatabaseSearchService) {
        this.entityManager = entityManager;
        this.entityManagerFactory = entityManagerFactory;
        this.hibernateSearchLockService = hibernateSearchLockService;
        this.searchEngineSelector = searchEngineSelector;
        this.cadastroDatabaseSearchService = cadastroDatabaseSearchService;
    }

    /**
     * The type is resolved and the lock status started before the try block. An unsupported type
     * therefore throws EloValidationException to the caller, with no status update and no SSE
     * event. Inside the try, any exception marks the status ERRO, sends it as the final event and
     * completes the emitter.
     */
    @Transactional
    public void indexEntities(TipoCadastroIndexacao tipoCadastro,
                              SseEmitter emitter,
                              Integer numberOfThreads,
                              boolean individual) {
        LOGGER.info("Iniciando a indexação do tipo de cadastro de {}.", tipoCadastro.getDescricao());
        Class<?> entityType = getEntityTypeFromTipoCadastro(tipoCadastro);
        hibernateSearchLockService.startIndexedFromTipoCadastro(tipoCadastro);
        try {
            // AVULSO and CEMITERIO map to CadastroGeral.class, so the mass indexer would index
            // every cadastro. The loop path instead filters by tipoCadastro in its id query.
            if (individual || tipoCadastro == TipoCadastroIndexacao.AVULSO || tipoCadastro == TipoCadastroIndexacao.CEMITERIO) {
                indexCadastroTypeAsync(emitter, tipoCadastro, individual);

                // The async path reports its own status and completes the emitter itself. This
                // method returns while the work continues on the executor thread.
                return;
            }

            // purgeAllOnStart removes the type's existing documents first. start() does not wait,
            // so the progress monitor reports completion. The tenant is read here, on the calling
            // thread, and handed to the monitor.
            Search.getFullTextEntityManager(entityManager)
                  .createIndexer(entityType)
                  .purgeAllOnStart(true)
                  .batchSizeToLoadObjects(25)
                  .cacheMode(CacheMode.NORMAL)
                  .idFetchSize(150)
                  .threadsToLoadObjects(resolveThreadCount(numberOfThreads))
                  .progressMonitor(new HibernateSearchIndexingProgressMonitor(
                          emitter,
                          tipoCadastro,
                          hibernateSearchLockService,
                          TenantContextHolder.getTenant())
                  ).start();
        } catch (Exception ex) {
            // Reached only by failures while building or starting the indexer. Failures on the
            // executor thread are handled in indexCadastroTypeAsync.
            LOGGER.error("Erro ao realizar a indexação: {}", ex.getMessage(), ex);
            IndexacaoHibernateSearchDTO indexedHibernateSearch = new IndexacaoHibernateSearchDTO();
            indexedHibernateSearch.setTipoCadastro(tipoCadastro);
            indexedHibernateSearch.setCompleted(true);
            indexedHibernateSearch.setStatus(StatusHibernateSearchIndexed.ERRO);
            indexedHibernateSearch.setMessageError(ex.getMessage());
            hibernateSearchLockService.updateStatusHibernateSearchFromTipoCadastro(indexedHibernateSearch);
            try {
                emitter.send(SseEmitter
                        .event()
                        .id(UUID.randomUUID().toString())
                        .data(indexedHibernateSearch, MediaType.APPLICATION_JSON));
                emitter.complete();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Runs on the executor thread. It uses a private EntityManager that is closed in finally on
     * every outcome. All ids are loaded first, and total is their count. In individual mode one
     * failing id does not stop the run; in batch mode any runtime exception ends it.
     */
    @Transactional
    protected void searchAndIndexCadastroType(SseEmitter emitter,
                                              TipoCadastroIndexacao tipoCadastroIndexacao,
                                              boolean individual) {

        EntityManager em = entityManagerFactory.createEntityManager();
        FullTextEntityManager fullTextEntityManager = Search.getFullTextEntityManager(em);
        TipoCadastro tipoCadastro = TipoCadastro.fromValue(tipoCadastroIndexacao.getValue());
        Class<? extends CadastroGeral> entityType = getEntityTypeFromTipoCadastro(tipoCadastroIndexacao);
        try {

            List<Long> ids = getCadastrosIdsTipoCadastro(fullTextEntityManager, tipoCadastro);
            long total = ids.size();
            long indexed = 0;

            if (individual) {
                Map<Long, String> erros = new LinkedHashMap<>();

                // indexed is incremented before the try, so it counts attempts, failures included.
                // For example, 3 ids with one failure give total 3, indexed 3 and status
                // CONCLUIDO_COM_ERROS.
                for (Long id : ids) {
                    indexed++;
                    try {
                        // getReference returns a proxy that is loaded when it is indexed, so a
                        // missing or unloadable row fails inside this try and is recorded for its
                        // id.
                        CadastroGeral cadastro = em.getReference(entityType, id);
                        fullTextEntityManager.index(cadastro);
                        // Flushing after each entity writes each document before the next id is
                        // processed, at the cost of one index flush per id.
                        fullTextEntityManager.flushToIndexes();
                        // An IOException while sending progress is caught by the catch below and
                        // recorded as an error for this id, even though its document was already
                        // flushed.
                        enviarProgresso(emitter, total, indexed);
                    } catch (Exception ex) {
                        String mensagem = String.format("Erro ao indexar o cadastro id=%d tipo=%s: %s", id, tipoCadastroIndexacao, ex.getMessage());
                        LOGGER.error(mensagem, ex);
                        // The LinkedHashMap keeps failures in the order they occurred. A duplicate
                        // id would overwrite its earlier message.
                        erros.put(id, mensagem);
                    }
                }

                finalizarIndexacaoIndividual(emitter, tipoCadastroIndexacao, total, indexed, erros);
                return;
            }

            // i takes the values 0, 100, 200, and Math.min clamps the last slice. For example, 250
            // ids give [0,100), [100,200) and [200,250).
            for (int i = 0; i < ids.size(); i += PAGE_SIZE) {
                List<Long> batchIds = ids.subList(i, Math.min(i + PAGE_SIZE, ids.size()));
                List<CadastroGeral> cadastros = getCadastrosByIds(fullTextEntityManager, batchIds);

                for (CadastroGeral cadastro : cadastros) {
                    indexed++;
                    // There is no flush per entity here. Documents are written by the single
                    // flushToIndexes after all batches.
                    fullTextEntityManager.index(cadastro);
                    enviarProgresso(emitter, total, indexed);
                }
            }

            fullTextEntityManager.flushToIndexes();
            finalizarIndexacaoComSucesso(emitter, tipoCadastroIndexacao, total, indexed);
        } catch (IOException e) {
            LOGGER.error("Erro ao realizar a indexação: {}", e.getMessage(), e);
            throw new RuntimeException("Erro ao realizar a indexação: " + e.getMessage(), e);
        } finally {
            em.close();
        }
    }

    /**
     * The status is updated before the event is sent, so it is stored even if sending fails.
     * complete() ends the stream, so nothing may be sent on this emitter afterwards.
     */
    private void finalizarIndexacaoIndividual(SseEmitter emitter,
                                              TipoCadastroIndexacao tipoCadastroIndexacao,
                                              long total,
                                              long indexed,
                                              Map<Long, String> erros) throws IOException {
        IndexacaoHibernateSearchDTO dto = new IndexacaoHibernateSearchDTO(total, indexed);
        dto.setTipoCadastro(tipoCadastroIndexacao);
        dto.setCompleted(true);
        dto.setStatus(erros.isEmpty() ? StatusHibernateSearchIndexed.SUCESSO : StatusHibernateSearchIndexed.CONCLUIDO_COM_ERROS);
        if (!erros.isEmpty()) {
            // Messages are joined with newlines in the order they occurred. For example, failures
            // on ids 7 and then 9 give two lines, 7 first.
            dto.setMessageError(String.join("\n", erros.values()));
        }
        hibernateSearchLockService.updateStatusHibernateSearchFromTipoCadastro(dto);
        emitter.send(SseEmitter.event()
                               .id(UUID.randomUUID().toString())
                               .data(dto, MediaType.APPLICATION_JSON));
        emitter.complete();
    }

    /**
     * Progress events carry only the counts, with no type, status or completed flag, so clients
     * can tell them apart from the final event.
     */
    private void enviarProgresso(SseEmitter emitter, long total, long indexed) throws IOException {
        emitter.send(SseEmitter.event()
                               .id(UUID.randomUUID().toString())
                               .data(new IndexacaoHibernateSearchDTO(total, indexed), MediaType.APPLICATION_JSON));
    }

    /**
     * Used only by the batch path, which has no per-id error map. Reaching this method means every
     * batch was indexed, so the status is always SUCESSO.
     */
    private void finalizarIndexacaoComSucesso(SseEmitter emitter,
                                              TipoCadastroIndexacao tipoCadastroIndexacao,
                                              long total,
                                              long indexed) throws IOException {
        IndexacaoHibernateSearchDTO indexedHibernateSearch = new IndexacaoHibernateSearchDTO(total, indexed);
        indexedHibernateSearch.setTipoCadastro(tipoCadastroIndexacao);
        indexedHibernateSearch.setCompleted(true);
        indexedHibernateSearch.setStatus(StatusHibernateSearchIndexed.SUCESSO);
        hibernateSearchLockService.updateStatusHibernateSearchFromTipoCadastro(indexedHibernateSearch);
        emitter.send(SseEmitter.event()
                               .id(UUID.randomUUID().toString())
                               .data(indexedHibernateSearch, MediaType.APPLICATION_JSON));
        emitter.complete();
    }

    /**
     * This is the blocking variant: startAndWait returns only when indexing ends. It takes its
     * thread count from resolveThreadCount(null).
     */
    @Transactional
    public void indexEntities(Class<?> entityType) throws InterruptedException {
        // Unlike the SSE variant, this one touches no lock status and sends no events. Exceptions
        // from the indexer reach the caller.
        LOGGER.info(String.format("Iniciando a indexação das entidades de %s.", entityType.getName()));
        int maxThreads = resolveThreadCount(null);
        FullTextEntityManager fullTextEntityManager = Search.getFullTextEntityManager(entityManager);
        fullTextEntityManager.createIndexer(entityType)
                             .purgeAllOnStart(true)
                             .batchSizeToLoadObjects(25)
                             .cacheMode(CacheMode.NORMAL)
                             .idFetchSize(150)
                             .threadsToLoadObjects(maxThreads)
                             .startAndWait();
        LOGGER.info(String.format("Finalizada a indexação das entidades de %s.", entityType.getName()));
    }


    /**
     * flushToIndexes writes the document right away instead of leaving it queued.
     */
    public <T> void indexEntity(T entity) {
        var fullTextEntityManager = Search.getFullTextEntityManager(entityManager);
        fullTextEntityManager.index(entity);
        fullTextEntityManager.flushToIndexes();
    }

    /**
     * Faceting is enabled for every facet field before any selection is applied, because
     * aplicaFacetSelecionado reads the facet values of each group. The returned query has not been
     * executed for results yet, and its FacetManager holds the selections.
     */
    public FullTextQuery searchEntities(HibernateSearchParams hibernateSearchParams,
                                        Query query,
                                        List<SelectedFacetDTO> selectedFacetsDTO) {
        var fullTextQuery = hibernateSearchParams.createFullTextQuery(query);
        var facetsList = getSelectedFacetList(selectedFacetsDTO);
        var facetsHibernate = getFacetsHibernate(hibernateSearchParams);
        facetsHibernate.forEach(facetField -> enableFacet(hibernateSearchParams.getQueryBuilder(),
                                                          fullTextQuery,
                                                          facetField));
        // Selections are applied one at a time, and each one reads the facet values as they stand
        // after the earlier ones.
        facetsList.forEach(facetSelecionado -> aplicaFacetSelecionado(fullTextQuery, facetSelecionado));

        return fullTextQuery;
    }

    /**
     * Copies the input, so the caller's list is left as it was. When the caller gave no
     * EXCLUSAO_LOGICA value, "false" is added. For example, [] becomes [EXCLUSAO_LOGICA=false],
     * while a list holding EXCLUSAO_LOGICA=true is kept unchanged.
     */
    private List<SelectedFacetDTO> getSelectedFacetList(List<SelectedFacetDTO> selectedFacetsDTO) {
        List<SelectedFacetDTO> facetsList = new ArrayList<>(selectedFacetsDTO);
        if (selectedFacetsDTO.stream()
                             .noneMatch(facet -> facet.getFacetName().equals(FacetCadastroGeral.EXCLUSAO_LOGICA.getName()))) {
            facetsList.add(new SelectedFacetDTO(FacetCadastroGeral.EXCLUSAO_LOGICA.getName(), "false"));
        }

        return facetsList;
    }

    /**
     * Adds EXCLUSAO_LOGICA to the enabled facets when the params lack it, so that the default
     * selection from getSelectedFacetList has a facet group to act on. The params' own list is not
     * modified.
     */
    private List<FacetField> getFacetsHibernate(HibernateSearchParams hibernateSearchParams) {
        List<FacetField> facetsHibernate = new ArrayList<>(hibernateSearchParams.getFacets());
        if (hibernateSearchParams.getFacets()
                                 .stream()
                                 .noneMatch(facet -> facet.getName().equals(FacetCadastroGeral.EXCLUSAO_LOGICA.getName()))) {
            facetsHibernate.add(FacetCadastroGeral.EXCLUSAO_LOGICA);
        }

        return facetsHibernate;
    }

    /**
     * Deselection runs first, so the available values are read from a FacetManager that no longer
     * holds selections with zero hits. Callers pass the caller's own selections, without the
     * default EXCLUSAO_LOGICA entry.
     */
    public Map<String, FacetCategoriaDTO> getFacetsDisponiveis(FacetManager facetManager,
                                                               List<FacetField> facets,
                                                               List<SelectedFacetDTO> selectedFacetsDTO) {
        desmarcaFacetsSelecionadosIndisponiveisDevidoAOutrosFacets(facetManager, selectedFacetsDTO);

        return getFacetsDisponiveisParaSelecao(facetManager, facets);
    }

    /**
     * On the search engine path the page total is at most MAX_RESULT_WINDOW. On the database path
     * it is whatever the database service reports.
     */
    public <A extends CadastroGeral, B> CadastroSearchDTO<B> geraCadastroSearchDTO(CadastroSearchCriteria criteria,
                                                                                   Query query,
                                                                                   HibernateSearchParams hibernateSearchParams,
                                                                                   List<SelectedFacetDTO> selectedFacetsDTO,
                                                                                   Function<A, B> converteEntityToDTO) {

        CadastroSearchResult<A> resultado = searchComFallback(criteria, query, hibernateSearchParams, selectedFacetsDTO);

        var dto = new CadastroSearchDTO<B>();
        dto.setFacets(resultado.getFacets());

        var cadastros = resultado.getEntidades().stream().map(converteEntityToDTO).collect(Collectors.toList());
        // PageImpl is built raw, so the element type of cadastros is not checked against B here.
        dto.setCadastros(new PageImpl(cadastros, hibernateSearchParams.getPageable(), resultado.getTotal()));

        return dto;
    }

    /**
     * EloValidationException is rethrown so that a rejected result window reaches the caller
     * instead of silently falling back. Any other runtime exception is logged, counted as a search
     * engine failure, and answered by the database search with the same criteria.
     */
    public <A extends CadastroGeral> CadastroSearchResult<A> searchComFallback(CadastroSearchCriteria criteria,
                                                                                Query query,
                                                                                HibernateSearchParams hibernateSearchParams,
                                                                                List<SelectedFacetDTO> selectedFacetsDTO) {

        if (searchEngineSelector.deveUsarBanco(criteria.getEntityType())) {
            return cadastroDatabaseSearchService.buscar(criteria);
        }

        try {
            return executarBuscaElasticsearch(query, hibernateSearchParams, selectedFacetsDTO);
        } catch (EloValidationException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            LOGGER.warn("Falha na busca via ElasticSearch; aplicando fallback PostgreSQL.", ex);
            searchEngineSelector.registrarFalhaElasticsearch();
            return cadastroDatabaseSearchService.buscar(criteria);
        }
    }

    private <A extends CadastroGeral> CadastroSearchResult<A> executarBuscaElasticsearch(Query query,
                                                                                         HibernateSearchParams hibernateSearchParams,
                                                                                         List<SelectedFacetDTO> selectedFacetsDTO) {
        // Validation runs before the query is built, so an out-of-range page fails without
        // querying the index.
        validarJanelaResultados(hibernateSearchParams.getPageable());

        var fullTextQuery = searchEntities(hibernateSearchParams, query, selectedFacetsDTO);

        // The facets are computed with the params' facet list, so EXCLUSAO_LOGICA appears in the
        // result only if the params declare it.
        var facets = getFacetsDisponiveis(fullTextQuery.getFacetManager(),
                                         hibernateSearchParams.getFacets(),
                                         selectedFacetsDTO);

        // Unchecked cast: the element type is whatever entities the query from
        // hibernateSearchParams returns.
        var entidades = (List<A>) fullTextQuery.getResultList();
        // For example, 25,000 hits report a total of 10000, which keeps the page count inside the
        // window that validarJanelaResultados allows.
        long total = Math.min(fullTextQuery.getResultSize(), MAX_RESULT_WINDOW);

        return new CadastroSearchResult<>(entidades, total, facets);
    }

    /**
     * Example: page size 100 at offset 9900 gives 10000, which is allowed; the next page, at
     * offset 10000, gives 10100 and is rejected.
     */
    private void validarJanelaResultados(Pageable pageable) {
        long offset = pageable.getOffset();
        int pageSize = pageable.getPageSize();

        if (offset + pageSize > MAX_RESULT_WINDOW) {
            throw new EloValidationException(
                    "Não é possível navegar além dos primeiros 10000 resultados. Refine a busca para localizar o registro desejado."
            );
        }
    }

    /**
     * A new single-use executor is built on each call, and the task runs wrapped by
     * MultitenantTaskDecorator. shutdown() right after submitting lets the submitted task finish
     * while refusing new ones, so the pool's threads end with the task.
     */
    private void indexCadastroTypeAsync(SseEmitter emitter,
                                        TipoCadastroIndexacao tipoCadastroIndexacao,
                                        boolean individual) {
        var taskExecutor = new ThreadPoolTaskExecutor();
        taskExecutor.setTaskDecorator(new MultitenantTaskDecorator());
        taskExecutor.initialize();
        // Any exception from the indexing run, including a wrapped IOException, is reported as
        // ERRO with its message. Then the emitter is completed.
        taskExecutor.execute(() -> {
            try {
                searchAndIndexCadastroType(emitter, tipoCadastroIndexacao, individual);
            } catch (Exception ex) {
                LOGGER.error("Erro ao executar ThreadPoolTaskExecutor: {}", ex.getMessage(), ex);
                IndexacaoHibernateSearchDTO indexedHibernateSearch = new IndexacaoHibernateSearchDTO();
                indexedHibernateSearch.setTipoCadastro(tipoCadastroIndexacao);
                indexedHibernateSearch.setCompleted(true);
                indexedHibernateSearch.setStatus(StatusHibernateSearchIndexed.ERRO);
                indexedHibernateSearch.setMessageError(ex.getMessage());
                hibernateSearchLockService.updateStatusHibernateSearchFromTipoCadastro(indexedHibernateSearch);
                try {
                    emitter.send(SseEmitter
                            .event()
                            .id(UUID.randomUUID().toString())
                            .data(indexedHibernateSearch, MediaType.APPLICATION_JSON));
                    emitter.complete();
                } catch (IOException e) {
                    // A failed final send cannot be reported to the client and is rethrown on the
                    // executor thread.
                    throw new RuntimeException(e);
                }
            }
        });
        taskExecutor.getThreadPoolExecutor().shutdown();
    }

    private List<Long> getCadastrosIdsTipoCadastro(FullTextEntityManager fullTextEntityManager,
                                                   TipoCadastro tipoCadastro) {
        return fullTextEntityManager.createQuery(GET_CADASTROS_IDS_WITH_TYPE, Long.class)
                                    .setParameter("tipoCadastro", tipoCadastro)
                                    .getResultList();
    }

    private List<CadastroGeral> getCadastrosByIds(FullTextEntityManager fullTextEntityManager,
                                                  List<Long> ids) {
        return fullTextEntityManager.createQuery(GET_CADASTROS_BY_IDS, CadastroGeral.class)
                                    .setParameter("ids", ids)
                                    .getResultList();
    }

    private Class<? extends CadastroGeral> getEntityTypeFromTipoCadastro(TipoCadastroIndexacao tipoCadastro) {
        return switch (tipoCadastro) {
            case TODOS, CEMITERIO, AVULSO -> CadastroGeral.class;
            case IMOBILIARIO -> CadastroImobiliario.class;
            case MOBILIARIO -> CadastroMobiliario.class;
            case RURAL -> CadastroRural.class;
            default -> throw new EloValidationException(String.format("Indexação não implementada para o tipo de cadastro %s!",
                                                                      tipoCadastro.getDescricao()));
        };
    }

    /**
     * Uses the first TIPO_CADASTRO selection only. With none, the empty string maps to
     * CadastroGeral.
     */
    public Class<?> getTipoCadastroByFacets(List<SelectedFacetDTO> facets) {

        var tipoCadastroDescricao = facets.stream()
                                          .filter(facet -> FacetCadastroGeral.TIPO_CADASTRO.getName()
                                                                        .equals(facet.getFacetName()))
                                          .map(SelectedFacetDTO::getFacetValue)
                                          .findFirst();

        return getEntityTypeFromTipoCadastroDescricao(tipoCadastroDescricao.orElse(""));
    }

    private Class<?> getEntityTypeFromTipoCadastroDescricao(String tipoCadastroDescricao) {
        // Matching is exact and accent-sensitive. "Rural" gives CadastroRural, while "rural" or
        // any other text falls back to CadastroGeral.
        return switch (tipoCadastroDescricao) {
            case "Imobiliário" -> CadastroImobiliario.class;
            case "Mobiliário" -> CadastroMobiliario.class;
            case "Rural" -> CadastroRural.class;
            default -> CadastroGeral.class;
        };
    }

    /**
     * For each selection from the caller, when its value no longer appears among the group's facet
     * values, the matching selected facet is deselected. Discrete facets omit zero counts, so a
     * value left with no hits by the other selections disappears from the group and is dropped
     * here.
     */
    private void desmarcaFacetsSelecionadosIndisponiveisDevidoAOutrosFacets(FacetManager facetManager,
                                                                            List<SelectedFacetDTO> selectedFacetsDTO) {
        selectedFacetsDTO.forEach(selectedFacetDTO -> {
            var selectedFacets = facetManager.getFacetGroup(selectedFacetDTO.getFacetName())
                                              .getSelectedFacets();
            if (facetManager.getFacets(selectedFacetDTO.getFacetName())
                             .stream()
                             .noneMatch(facet -> facet.getValue().equals(selectedFacetDTO.getFacetValue()))) {
                var facet = selectedFacets.stream()
                                          .filter(selectFacet -> selectFacet.getValue()
                                                                            .equals(selectedFacetDTO.getFacetValue()))
                                          .findFirst()
                                          .orElse(null);

                facetManager.getFacetGroup(selectedFacetDTO.getFacetName())
                            .deselectFacets(facet);
            }
        });
    }

    /**
     * Each group's selection is saved, cleared, and restored after reading. While it is cleared,
     * the group's counts reflect the query and the other groups' selections but not its own, so
     * the values not yet chosen are still offered. Keys keep the order of the facets list.
     */
    private Map<String, FacetCategoriaDTO> getFacetsDisponiveisParaSelecao(FacetManager facetManager,
                                                                           List<FacetField> facets) {
        var facetsDisponiveis = new LinkedHashMap<String, FacetCategoriaDTO>();
        facets.forEach(facetField -> {
            var facetsSelecionados = new ArrayList<>(facetManager.getFacetGroup(facetField.getName())
                                                                  .getSelectedFacets());
            facetManager.getFacetGroup(facetField.getName()).clearSelectedFacets();
            facetsDisponiveis.put(
                    facetField.getName(),
                    FacetCategoriaDTO.of(facetField, facetManager.getFacets(facetField.getName())));
            facetManager.getFacetGroup(facetField.getName())
                        .selectFacets(facetsSelecionados.toArray(Facet[]::new));
        });

        return facetsDisponiveis;
    }

    private void enableFacet(QueryBuilder queryBuilder, FullTextQuery fullTextQuery, FacetField facetField) {
        FacetManager facetManager = fullTextQuery.getFacetManager();
        // getIsRangeType picks between the bucketed numeric request and the request for each
        // distinct value.
        FacetingRequest facetingRequest = facetField.getIsRangeType() ? createRangeFacetingRequest(queryBuilder, facetField.getName()) :
                createDiscreteFacetingRequest(queryBuilder, facetField.getName());
        facetManager.enableFaceting(facetingRequest);
    }

    private FacetingRequest createRangeFacetingRequest(QueryBuilder queryBuilder, String facetName) {
        // Buckets, in their definition order: below 50, 51–100, 101–250, 251–500, 501–1000, and
        // above 1001.
        return queryBuilder.facet()
                           .name(facetName)
                           .onField(facetName)
                           .range()
                           .below(50)
                           .from(51)
                           .to(100)
                           .from(101)
                           .to(250)
                           .from(251)
                           .to(500)
                           .from(501)
                           .to(1000)
                           .above(1001)
                           .orderedBy(FacetSortOrder.RANGE_DEFINITION_ORDER)
                           .createFacetingRequest();
    }

    private FacetingRequest createDiscreteFacetingRequest(QueryBuilder queryBuilder, String facetName) {
        // The limit of 1000000 lets every distinct value be returned. Values are sorted by value,
        // and values with zero counts are left out.
        int numeroMaximoFacets = 1000000;
        return queryBuilder.facet()
                           .name(facetName)
                           .onField(facetName)
                           .discrete()
                           .orderedBy(FacetSortOrder.FIELD_VALUE)
                           .includeZeroCounts(false)
                           .maxFacetCount(numeroMaximoFacets)
                           .createFacetingRequest();
    }

    /**
     * An explicit count is used as given. Otherwise the result is the smaller of the CPU count and
     * half the tenant's pool (single-tenant, with no tenant: a default tenant's pool of 10, the size
     * of the data source's pool), at least 1. For example, 8 CPUs with a pool of 10 give 5, and a
     * pool of 1 gives 1.
     */
    private int resolveThreadCount(Integer numberOfThreads) {
        if (numberOfThreads != null) {
            return numberOfThreads;
        }

        int availableProcessors = Runtime.getRuntime().availableProcessors();
        int halfPoolSize = Math.max(1, Optional.ofNullable(TenantContextHolder.getTenant()).orElseGet(Tenant::new).getPoolSize() / 2);

        return Math.min(availableProcessors, halfPoolSize);
    }

    /**
     * A new value is added to the group's selection together with the values already selected
     * there. For example, with A selected, a DTO for B leaves {A, B} when both are among the
     * available values. A value that is no longer available is dropped. The group's selection is
     * cleared first so that its own values are read unfiltered.
     */
    private void aplicaFacetSelecionado(FullTextQuery fullTextQuery, SelectedFacetDTO selectedFacetDTO) {
        FacetManager facetManager = fullTextQuery.getFacetManager();
        // With no hits there are no facet values to select, so the selection is skipped.
        // Selections can only narrow results, so zero hits would stay zero either way.
        if (fullTextQuery.getResultSize() > 0) {
            var facetsJaSelecionados = new ArrayList<>(facetManager.getFacetGroup(selectedFacetDTO.getFacetName())
                                                                    .getSelectedFacets());
            facetManager.getFacetGroup(selectedFacetDTO.getFacetName()).clearSelectedFacets();
            var facetsDisponiveis = facetManager.getFacets(selectedFacetDTO.getFacetName());
            var facetsDisponiveisSelecionados = facetsDisponiveis.stream()
                                                                 .filter(facetDisponivel -> facetDisponivel.getValue()
                                                                                                            .equals(
                                                                                                                    selectedFacetDTO.getFacetValue()) ||
                                                                         facetsJaSelecionados.contains(facetDisponivel))
                                                                 .toArray(Facet[]::new);

            facetManager.getFacetGroup(selectedFacetDTO.getFacetName())
                        .selectFacets(facetsDisponiveisSelecionados);
        }
    }

}
