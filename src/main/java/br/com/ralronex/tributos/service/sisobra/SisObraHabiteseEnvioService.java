/*
 * Prepares, signs and sends habite-se records to SisObra, then stores the outcome.
 * garantirHabiteses first gives every incoming DTO an entity id, saving a PROCESSANDO stub under
 * the SisObra key for any DTO that has none. prepararEnvio then loads the entity and resolves the
 * alvará data, either from a repository query, from the alvará document or rebuilt from the
 * habite-se items. It derives the habite-se type and areas, builds and signs the XML and sends it,
 * turning any exception into an ERRO result. persistirHabitesesParaEnvio saves those results:
 * entity XMLs and situation, a full replacement of areas, and one history row with the next
 * sequence. Throughout, buscaDadosDocumento chooses document items over project/alvará data as the
 * source.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.Utilizacao;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabitese;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabiteseArea;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabiteseHistorico;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraAreaDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDadosAlvaraDTO;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaCategoria;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaComplementarTipo;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;
import br.com.ralronex.tributos.enums.sisobra.StatusDocumentos;
import br.com.ralronex.tributos.enums.sisobra.TipoArea;
import br.com.ralronex.tributos.enums.sisobra.TipoHabitese;
import br.com.ralronex.tributos.enums.sisobra.UnidadeMedida;
import br.com.ralronex.tributos.record.ResultadoOperacao;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraAreaRepositoryImpl;
import br.com.ralronex.tributos.repository.sisobra.SisObraHabiteseAreaRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraHabiteseHistoricoRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraHabiteseRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.TipoSegmentoService;
import br.com.ralronex.tributos.service.UtilizacaoService;
import br.com.ralronex.tributos.util.sisobra.SisObraHabiteseXmlBuilder;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class SisObraHabiteseEnvioService {

    /**
     * Length of an owner document, used by preencherProprietarioAlvaraQuandoNulo to route an
     * 11-character value to the CPF field and a 14-character value to the CNPJ field; any other
     * length fills neither.
     */
    private final static int CPF_LENGTH = 11;
    private final static int CNPJ_LENGTH = 14;
    private final SisObraServiceUtils sisObraServiceUtils;
    private final SisObraHabiteseRepository sisObraHabiteseRepository;
    private final SisObraHabiteseAreaRepository sisObraHabiteseAreaRepository;
    private final SisObraAlvaraAreaRepositoryImpl sisObraAlvaraAreaRepositoryImpl;
    private final SisObraHabiteseHistoricoRepository sisObraHabiteseHistoricoRepository;
    private final DocumentoService documentoService;
    private final TipoSegmentoService tipoSegmentoService;
    private final UtilizacaoService utilizacaoService;

    /**
     * Builds the key from exercício, tipo and documento; the same key is written to
     * idSisobraHabitese by both criarStubProcessando and completarEntidade, which is what lets
     * garantirHabitesesParaPrimeiroEnvio find earlier records.
     */
    private String chaveDe(SisObraHabiteseDTO dto) {
        return SisObraServiceUtils.montarChaveSisObra(
                dto.getExercicioDocumento(), dto.getTipoDocumento(), dto.getDocumento());
    }

    /**
     * Returns ids in the same order as the input list, plus how many stubs were newly created.
     * DTOs that already carry a positive id keep it; the rest take the id mapped to their key, so
     * two DTOs with the same key share one id.
     */
    @Transactional
    public SisObraServiceUtils.DocumentosGarantidos garantirHabiteses(List<SisObraHabiteseDTO> documentos) {
        // Only DTOs without an entity go to the first-send path; the others are neither looked up
        // nor saved here.
        var primeiraVia = documentos.stream()
                .filter(dto -> !possuiEntidadeSisObra(dto))
                .toList();
        var resultadoHabitesesPrimeiroEnvio = garantirHabitesesParaPrimeiroEnvio(primeiraVia);

        // Resolves each DTO's id a second time, keeping input order so position i of ids belongs
        // to documentos[i].
        var ids = documentos.stream()
                .map(dto -> possuiEntidadeSisObra(dto)
                        ? dto.getIdSisObraHabitese()
                        : resultadoHabitesesPrimeiroEnvio.idsPorChave().get(chaveDe(dto)))
                .toList();
        return new SisObraServiceUtils.DocumentosGarantidos(ids, resultadoHabitesesPrimeiroEnvio.novos());
    }

    // Reaproveita habite-ses já gravados pela chave SisObra e cria registros "processando" para os demais
    private SisObraServiceUtils.ResultadoPrimeiroEnvio garantirHabitesesParaPrimeiroEnvio(List<SisObraHabiteseDTO> habiteses) {
        // An empty list skips the repository query and the save, returning an empty map and zero
        // new records.
        if (habiteses.isEmpty()) {
            return new SisObraServiceUtils.ResultadoPrimeiroEnvio(new HashMap<>(), 0);
        }
        var chaves = habiteses.stream().map(this::chaveDe).toList();
        // Maps each key already stored to its entity id; if the table holds more than one row for
        // a key, the first one read wins.
        var idsPorChave = sisObraHabiteseRepository.findByIdSisobraHabiteseIn(chaves)
                .stream()
                .collect(Collectors.toMap(
                        SisObraHabitese::getIdSisobraHabitese,
                        SisObraHabitese::getId,
                        (primeiro, duplicado) -> primeiro,
                        HashMap::new
                ));

        // Keys not found get a stub, deduplicated by key so repeated DTOs with the same key
        // produce only one stub and one insert.
        var habitesesNovos = habiteses.stream()
                .filter(habitese -> !idsPorChave.containsKey(chaveDe(habitese)))
                .collect(Collectors.toMap(
                        this::chaveDe,
                        this::criarStubProcessando,
                        (primeira, duplicada) -> primeira
                ))
                .values();

        // Ids of the saved stubs are added to the same map, so afterwards every input key maps to
        // an id, whether found or created.
        sisObraHabiteseRepository.saveAll(habitesesNovos)
                .forEach(nova -> idsPorChave.put(nova.getIdSisobraHabitese(), nova.getId()));

        // The new count is the number of distinct keys created, not the number of DTOs; two DTOs
        // sharing a new key count as one.
        return new SisObraServiceUtils.ResultadoPrimeiroEnvio(idsPorChave, habitesesNovos.size());
    }

    /**
     * A null, zero or negative id all mean the DTO has no saved entity yet.
     */
    private boolean possuiEntidadeSisObra(SisObraHabiteseDTO dto) {
        return dto.getIdSisObraHabitese() != null && dto.getIdSisObraHabitese() > 0;
    }

    /**
     * The stub carries only number, issue date, document type, key and PROCESSANDO;
     * completarEntidade fills the rest during prepararEnvio.
     */
    private SisObraHabitese criarStubProcessando(SisObraHabiteseDTO dto) {
        var stub = new SisObraHabitese();
        stub.setNumeroHabitese(String.valueOf(dto.getDocumento()));
        stub.setDataHabitese(dto.getDataEmissao());
        stub.setTipoDocumento(dto.getTipoDocumento());
        stub.setIdSisobraHabitese(chaveDe(dto));
        stub.setSituacaoEnvio(SituacaoEnvioSisobra.PROCESSANDO);
        return stub;
    }

    /**
     * Runs the whole send without writing anything: entity, items, alvará data, entity fields,
     * areas, XML, signature, transmission, in that order. Alvará data must come before
     * completarEntidade, which reads its id and area. Any exception is caught and returned as an
     * ERRO result, so callers always receive a result and must persist it themselves.
     */
    public SisObraDocumentoEnvioResult prepararEnvio(SisObraHabiteseDTO habitese,
                                                     Certificado certificado,
                                                     Boolean buscaDadosDocumento,
                                                     Boolean enviaSomenteNumeroDocumento,
                                                     Long entidadePrincipal) {
        // Both start empty so the error result shows how far the work got; a failure in signing,
        // for example, leaves the plain XML filled and the signed one empty.
        String xmlToSave = "";
        String xmlToSaveAssinado = "";
        SisObraHabitese sisObraHabitese = null;
        try {
            // A DTO with a positive id reloads its entity; otherwise a new unsaved entity is used.
            sisObraHabitese = montarEntidade(habitese);
            var items = buscarItensSeNecessario(habitese, buscaDadosDocumento, entidadePrincipal);
            var dadosAlvara = resolverDadosAlvara(habitese,
                    items,
                    buscaDadosDocumento,
                    enviaSomenteNumeroDocumento,
                    entidadePrincipal);

            completarEntidade(sisObraHabitese, habitese, dadosAlvara, buscaDadosDocumento, items);

            var areas = montarAreas(sisObraHabitese, habitese, items, buscaDadosDocumento, entidadePrincipal);

            xmlToSave = SisObraHabiteseXmlBuilder.buildXmlHabitese(sisObraHabitese, areas,
                    habitese.getCnpjCpfDocumento(), dadosAlvara);
            xmlToSaveAssinado = sisObraServiceUtils.getXmlAssinado(xmlToSave, "infHabitese", "Habitese", certificado);

            // The send outcome supplies the returned XML, situation and internal error copied into
            // the result below.
            var envio = sisObraServiceUtils.enviar(xmlToSaveAssinado, certificado);

            return new SisObraDocumentoEnvioResult(
                    habitese.getIdSisObraHabitese(),
                    null,
                    sisObraHabitese,
                    null,
                    areas,
                    xmlToSave,
                    xmlToSaveAssinado,
                    envio.xmlRetorno(),
                    envio.situacao(),
                    envio.erroInterno()
            );
        } catch (Exception e) {
            log.error("Falha ao preparar envio do habite-se id={}", habitese.getIdSisObraHabitese(), e);
            // If the failure happened before the entity was loaded, it is reloaded by id for the
            // error record; with no usable id the result carries a null entity and is skipped when
            // persisted.
            var entidadeErro = sisObraHabitese != null ? sisObraHabitese : carregarParaErro(habitese.getIdSisObraHabitese());
            // Areas are empty here, so persisting this result deletes any areas the habite-se
            // already had and inserts none.
            return new SisObraDocumentoEnvioResult(
                    habitese.getIdSisObraHabitese(),
                    null,
                    entidadeErro,
                    null,
                    List.of(),
                    xmlToSave,
                    xmlToSaveAssinado,
                    "",
                    SituacaoEnvioSisobra.ERRO,
                    sisObraServiceUtils.resolverMensagemErroInterno(e)
            );
        }
    }

    /**
     * Never throws: a missing or non-positive id gives null, and a failed load is logged as a
     * warning and also gives null, so building the error result cannot fail.
     */
    private SisObraHabitese carregarParaErro(Long idSisObraHabitese) {
        if (idSisObraHabitese == null || idSisObraHabitese <= 0) {
            return null;
        }
        try {
            return sisObraHabiteseRepository.findOne(idSisObraHabitese);
        } catch (Exception e) {
            log.warn("Não foi possível carregar habite-se id={} para registrar erro de envio", idSisObraHabitese, e);
            return null;
        }
    }

    /**
     * Document items are fetched only when buscaDadosDocumento is TRUE; null or false returns an
     * empty list, and the project path is then used for areas.
     */
    private List<DocumentoCertidaoItemDTO> buscarItensSeNecessario(SisObraHabiteseDTO habitese,
                                                                    Boolean buscaDadosDocumento,
                                                                    Long entidadePrincipal) {
        if (Boolean.TRUE.equals(buscaDadosDocumento)) {
            return getItensDocumento(entidadePrincipal,
                    habitese.getExercicioDocumento(),
                    habitese.getTipoDocumento(),
                    habitese.getDocumento());
        }
        return Collections.emptyList();
    }

    /**
     * The alvará is always looked up first by number and date, then by document. Only if both give
     * nothing does the flag decide between an error and rebuilding from the habite-se. The result
     * is never null when returned.
     */
    private SisObraHabiteseDadosAlvaraDTO resolverDadosAlvara(SisObraHabiteseDTO habitese,
                                                               List<DocumentoCertidaoItemDTO> items,
                                                               Boolean buscaDadosDocumento,
                                                               Boolean enviaSomenteNumeroDocumento,
                                                               Long entidadePrincipal) {
        var dadosAlvara = getDadosAlvaraHabitese(habitese.getNroAlvaraHabitese(),
                habitese.getDataAlvaraHabitese(),
                habitese.getTipoDocumentoAlvara(),
                habitese.getAnoAlvaraHabitese(),
                enviaSomenteNumeroDocumento,
                entidadePrincipal);

        // The flag is tested against TRUE, so null counts as false. With false, a missing alvará
        // is an error; with true, the alvará data is rebuilt from the habite-se and its items.
        if (Objects.isNull(dadosAlvara) && !Boolean.TRUE.equals(buscaDadosDocumento)) {
            throw new EloValidationException(String.format("Alvará não encontrado para o habite-se %d/%d/%d",
                    habitese.getDocumento(),
                    habitese.getTipoDocumento(),
                    habitese.getExercicioDocumento()));
        }
        // The rebuilt data has no idAlvara, so completarEntidade stores a null alvará id in this
        // case.
        if (Objects.isNull(dadosAlvara) && Boolean.TRUE.equals(buscaDadosDocumento)) {
            dadosAlvara = buildDadosAlvaraByHabitese(habitese, items);
        }
        // Fills the owner from the habite-se document only when the alvará data has neither CPF
        // nor CNPJ.
        preencherProprietarioAlvaraQuandoNulo(dadosAlvara, habitese.getCnpjCpfDocumento());
        return dadosAlvara;
    }

    /**
     * Sends one habite-se and persists its result in the same transaction; a failed send is still
     * saved with situation ERRO and history, and the caller gets the internal error message.
     */
    @Transactional
    public ResultadoOperacao enviarIndividual(SisObraHabiteseDTO dto,
                                              br.com.ralronex.tributos.domain.Certificado certificado,
                                              Boolean buscaDadosDocumento,
                                              Boolean enviaSomenteNumeroDocumento,
                                              Long entidadePrincipal) {
        var result = prepararEnvio(dto, certificado, buscaDadosDocumento, enviaSomenteNumeroDocumento, entidadePrincipal);
        persistirHabitesesParaEnvio(List.of(result));
        return result.enviadoComSucesso()
                ? ResultadoOperacao.comSucesso()
                : ResultadoOperacao.comErro(result.erroInterno());
    }

    /**
     * Entities are saved first, because areas and history need their ids. If no entity has an id
     * after saving, nothing else is written. It has no transaction of its own and relies on the
     * caller's.
     */
    public void persistirHabitesesParaEnvio(List<SisObraDocumentoEnvioResult> resultados) {
        if (resultados.isEmpty()) {
            return;
        }

        var habiteses = atualizarHabiteses(resultados);
        var idsHabiteses = obterIds(habiteses);
        if (idsHabiteses.isEmpty()) {
            return;
        }

        // Only results whose entity exists and has an id get areas and history; results with a
        // null entity are left out entirely.
        var persistidos = resultados.stream()
                .filter(r -> r.sisObraHabitese() != null && r.sisObraHabitese().getId() != null)
                .toList();

        persistirAreas(persistidos, idsHabiteses);
        persistirHistoricos(persistidos, idsHabiteses);
    }

    /**
     * Copies the three XML strings as bytes and the situation onto each entity, adds the protocol
     * number only for successful sends, skips null entities and saves the rest in one batch.
     */
    private List<SisObraHabitese> atualizarHabiteses(List<SisObraDocumentoEnvioResult> resultados) {
        var habiteses = new ArrayList<SisObraHabitese>();
        for (var result : resultados) {
            var habitese = result.sisObraHabitese();
            if (habitese == null) {
                continue;
            }
            habitese.setXmlEnviado(SisObraServiceUtils.toBytes(result.xmlEnviado()));
            habitese.setXmlEnviadoAssinado(SisObraServiceUtils.toBytes(result.xmlEnviadoAssinado()));
            habitese.setXmlRetorno(SisObraServiceUtils.toBytes(result.xmlRetorno()));
            habitese.setSituacaoEnvio(result.situacao());
            if (result.enviadoComSucesso()) {
                habitese.setNumeroProtocolo(sisObraServiceUtils.getNumeroProtocolo(result.xmlRetorno()));
            }
            habiteses.add(habitese);
        }
        sisObraHabiteseRepository.saveAll(habiteses);
        return habiteses;
    }

    private List<Long> obterIds(List<SisObraHabitese> habiteses) {
        return habiteses.stream()
                .map(SisObraHabitese::getId)
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * Areas are replaced, not merged: all existing areas of these habite-ses are deleted, then the
     * new ones are inserted.
     */
    private void persistirAreas(List<SisObraDocumentoEnvioResult> resultados, List<Long> idsHabiteses) {
        // Sets each area's idHabitese from its own result's entity, so every area points to the
        // habite-se it was built for.
        resultados.forEach(r -> r.areasHabitese().forEach(a -> a.setIdHabitese(r.sisObraHabitese().getId())));
        var areas = resultados.stream()
                .flatMap(r -> r.areasHabitese().stream())
                .toList();
        // The delete runs even when the new list is empty, which leaves error results and projects
        // without areas with no areas at all.
        sisObraHabiteseAreaRepository.deleteByIdHabiteseIn(idsHabiteses);
        if (!areas.isEmpty()) {
            sisObraHabiteseAreaRepository.saveAll(areas);
        }
    }

    /**
     * Writes one history row per persisted result, using the next sequence looked up for its
     * habite-se.
     */
    private void persistirHistoricos(List<SisObraDocumentoEnvioResult> resultados, List<Long> idsHabiteses) {
        var sequenciasPorId = obterSequencias(idsHabiteses);
        var historicos = resultados.stream()
                .map(r -> criarHistorico(r, sequenciasPorId))
                .toList();
        sisObraHabiteseHistoricoRepository.saveAll(historicos);
    }

    /**
     * Each row is [habite-se id, next sequence] as numeric values; one row per id is expected,
     * since the map is keyed by that id.
     */
    private Map<Long, Long> obterSequencias(List<Long> idsHabiteses) {
        return sisObraHabiteseHistoricoRepository.findProximasSequenciasByIdHabiteseIn(idsHabiteses).stream()
                .collect(Collectors.toMap(
                        row -> ((Number) row[0]).longValue(),
                        row -> ((Number) row[1]).longValue()
                ));
    }

    /**
     * Status follows enviadoComSucesso. An id with no row in the sequence map gets sequence 1,
     * which is the first history entry. The current user comes from SecurityUtils.
     */
    private SisObraHabiteseHistorico criarHistorico(SisObraDocumentoEnvioResult result, Map<Long, Long> sequenciasPorId) {
        var habitese = result.sisObraHabitese();
        var status = result.enviadoComSucesso()
                ? StatusDocumentos.ENVIADO_COM_SUCESSO
                : StatusDocumentos.ENVIADO_COM_ERRO;
        return SisObraHabiteseHistorico.from(
                habitese,
                sequenciasPorId.getOrDefault(habitese.getId(), 1L),
                status,
                SecurityUtils.getUserAise(),
                result.xmlEnviado(),
                result.xmlEnviadoAssinado(),
                result.xmlRetorno(),
                result.erroInterno()
        );
    }

    private SisObraHabitese montarEntidade(SisObraHabiteseDTO habitese) {
        if (habitese.getIdSisObraHabitese() != null && habitese.getIdSisObraHabitese() > 0) {
            return sisObraHabiteseRepository.findOne(habitese.getIdSisObraHabitese());
        }
        return new SisObraHabitese();
    }

    /**
     * Overwrites the entity's fields from the DTO and the resolved alvará. Unit is always M2 with
     * value 0, and the SisObra key is rewritten with the same format the stub used.
     */
    private void completarEntidade(SisObraHabitese habiteseToSave,
                                    SisObraHabiteseDTO habitese,
                                    SisObraHabiteseDadosAlvaraDTO dadosAlvara,
                                    Boolean buscaDadosDocumento,
                                    List<DocumentoCertidaoItemDTO> items) {
        habiteseToSave.setNumeroHabitese(String.valueOf(habitese.getDocumento()));
        habiteseToSave.setDataHabitese(habitese.getDataEmissao());
        habiteseToSave.setDataInicioObra(habitese.getDataInicio());
        habiteseToSave.setDataFinalObra(habitese.getDataEncerramento());
        // With document data, the habite-se area is the sum of item areas; otherwise it comes from
        // the DTO's own area fields. Both are compared against the alvará area.
        if (Boolean.TRUE.equals(buscaDadosDocumento)) {
            habiteseToSave.setTipoHabitese(getTipoHabitese(items, dadosAlvara).getId());
        } else {
            habiteseToSave.setTipoHabitese(getTipoHabitese(habitese, dadosAlvara).getId());
        }
        habiteseToSave.setUnidadeMedida(UnidadeMedida.M2.getId());
        habiteseToSave.setValorUnidadeMedida(0.0);
        habiteseToSave.setIdAlvara(dadosAlvara.getIdAlvara());
        habiteseToSave.setDataAlvara(habitese.getDataAlvaraHabitese());
        habiteseToSave.setNumeroAlvaraDoc(habitese.getNroAlvaraHabitese());
        habiteseToSave.setTipoDocumento(habitese.getTipoDocumento());
        habiteseToSave.setIdSisobraHabitese(SisObraServiceUtils.montarChaveSisObra(
                habitese.getExercicioDocumento(), habitese.getTipoDocumento(), habitese.getDocumento()));
    }

    /**
     * Document data builds areas from items; otherwise areas are copied from the alvará areas of
     * the DTO's project. Both use the entity id, which is null for an entity not yet saved.
     */
    private List<SisObraHabiteseArea> montarAreas(SisObraHabitese entidade,
                                                   SisObraHabiteseDTO habitese,
                                                   List<DocumentoCertidaoItemDTO> items,
                                                   Boolean buscaDadosDocumento,
                                                   Long entidadePrincipal) {
        return Boolean.TRUE.equals(buscaDadosDocumento)
                ? montarAreasByDocumento(entidade.getId(), items)
                : montarAreasByProjeto(entidade.getId(), entidadePrincipal, habitese.getExercicioProjeto(), habitese.getProjeto());
    }

    /**
     * An empty or null item list is a validation error. Sequences start at 1 and rise by one per
     * item, so three items give 1, 2 and 3.
     */
    private List<SisObraHabiteseArea> montarAreasByDocumento(Long idHabitese,
                                                              List<DocumentoCertidaoItemDTO> items) {
        if (Objects.isNull(items) || items.isEmpty()) {
            throw new EloValidationException(String.format("O habite-se %d não possui itens cadastrados.",
                    idHabitese));
        }
        var areas = new ArrayList<SisObraHabiteseArea>();
        long sequencia = 0;
        for (var item : items) {
            areas.add(montarAreaDeSegmento(idHabitese, ++sequencia, item));
        }
        return areas;
    }

    /**
     * All three lookups are checked before anything is built, so one bad item aborts the whole
     * habite-se. Category is always OBRA_NOVA and unit quantity zero; area uses getAreaTotal, with
     * partial areas preferred.
     */
    private SisObraHabiteseArea montarAreaDeSegmento(Long idHabitese,
                                                      long sequencia,
                                                      DocumentoCertidaoItemDTO item) {
        var tipoSegmento = exigirTipoSegmento(item, idHabitese);
        var utilizacao = exigirUtilizacao(item, idHabitese);
        var tipoObra = exigirTipoObra(item, idHabitese);

        var area = new SisObraHabiteseArea();
        area.setIdHabitese(idHabitese);
        area.setSequencia(sequencia);
        area.setTipo(tipoSegmento.getTipoAreaSisObra());
        // Only complementary areas get a complementary type and separate covered and uncovered
        // values; other types leave those fields unset.
        if (TipoArea.COMPLEMENTAR.getFlagDescricao().equals(area.getTipo())) {
            area.setTipoArea(AlvaraAreaComplementarTipo.fromValue(tipoSegmento.getIdTipoAreaSisObra()).getId());
            area.setAreaDescoberta(sisObraServiceUtils.getAreaDescoberta(item));
            area.setAreaCoberta(sisObraServiceUtils.getAreaCoberta(item));
        }
        area.setCategoria(AlvaraAreaCategoria.OBRA_NOVA.getId());
        area.setDestinacao(sisObraServiceUtils.getDestinacao(tipoSegmento, utilizacao));
        area.setTipoObra(tipoObra);
        area.setArea(getAreaTotal(item));
        area.setQtdTotalUnidade(BigDecimal.ZERO);
        return area;
    }

    /**
     * Throws when the item has no segment type id, or when that id matches no record.
     */
    private TipoSegmento exigirTipoSegmento(DocumentoCertidaoItemDTO item, Long idHabitese) {
        if (item.getIdTipoSegmento() == null) {
            throw new EloValidationException(String.format("Tipo de Segmento não informado em um dos itens do habite-se %d.",
                    idHabitese));
        }
        var tipoSegmento = tipoSegmentoService.findOne(item.getIdTipoSegmento());
        if (tipoSegmento == null) {
            throw new EloValidationException(String.format("Tipo de Segmento com id %d não encontrado para o habite-se %d.",
                    item.getIdTipoSegmento(), idHabitese));
        }
        return tipoSegmento;
    }

    /**
     * Throws when the item has no utilização id, or when that id matches no record.
     */
    private Utilizacao exigirUtilizacao(DocumentoCertidaoItemDTO item, Long idHabitese) {
        if (item.getIdUtilizacao() == null) {
            throw new EloValidationException(String.format("Utilização não informada em um dos itens do habite-se %d.",
                    idHabitese));
        }
        var utilizacao = utilizacaoService.findOne(item.getIdUtilizacao());
        if (utilizacao == null) {
            throw new EloValidationException(String.format("Utilização com id %d não encontrada para o habite-se %d.",
                    item.getIdUtilizacao(), idHabitese));
        }
        return utilizacao;
    }

    /**
     * Throws when the item has no construction type id, or when sisObraServiceUtils maps it to no
     * obra type.
     */
    private Long exigirTipoObra(DocumentoCertidaoItemDTO item, Long idHabitese) {
        if (item.getIdTipoConstrucao() == null) {
            throw new EloValidationException(String.format("Construção não informada em um dos itens do habite-se %d.",
                    idHabitese));
        }
        var tipoObra = sisObraServiceUtils.getTipoObra(item.getIdTipoConstrucao());
        if (tipoObra == null) {
            throw new EloValidationException(String.format("Construção com id %d não encontrada para o habite-se %d.",
                    item.getIdTipoConstrucao(), idHabitese));
        }
        return tipoObra;
    }

    /**
     * Unlike the document path, an empty project result is not an error here; it returns an empty
     * list and the habite-se is sent with no areas.
     */
    private List<SisObraHabiteseArea> montarAreasByProjeto(Long idHabitese,
                                                            Long entidade,
                                                            Long exercicio,
                                                            Long projeto) {
        var alvaraAreas = sisObraAlvaraAreaRepositoryImpl.getAreaAlvaraByProjeto(entidade, exercicio, projeto);
        var areas = new ArrayList<SisObraHabiteseArea>();
        long sequencia = 0;
        for (var alvaraArea : alvaraAreas) {
            areas.add(montarAreaDeProjeto(idHabitese, ++sequencia, alvaraArea));
        }
        return areas;
    }

    /**
     * Copies category, destination and obra type as stored. Area and unit quantity fall back to
     * zero when null, and covered and uncovered values are set only for complementary areas.
     */
    private SisObraHabiteseArea montarAreaDeProjeto(Long idHabitese,
                                                     long sequencia,
                                                     SisObraAlvaraAreaDTO alvaraArea) {
        var area = new SisObraHabiteseArea();
        area.setIdHabitese(idHabitese);
        area.setSequencia(sequencia);
        area.setTipo(alvaraArea.getTipoAreaSisObra());
        if (TipoArea.COMPLEMENTAR.getFlagDescricao().equals(area.getTipo())) {
            area.setTipoArea(AlvaraAreaComplementarTipo.fromValue(alvaraArea.getIdTipoAreaSisObra()).getId());
            area.setAreaDescoberta(BigDecimal.valueOf(alvaraArea.getAreaDescoberta().doubleValue()));
            area.setAreaCoberta(BigDecimal.valueOf(alvaraArea.getAreaCoberta().doubleValue()));
        }
        area.setCategoria(alvaraArea.getCategoria());
        area.setDestinacao(alvaraArea.getDestinacao());
        area.setTipoObra(alvaraArea.getTipoObra());
        area.setArea(Optional.ofNullable(alvaraArea.getArea())
                .map(BigDecimal::valueOf)
                .orElse(BigDecimal.ZERO));
        area.setQtdTotalUnidade(Optional.ofNullable(alvaraArea.getQtdeTotalUnidade())
                .map(BigDecimal::valueOf)
                .orElse(BigDecimal.ZERO));
        return area;
    }

    /**
     * Loads the habite-se document and returns its items, which feed the areas, the habite-se type
     * and any rebuilt alvará data.
     */
    private List<DocumentoCertidaoItemDTO> getItensDocumento(Long entidade, Long exercicio, Long tipoDocumento, Long documento) {
        var doc = documentoService.getDocumento(entidade, exercicio, tipoDocumento, documento);
        return documentoService.getDTODocumentoCertidaoItens(doc);
    }

    /**
     * When the number and date query returns rows, ids, date and owners come from the first row,
     * and the area is the sum over all rows: rows of 100.50 and 49.50 give 150.00. With no rows,
     * the number must not be blank and is parsed as a long to look up the alvará document.
     */
    private SisObraHabiteseDadosAlvaraDTO getDadosAlvaraHabitese(
            String numeroAlvara,
            LocalDate dataAlvara,
            Long tipoDocumentoAlvara,
            Long exercicioAlvara,
            Boolean enviaSomenteNumeroDocumento,
            Long entidadePrincipal) {
        var dadosAlvara = sisObraHabiteseRepository.findDadosAlvara(numeroAlvara, dataAlvara);
        if (dadosAlvara == null || dadosAlvara.isEmpty()) {
            if (StringUtils.isBlank(numeroAlvara)) {
                throw new EloValidationException("Número do Alvará não informado.");
            }
            return getDadosAlvaraHabiteseByDocumento(entidadePrincipal,
                    exercicioAlvara,
                    tipoDocumentoAlvara,
                    Long.parseLong(numeroAlvara),
                    enviaSomenteNumeroDocumento);
        } else {
            var dto = new SisObraHabiteseDadosAlvaraDTO();
            dto.setIdAlvara(dadosAlvara.getFirst().getIdAlvara());
            dto.setDataAlvara(dadosAlvara.getFirst().getDataAlvara());
            dto.setIdSisObraAlvara(dadosAlvara.getFirst().getIdSisObraAlvara());
            dto.setCnpjProprietarioObra(dadosAlvara.getFirst().getCnpjProprietarioObra());
            dto.setCpfProprietarioObra(dadosAlvara.getFirst().getCpfProprietarioObra());
            BigDecimal totalArea = dadosAlvara.stream()
                    .map(SisObraHabiteseDadosAlvaraDTO::getArea)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            dto.setArea(totalArea);
            return dto;
        }
    }

    /**
     * Returns null when the alvará document does not exist, which lets resolverDadosAlvara decide
     * between an error and rebuilding. No idAlvara is set on this path. The area is the sum of
     * getAreaTotal over the alvará's items.
     */
    private SisObraHabiteseDadosAlvaraDTO getDadosAlvaraHabiteseByDocumento(
            Long entidade, Long exercicio, Long tipoDocumento, Long documento, Boolean enviaSomenteNumeroDocumento) {
        Optional<Documento> alvara = documentoService.getDocumentoOrEmpty(entidade, exercicio, tipoDocumento, documento);
        if (alvara.isPresent()) {
            var documentoItens = documentoService.getDTODocumentoCertidaoItens(alvara.get());
            var dto = new SisObraHabiteseDadosAlvaraDTO();
            dto.setDataAlvara(String.valueOf(alvara.get().getDataEmissao()));
            dto.setIdSisObraAlvara(getIdSisObraAlvara(
                    alvara.get().getDocumento(), alvara.get().getExercicio(), enviaSomenteNumeroDocumento));

            preencherProprietarioAlvaraQuandoNulo(dto, alvara.get().getCnpjCpf());
            BigDecimal areaAlvara = documentoItens.stream()
                    .map(this::getAreaTotal)
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            dto.setArea(areaAlvara);
            return dto;
        }
        return null;
    }

    /**
     * With the flag TRUE only the number is used, so document 45 gives "45"; otherwise the number
     * and exercício are joined, so document 45, exercício 19 gives "45/19".
     */
    String getIdSisObraAlvara(Long documento, Long exercicio, Boolean enviaSomenteNumeroDocumento) {
        if (Boolean.TRUE.equals(enviaSomenteNumeroDocumento)) {
            return String.valueOf(documento);
        }
        return String.format("%s/%s", documento, exercicio);
    }

    /**
     * Rebuilds the alvará data from the habite-se's own fields. The SisObra alvará id always uses
     * the "number/year" form, whatever enviaSomenteNumeroDocumento says, and the area is the sum
     * of the habite-se items.
     */
    private SisObraHabiteseDadosAlvaraDTO buildDadosAlvaraByHabitese(SisObraHabiteseDTO habitese, List<DocumentoCertidaoItemDTO> items) {
        var dto = new SisObraHabiteseDadosAlvaraDTO();
        dto.setDataAlvara(String.valueOf(habitese.getDataAlvaraHabitese()));
        dto.setIdSisObraAlvara(String.format("%s/%s",
                habitese.getNroAlvaraHabitese(),
                habitese.getAnoAlvaraHabitese()));

        dto.setCnpjProprietarioObra(habitese.getCnpjProprietarioObra());
        dto.setCpfProprietarioObra(habitese.getCpfProprietarioObra());
        BigDecimal areaHabitese = items.stream()
                .map(this::getAreaTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        dto.setArea(areaHabitese);
        return dto;
    }

    /**
     * Does nothing if either owner field is already filled or the habite-se document is blank. An
     * 11-character value fills the CPF and a 14-character value the CNPJ; other lengths are
     * ignored.
     */
    private void preencherProprietarioAlvaraQuandoNulo(SisObraHabiteseDadosAlvaraDTO dadosAlvara,
                                                        String cnpjCpfDocumentoHabitese) {
        if (!alvaraSemProprietario(dadosAlvara) || StringUtils.isBlank(cnpjCpfDocumentoHabitese)) {
            return;
        }
        if (cnpjCpfDocumentoHabitese.length() == CPF_LENGTH) {
            dadosAlvara.setCpfProprietarioObra(cnpjCpfDocumentoHabitese);
        } else if (cnpjCpfDocumentoHabitese.length() == CNPJ_LENGTH) {
            dadosAlvara.setCnpjProprietarioObra(cnpjCpfDocumentoHabitese);
        }
    }

    private boolean alvaraSemProprietario(SisObraHabiteseDadosAlvaraDTO dadosAlvara) {
        return StringUtils.isBlank(dadosAlvara.getCpfProprietarioObra())
                && StringUtils.isBlank(dadosAlvara.getCnpjProprietarioObra());
    }

    /**
     * Sums the item areas and returns PARCIAL only when that sum is below the alvará area: items
     * of 80 against an alvará of 120 give PARCIAL, while 120 or more gives TOTAL. Null alvará data
     * always gives TOTAL.
     */
    TipoHabitese getTipoHabitese(List<DocumentoCertidaoItemDTO> items,
                                 SisObraHabiteseDadosAlvaraDTO areaAlvara) {
        BigDecimal areaHabitese = items.stream()
                .map(this::getAreaTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        if (areaAlvara != null && areaHabitese.compareTo(areaAlvara.getArea()) < 0) {
            return TipoHabitese.PARCIAL;
        }
        return TipoHabitese.TOTAL;
    }

    /**
     * Uses the DTO's total area when it is above zero, otherwise its plain area, then compares
     * with the alvará the same way: a total of 0 and an area of 50 against 60 gives PARCIAL.
     */
    TipoHabitese getTipoHabitese(SisObraHabiteseDTO habitese,
                                 SisObraHabiteseDadosAlvaraDTO areaAlvara) {
        BigDecimal areaHabitese = habitese.getAreaTotal().compareTo(BigDecimal.ZERO) > 0
                ? habitese.getAreaTotal()
                : habitese.getArea();
        if (areaAlvara != null && areaHabitese.compareTo(areaAlvara.getArea()) < 0) {
            return TipoHabitese.PARCIAL;
        }
        return TipoHabitese.TOTAL;
    }

    /**
     * Partial areas win whenever their sum is positive. Covered partial 30 plus uncovered partial
     * 10 gives 40 even if full areas are 100 and 20; with no partials it gives 120. Null values
     * count as zero.
     */
    private BigDecimal getAreaTotal(DocumentoCertidaoItemDTO item) {
        BigDecimal somaAreasParciais = Optional.ofNullable(item.getAreaCobertaParcial()).orElse(BigDecimal.ZERO)
                .add(Optional.ofNullable(item.getAreaDescobertaParcial()).orElse(BigDecimal.ZERO));

        BigDecimal somaAreasTotais = Optional.ofNullable(item.getAreaCoberta()).orElse(BigDecimal.ZERO)
                .add(Optional.ofNullable(item.getAreaDescoberta()).orElse(BigDecimal.ZERO));

        if (somaAreasParciais.compareTo(BigDecimal.ZERO) > 0) {
            return somaAreasParciais;
        }
        return somaAreasTotais;
    }

}
