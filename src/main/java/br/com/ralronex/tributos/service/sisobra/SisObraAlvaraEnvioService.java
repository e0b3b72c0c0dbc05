/*
 * Registers construction permits (alvarás) with SisObra and records the outcome of each
 * submission. garantirAlvaras first gives every incoming DTO a database id, inserting PROCESSANDO
 * placeholder rows for those that lack one. prepararEnvio then does the work for one DTO: it fills
 * the entity from the DTO, builds its area rows from either document segments or project areas,
 * renders the XML, signs it and sends it. Any failure becomes an ERRO result instead of an
 * exception. persistirAlvarasParaEnvio writes a batch of these results: alvará rows first, so that
 * new ones get ids, then a replacement set of area rows, then one history row per result.
 * enviarIndividual runs prepare and persist for a single DTO inside one transaction.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.Utilizacao;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvara;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvaraArea;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvaraHistorico;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraAreaDTO;
import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraDTO;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaCategoria;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaComplementarTipo;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;
import br.com.ralronex.tributos.enums.sisobra.StatusDocumentos;
import br.com.ralronex.tributos.enums.sisobra.TipoAlvara;
import br.com.ralronex.tributos.enums.sisobra.TipoArea;
import br.com.ralronex.tributos.enums.sisobra.UnidadeMedida;
import br.com.ralronex.tributos.record.ResultadoOperacao;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraAreaRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraAreaRepositoryImpl;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraHistoricoRepository;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TipoSegmentoService;
import br.com.ralronex.tributos.service.UtilizacaoService;
import br.com.ralronex.tributos.util.sisobra.SisObraAlvaraXmlBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Holds no state of its own between calls; every method works only on its arguments, the injected
 * collaborators and the repositories.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class SisObraAlvaraEnvioService {

    /**
     * Supplies XML signing, sending, protocol extraction, error-message resolution and the
     * conversions of segment values into area and destination codes.
     */
    private final SisObraServiceUtils sisObraServiceUtils;
    private final ContextService contextService;
    private final ParametroGeralService parametroGeralService;
    private final SisObraAlvaraRepository sisObraAlvaraRepository;
    private final SisObraAlvaraAreaRepository sisObraAlvaraAreaRepository;
    /**
     * Both the repository interface and its implementation class are injected: the implementation
     * provides the project-area query used by montarAreasByProjeto, while the interface deletes
     * and saves area rows.
     */
    private final SisObraAlvaraAreaRepositoryImpl sisObraAlvaraAreaRepositoryImpl;
    private final SisObraAlvaraHistoricoRepository sisObraAlvaraHistoricoRepository;
    private final DocumentoService documentoService;
    private final TipoSegmentoService tipoSegmentoService;
    private final UtilizacaoService utilizacaoService;

    /**
     * The natural key built from exercise, document type and document number is also what gets
     * stored in idSisobraAlvara, so it is the link between incoming DTOs and rows already in the
     * table.
     */
    private String chaveDe(SisObraAlvaraDTO dto) {
        return SisObraServiceUtils.montarChaveSisObra(dto.getExercicioDocumento(), dto.getTipoDocumento(), dto.getDocumento());
    }

    //-----------------------------------------------------------------------------------------------------------
    // garantirAlvaras
    //-----------------------------------------------------------------------------------------------------------

    @Transactional
    public SisObraServiceUtils.DocumentosGarantidos garantirAlvaras(List<SisObraAlvaraDTO> documentos) {
        // DTOs without a positive id are the only ones that may need a placeholder row; the rest
        // already point at a saved alvará.
        List<SisObraAlvaraDTO> primeiraVia = documentos.stream()
            .filter(dto -> !possuiEntidadeSisObra(dto))
            .toList();

        SisObraServiceUtils.ResultadoPrimeiroEnvio resultadoAlvarasPrimeiroEnvio = garantirAlvarasParaPrimeiroEnvio(primeiraVia);
        // Ids come back in the same order as the input list. A DTO with an id keeps it, and any
        // other DTO is resolved through its key, so two DTOs with the same key share one id.
        // Example: [A(id 7), B(no id), B'(no id, same key)] gives [7, x, x].
        List<Long> ids = documentos.stream()
            .map(dto -> possuiEntidadeSisObra(dto) ? dto.getIdSisObraAlvara() : resultadoAlvarasPrimeiroEnvio.idsPorChave().get(chaveDe(dto)))
            .toList();
        // The count passed along is the number of rows actually inserted, which can be lower than
        // the number of DTOs without an id.
        return new SisObraServiceUtils.DocumentosGarantidos(ids, resultadoAlvarasPrimeiroEnvio.novos());
    }

    /**
     * Looks up existing rows by key in one query and inserts placeholders only for keys not found,
     * returning a key-to-id map that covers both.
     */
    private SisObraServiceUtils.ResultadoPrimeiroEnvio garantirAlvarasParaPrimeiroEnvio(List<SisObraAlvaraDTO> alvaras) {
        // Returns early on an empty list, which also avoids running a query with an empty IN list.
        if (alvaras.isEmpty()) {
            return new SisObraServiceUtils.ResultadoPrimeiroEnvio(new HashMap<>(), 0);
        }

        List<String> chaves = alvaras.stream().map(this::chaveDe).toList();
        // The merge function keeps the first id if two stored rows carry the same key.
        // HashMap::new makes the map mutable, which the put calls further down depend on.
        Map<String, Long> idsPorChave = sisObraAlvaraRepository.findByIdSisobraAlvaraIn(chaves)
            .stream()
            .collect(Collectors.toMap(
                SisObraAlvara::getIdSisobraAlvara,
                SisObraAlvara::getId,
                (primeiro, duplicado) -> primeiro,
                HashMap::new));

        // Drops keys that already exist, then keeps one DTO per remaining key (the first one) so
        // that duplicates in the input do not insert two rows.
        var alvarasNovos = alvaras.stream()
            .filter(alvara -> !idsPorChave.containsKey(chaveDe(alvara)))
            .collect(Collectors.toMap(
                this::chaveDe,
                this::criarStubProcessando,
                (primeira, duplicada) -> primeira))
            .values();

        // Ids are read from the entities that saveAll returns, because new rows have no id until
        // they are saved; each one is then added to the same map as the existing rows.
        sisObraAlvaraRepository.saveAll(alvarasNovos)
            .forEach(nova -> idsPorChave.put(nova.getIdSisobraAlvara(), nova.getId()));

        return new SisObraServiceUtils.ResultadoPrimeiroEnvio(idsPorChave, alvarasNovos.size());
    }

    /**
     * An id that is null, zero or negative counts as not yet persisted.
     */
    private boolean possuiEntidadeSisObra(SisObraAlvaraDTO dto) {
        return dto.getIdSisObraAlvara() != null && dto.getIdSisObraAlvara() > 0;
    }

    /**
     * Creates a placeholder row that holds only the key fields and the PROCESSANDO status. When
     * prepararEnvio later runs for this DTO with the returned id, montarEntidade loads this row
     * and fills in the rest of it.
     */
    private SisObraAlvara criarStubProcessando(SisObraAlvaraDTO dto) {
        SisObraAlvara stub = new SisObraAlvara();
        stub.setNumeroAlvara(String.valueOf(dto.getDocumento()));
        stub.setDataAlvara(dto.getDataEmissao());
        stub.setTipoDocumento(dto.getTipoDocumento());
        stub.setIdSisobraAlvara(chaveDe(dto));
        stub.setSituacaoEnvio(SituacaoEnvioSisobra.PROCESSANDO);
        return stub;
    }

    //-----------------------------------------------------------------------------------------------------------
    // prepararEnvio
    //-----------------------------------------------------------------------------------------------------------

    public SisObraDocumentoEnvioResult prepararEnvio(SisObraAlvaraDTO alvara, TipoAlvara tipoAlvara, Certificado certificado) {
        // These are declared outside the try so that the catch can report whatever XML was
        // produced before the failure; an empty string means that step never ran.
        String xmlToSave = "";
        String xmlToSaveAssinado = "";
        SisObraAlvara sisObraAlvara = null;

        try {
            // The order matters. The areas need the entity, since they copy its id, which is null
            // for a new one. The XML needs both the entity and the areas. Signing targets the
            // "infAlvara" element under "Alvara", and only the signed XML is sent.
            sisObraAlvara = montarEntidade(alvara, tipoAlvara);
            List<SisObraAlvaraArea> areas = montarAreas(sisObraAlvara, alvara);
            xmlToSave = SisObraAlvaraXmlBuilder.buildXmlAlvara(sisObraAlvara, areas);
            xmlToSaveAssinado = sisObraServiceUtils.getXmlAssinado(xmlToSave, "infAlvara", "Alvara", certificado);
            // The send result supplies the XML returned by the service, the resulting situation
            // and any internal error message.
            SisObraServiceUtils.ResultadoEnvioXml envio = sisObraServiceUtils.enviar(xmlToSaveAssinado, certificado);

            return new SisObraDocumentoEnvioResult(
                alvara.getIdSisObraAlvara(), sisObraAlvara, null, areas, null,
                xmlToSave, xmlToSaveAssinado, envio.xmlRetorno(), envio.situacao(), envio.erroInterno());
        } catch (Exception e) {
            // Every exception ends up here, including the validation errors raised while building
            // areas, so the caller always gets a result it can persist.
            log.error("Falha ao preparar envio do alvará id={}", alvara.getIdSisObraAlvara(), e);
            // Prefers the entity that was already built. If montarEntidade itself failed, the row
            // is reloaded by id so the error can be recorded on it; for a DTO without an id this
            // stays null, and persistence then skips the result.
            SisObraAlvara entidadeErro = sisObraAlvara != null
                ? sisObraAlvara
                : carregarParaErro(alvara.getIdSisObraAlvara());
            // Because the area list is empty, persistirAreas will delete any stored areas of this
            // alvará and insert none.
            return new SisObraDocumentoEnvioResult(
                alvara.getIdSisObraAlvara(), entidadeErro, null, List.of(), null,
                xmlToSave, xmlToSaveAssinado, "",
                SituacaoEnvioSisobra.ERRO, sisObraServiceUtils.resolverMensagemErroInterno(e));
        }
    }

    /**
     * Returns null when there is no usable id or when the load fails. The load exception is only
     * logged, so the failure that is reported stays the original one.
     */
    private SisObraAlvara carregarParaErro(Long idSisObraAlvara) {
        if (idSisObraAlvara == null || idSisObraAlvara <= 0) {
            return null;
        }
        try {
            return sisObraAlvaraRepository.findOne(idSisObraAlvara);
        } catch (Exception e) {
            log.warn("Não foi possível carregar alvará id={} para registrar erro de envio", idSisObraAlvara, e);
            return null;
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // enviarIndividual
    //-----------------------------------------------------------------------------------------------------------

    @Transactional
    public ResultadoOperacao enviarIndividual(SisObraAlvaraDTO dto, TipoAlvara tipoAlvara, Certificado certificado) {
        // Preparation and persistence share the transaction of this method; the operation result
        // mirrors whether the send succeeded and carries the internal error otherwise.
        SisObraDocumentoEnvioResult result = prepararEnvio(dto, tipoAlvara, certificado);
        persistirAlvarasParaEnvio(List.of(result));
        return result.enviadoComSucesso()
            ? ResultadoOperacao.comSucesso()
            : ResultadoOperacao.comErro(result.erroInterno());
    }

    //-----------------------------------------------------------------------------------------------------------
    // persistirAlvarasParaEnvio
    //-----------------------------------------------------------------------------------------------------------

    public void persistirAlvarasParaEnvio(List<SisObraDocumentoEnvioResult> resultados) {
        // Nothing to write for an empty batch.
        if (resultados.isEmpty()) {
            return;
        }

        // Alvarás are saved first so that new ones have ids before areas and histories refer to
        // them.
        List<SisObraAlvara> alvaras = atualizarAlvaras(resultados);
        List<Long> idsAlvaras = obterIds(alvaras);
        // If no result carried a saved entity, there is nothing to attach areas or histories to.
        if (idsAlvaras.isEmpty()) {
            return;
        }

        // Only results whose entity has an id go on, because both persistirAreas and
        // criarHistorico dereference the entity and its id.
        List<SisObraDocumentoEnvioResult> persistidos = resultados.stream()
            .filter(r -> r.sisObraAlvara() != null && r.sisObraAlvara().getId() != null)
            .toList();

        persistirAreas(persistidos, idsAlvaras);
        persistirHistoricos(persistidos, idsAlvaras);
    }

    /**
     * Copies the three XMLs and the situation onto each entity, skipping results that have no
     * entity, then saves them all in one call.
     */
    private List<SisObraAlvara> atualizarAlvaras(List<SisObraDocumentoEnvioResult> resultados) {
        List<SisObraAlvara> alvaras = new ArrayList<>();
        for (SisObraDocumentoEnvioResult result : resultados) {
            SisObraAlvara alvara = result.sisObraAlvara();
            if (alvara == null) {
                continue;
            }
            // XMLs are stored as bytes; in the error case the returned XML is an empty string.
            alvara.setXmlEnviado(SisObraServiceUtils.toBytes(result.xmlEnviado()));
            alvara.setXmlEnviadoAssinado(SisObraServiceUtils.toBytes(result.xmlEnviadoAssinado()));
            alvara.setXmlRetorno(SisObraServiceUtils.toBytes(result.xmlRetorno()));
            alvara.setSituacaoEnvio(result.situacao());
            if (result.enviadoComSucesso()) {
                // the Receita's protocol, which a later situation change (cancelamento) of the document names
                alvara.setNumeroProtocolo(sisObraServiceUtils.getNumeroProtocolo(result.xmlRetorno()));
            }
            alvaras.add(alvara);
        }
        sisObraAlvaraRepository.saveAll(alvaras);
        return alvaras;
    }

    /**
     * Reads ids from the same entity objects passed to saveAll and leaves out any that are still
     * null.
     */
    private List<Long> obterIds(List<SisObraAlvara> alvaras) {
        return alvaras.stream()
            .map(SisObraAlvara::getId)
            .filter(Objects::nonNull)
            .toList();
    }

    /**
     * Replaces the area rows of every alvará in the batch. Example: alvará 10 stored 3 areas and
     * its new result has 2, so afterwards exactly those 2 rows remain.
     */
    private void persistirAreas(List<SisObraDocumentoEnvioResult> resultados, List<Long> idsAlvaras) {
        List<SisObraAlvaraArea> areas = resultados.stream()
            .flatMap(r -> {
                // Areas built before the alvará had an id are linked to the saved id here.
                r.areasAlvara().forEach(area -> area.setIdAlvara(r.sisObraAlvara().getId()));
                return r.areasAlvara().stream();
            })
            .toList();
        // The delete runs even when the new list is empty, so a result with no areas clears the
        // stored ones.
        sisObraAlvaraAreaRepository.deleteByIdAlvaraIn(idsAlvaras);
        if (!areas.isEmpty()) {
            sisObraAlvaraAreaRepository.saveAll(areas);
        }
    }

    private void persistirHistoricos(List<SisObraDocumentoEnvioResult> resultados, List<Long> idsAlvaras) {
        // Fetches the next history sequence number for every alvará of the batch in a single
        // query.
        Map<Long, Long> sequenciasPorId = obterSequencias(idsAlvaras);
        List<SisObraAlvaraHistorico> historicos = resultados.stream()
            .map(r -> criarHistorico(r, sequenciasPorId))
            .toList();
        sisObraAlvaraHistoricoRepository.saveAll(historicos);
    }

    /**
     * Each row is [idAlvara, nextSequence] read as Number, which accepts whatever numeric type the
     * query yields. Each id must appear only once, or toMap throws IllegalStateException.
     */
    private Map<Long, Long> obterSequencias(List<Long> idsAlvaras) {
        return sisObraAlvaraHistoricoRepository.findProximasSequenciasByIdAlvaraIn(idsAlvaras)
            .stream()
            .collect(Collectors.toMap(row -> ((Number) row[0]).longValue(), row -> ((Number) row[1]).longValue()));
    }

    /**
     * An alvará with no entry in the map (no earlier history row) starts at sequence 1. The user
     * comes from SecurityUtils, and the status is reduced to sent with success or sent with error.
     */
    private SisObraAlvaraHistorico criarHistorico(SisObraDocumentoEnvioResult result, Map<Long, Long> sequenciasPorId) {
        SisObraAlvara alvara = result.sisObraAlvara();
        StatusDocumentos status = result.enviadoComSucesso()
            ? StatusDocumentos.ENVIADO_COM_SUCESSO
            : StatusDocumentos.ENVIADO_COM_ERRO;
        return SisObraAlvaraHistorico.from(alvara,
            sequenciasPorId.getOrDefault(alvara.getId(), 1L),
            status,
            SecurityUtils.getUserAise(),
            result.xmlEnviado(),
            result.xmlEnviadoAssinado(),
            result.xmlRetorno(),
            result.erroInterno());
    }

    //-----------------------------------------------------------------------------------------------------------
    // montarEntidade — monta a SisObraAlvara a partir do DTO (carrega do banco se id já existe)
    //-----------------------------------------------------------------------------------------------------------

    private SisObraAlvara montarEntidade(SisObraAlvaraDTO alvara, TipoAlvara tipoAlvara) {
        // An existing id loads the stored row, for example a placeholder from garantirAlvaras, so
        // the update keeps its id and its protocol fields; otherwise a new, unsaved entity is
        // filled.
        SisObraAlvara alvaraToSave;
        if (alvara.getIdSisObraAlvara() != null && alvara.getIdSisObraAlvara() > 0) {
            alvaraToSave = sisObraAlvaraRepository.findOne(alvara.getIdSisObraAlvara());
        } else {
            alvaraToSave = new SisObraAlvara();
        }

        alvaraToSave.setNumeroAlvara(String.valueOf(alvara.getDocumento()));

        // Only INICIAL clears the previous protocol and sets the permit type. Other types leave
        // both as loaded, or unset on a new entity.
        if (TipoAlvara.INICIAL.equals(tipoAlvara)) {
            alvaraToSave.setNumeroProtocoloAnterior(null);
            alvaraToSave.setTipoAlvara(TipoAlvara.INICIAL.getId());
        }

        alvaraToSave.setNomeObra(alvara.getObraNome());
        alvaraToSave.setDataAlvara(alvara.getDataEmissao());
        alvaraToSave.setDataInicioObra(alvara.getDataInicio());
        alvaraToSave.setDataFinalObra(alvara.getDataEncerramento());
        alvaraToSave.setProprietarioImovel(alvara.getProprietarioImovel());
        alvaraToSave.setTipoVinculo(alvara.getTipoVinculo());
        alvaraToSave.setCnpjDonoObra(alvara.getCnpjDonoObra());
        alvaraToSave.setCpfDonoObra(alvara.getCpfDonoObra());
        alvaraToSave.setCnpjIncorporadorConcivil(alvara.getCnpjIncorporadora());
        alvaraToSave.setCpfIncorporadorConcivil(alvara.getCpfIncorporadora());
        alvaraToSave.setCnpjEmpresaConstrutora(alvara.getCnpjConstrutora());
        alvaraToSave.setObraCep(alvara.getObraCEP());
        alvaraToSave.setObraTipoLogradouro(alvara.getObraTipoLogradouro());
        alvaraToSave.setObraLogradouro(alvara.getObraLogradouro());
        alvaraToSave.setObraNumero(alvara.getObraNumero());
        alvaraToSave.setObraComplemento(alvara.getObraComplemento());
        alvaraToSave.setObraBairro(alvara.getObraBairro());
        // The unit of measure is always square meters, whatever the DTO holds.
        alvaraToSave.setUnidadeMedida(UnidadeMedida.M2.getId());
        alvaraToSave.setCpfProprietarioObra(alvara.getCpfProprietarioObra());
        alvaraToSave.setCnpjProprietarioObra(alvara.getCnpjProprietarioObra());
        alvaraToSave.setNumeroProcesso(alvara.getNumeroProcesso());
        alvaraToSave.setRespTecnicoNomeEngenheiro(alvara.getNomeEngenheiroRespExec());
        alvaraToSave.setRespTecnicoNumeroArt(alvara.getArtEngenheiro());
        alvaraToSave.setRespTecnicoNomeArquiteto(alvara.getNomeArquitetoRespExec());
        alvaraToSave.setRespTecnicoNumeroRrt(alvara.getRrtArquiteto());
        alvaraToSave.setRespProjNomeEngenheiro(alvara.getNomeEngenheiroRespProj());
        alvaraToSave.setRespProjNumeroArt(alvara.getArtEngenheiro());
        alvaraToSave.setRespProjNomeArquiteto(alvara.getNomeArquitetoRespProj());
        alvaraToSave.setRespProjNumeroRrt(alvara.getRrtArquiteto());
        alvaraToSave.setTipoDocumento(alvara.getTipoDocumento());
        // The same key as chaveDe, so the lookup in garantirAlvarasParaPrimeiroEnvio finds this
        // row on later calls.
        alvaraToSave.setIdSisobraAlvara(SisObraServiceUtils.montarChaveSisObra(alvara.getExercicioDocumento(), alvara.getTipoDocumento(), alvara.getDocumento()));
        alvaraToSave.setTipoRespExec(alvara.getTipoRespExec());
        alvaraToSave.setTipoRespProjeto(alvara.getTipoRespProjeto());
        alvaraToSave.setRespTecnicoNumeroTrt(alvara.getTrtTecnicoInd());
        alvaraToSave.setObservacao(alvara.getObservacao());
        alvaraToSave.setEspecificacao(alvara.getEspecificacao());
        alvaraToSave.setNroCarteiraRespProjeto(alvara.getNroCarteiraRespProjeto());
        alvaraToSave.setNroCarteiraRespTecnico(alvara.getNroCarteiraRespExec());

        return alvaraToSave;
    }

    //-----------------------------------------------------------------------------------------------------------
    // montarAreas — dispatcher para fluxo documento vs projeto
    //-----------------------------------------------------------------------------------------------------------

    private List<SisObraAlvaraArea> montarAreas(SisObraAlvara entidade, SisObraAlvaraDTO alvara) {
        // A boolean general parameter of the tax module picks the area source; true selects
        // document segments, and false or null selects project areas.
        Long entidadePrincipal = contextService.getEntidadePrincipal();
        boolean buscaPorDocumento = Boolean.TRUE.equals(
            parametroGeralService.getParamValueAsBoolean(
                ParametroGeralEnum.BUSCA_AREA_DOCUMENTO_SISOBRA,
                ModuloEnum.MODULO_TRIBUTARIO.getValue()));

        // The entity id passed on is null for a new alvará; the areas then receive the real id in
        // persistirAreas after the alvará is saved.
        return buscaPorDocumento
            ? montarAreasByDocumento(entidade.getId(), entidadePrincipal, alvara.getExercicioDocumento(), alvara.getTipoDocumento(), alvara.getDocumento())
            : montarAreasByProjeto(entidade.getId(), entidadePrincipal, alvara.getExercicioProjeto(), alvara.getProjeto());
    }

    //-----------------------------------------------------------------------------------------------------------
    // montarAreasByDocumento — fluxo para alvarás originados de documentos
    //-----------------------------------------------------------------------------------------------------------

    private List<SisObraAlvaraArea> montarAreasByDocumento(Long idAlvara, Long entidade, Long exercicio, Long tipoDocumento, Long documento) {
        // Loads the document by entity, exercise, type and number and turns each of its
        // certificate items into one area.
        Documento doc = documentoService.getDocumento(entidade, exercicio, tipoDocumento, documento);
        List<DocumentoCertidaoItemDTO> segmentos = documentoService.getDTODocumentoCertidaoItens(doc);
        // A document with no items stops the send with a validation error, which prepararEnvio
        // reports as ERRO.
        if (segmentos == null || segmentos.isEmpty()) {
            throw new EloValidationException(String.format("O documento %d/%d/%d não possui itens/segmentos cadastrados.", documento, tipoDocumento, exercicio));
        }

        List<SisObraAlvaraArea> areas = new ArrayList<>();
        // The pre-increment numbers the areas 1, 2, 3… in the order the segments come back.
        long sequencia = 0L;
        for (DocumentoCertidaoItemDTO segmento : segmentos) {
            areas.add(montarAreaDeSegmento(idAlvara, ++sequencia, segmento, documento, tipoDocumento, exercicio));
        }
        return areas;
    }

    private SisObraAlvaraArea montarAreaDeSegmento(Long idAlvara, long sequencia, DocumentoCertidaoItemDTO segmento,
                                                    Long documento, Long tipoDocumento, Long exercicio) {
        // Each lookup throws a validation error naming the document as number/type/exercise, so
        // one bad item fails the whole alvará.
        TipoSegmento tipoSegmento = exigirTipoSegmento(segmento, documento, tipoDocumento, exercicio);
        Utilizacao utilizacao = exigirUtilizacao(segmento, documento, tipoDocumento, exercicio);
        Long tipoObra = exigirTipoObra(segmento, documento, tipoDocumento, exercicio);

        SisObraAlvaraArea area = new SisObraAlvaraArea();
        area.setIdAlvara(idAlvara);
        area.setSequencia(sequencia);
        area.setTipo(tipoSegmento.getTipoAreaSisObra());
        // Only complementary areas get a subtype and the covered/uncovered split; for other types
        // those fields stay null.
        if (TipoArea.COMPLEMENTAR.getFlagDescricao().equals(area.getTipo())) {
            area.setTipoArea(AlvaraAreaComplementarTipo.fromValue(tipoSegmento.getIdTipoAreaSisObra()).getId());
            area.setAreaDescoberta(sisObraServiceUtils.getAreaDescoberta(segmento));
            area.setAreaCoberta(sisObraServiceUtils.getAreaCoberta(segmento));
        }
        // In the document flow the category is always OBRA_NOVA and the unit count zero; in the
        // project flow both come from the query.
        area.setCategoria(AlvaraAreaCategoria.OBRA_NOVA.getId());
        area.setDestinacao(sisObraServiceUtils.getDestinacao(tipoSegmento, utilizacao));
        area.setTipoObra(tipoObra);
        area.setArea(getAreaTotal(segmento));
        area.setQtdTotalUnidade(BigDecimal.ZERO);
        return area;
    }

    /**
     * Fails in two distinct ways: the segment has no construction-type id, or the id matches no
     * stored record.
     */
    private TipoSegmento exigirTipoSegmento(DocumentoCertidaoItemDTO segmento, Long documento, Long tipoDocumento, Long exercicio) {
        if (segmento.getIdTipoSegmento() == null) {
            throw new EloValidationException(String.format("Tipo de Construção não informado em um dos itens do documento %d/%d/%d.", documento, tipoDocumento, exercicio));
        }
        TipoSegmento tipoSegmento = tipoSegmentoService.findOne(segmento.getIdTipoSegmento());
        if (tipoSegmento == null) {
            throw new EloValidationException(String.format("Tipo de Construção com id %d não encontrado para o documento %d/%d/%d.", segmento.getIdTipoSegmento(), documento, tipoDocumento, exercicio));
        }
        return tipoSegmento;
    }

    /**
     * Follows the same two-step check as exigirTipoSegmento, applied to the use id.
     */
    private Utilizacao exigirUtilizacao(DocumentoCertidaoItemDTO segmento, Long documento, Long tipoDocumento, Long exercicio) {
        if (segmento.getIdUtilizacao() == null) {
            throw new EloValidationException(String.format("Utilização não informada em um dos itens do documento %d/%d/%d.", documento, tipoDocumento, exercicio));
        }
        Utilizacao utilizacao = utilizacaoService.findOne(segmento.getIdUtilizacao());
        if (utilizacao == null) {
            throw new EloValidationException(String.format("Utilização com id %d não encontrada para o documento %d/%d/%d.", segmento.getIdUtilizacao(), documento, tipoDocumento, exercicio));
        }
        return utilizacao;
    }

    /**
     * Converts the item's construction id into the SisObra work-type code; a null code is reported
     * as not found.
     */
    private Long exigirTipoObra(DocumentoCertidaoItemDTO segmento, Long documento, Long tipoDocumento, Long exercicio) {
        if (segmento.getIdTipoConstrucao() == null) {
            throw new EloValidationException(String.format("Construção não informada em um dos itens do documento %d/%d/%d.", documento, tipoDocumento, exercicio));
        }
        Long tipoObra = sisObraServiceUtils.getTipoObra(segmento.getIdTipoConstrucao());
        if (tipoObra == null) {
            throw new EloValidationException(String.format("Construção com id %d não encontrada para o documento %d/%d/%d.", segmento.getIdTipoConstrucao(), documento, tipoDocumento, exercicio));
        }
        return tipoObra;
    }

    //-----------------------------------------------------------------------------------------------------------
    // montarAreasByProjeto — fluxo para alvarás originados de projetos
    //-----------------------------------------------------------------------------------------------------------

    private List<SisObraAlvaraArea> montarAreasByProjeto(Long idAlvara, Long entidade, Long exercicio, Long projeto) {
        // In the project flow the query rows are mapped without validation, so an empty result
        // gives an alvará with no areas.
        List<SisObraAlvaraAreaDTO> alvaraAreas = sisObraAlvaraAreaRepositoryImpl.getAreaAlvaraByProjeto(entidade, exercicio, projeto);
        List<SisObraAlvaraArea> areas = new ArrayList<>();
        long sequencia = 0L;
        for (SisObraAlvaraAreaDTO alvaraArea : alvaraAreas) {
            areas.add(montarAreaDeProjeto(idAlvara, ++sequencia, alvaraArea));
        }
        return areas;
    }

    /**
     * Mirrors montarAreaDeSegmento, but every value comes from the project query row.
     */
    private SisObraAlvaraArea montarAreaDeProjeto(Long idAlvara, long sequencia, SisObraAlvaraAreaDTO alvaraArea) {
        SisObraAlvaraArea area = new SisObraAlvaraArea();
        area.setIdAlvara(idAlvara);
        area.setSequencia(sequencia);
        area.setTipo(alvaraArea.getTipoAreaSisObra());
        if (TipoArea.COMPLEMENTAR.getFlagDescricao().equals(area.getTipo())) {
            area.setTipoArea(AlvaraAreaComplementarTipo.fromValue(alvaraArea.getIdTipoAreaSisObra()).getId());
            // Values go through doubleValue before BigDecimal.valueOf, so they carry the double's
            // decimal form, for example 12.5 stays 12.5.
            area.setAreaDescoberta(BigDecimal.valueOf(alvaraArea.getAreaDescoberta().doubleValue()));
            area.setAreaCoberta(BigDecimal.valueOf(alvaraArea.getAreaCoberta().doubleValue()));
        }
        area.setCategoria(alvaraArea.getCategoria());
        area.setDestinacao(alvaraArea.getDestinacao());
        area.setTipoObra(alvaraArea.getTipoObra());
        // A null area or unit count becomes zero.
        area.setArea(Optional.ofNullable(alvaraArea.getArea()).map(BigDecimal::valueOf).orElse(BigDecimal.ZERO));
        area.setQtdTotalUnidade(Optional.ofNullable(alvaraArea.getQtdeTotalUnidade()).map(BigDecimal::valueOf).orElse(BigDecimal.ZERO));
        return area;
    }

    /**
     * Picks the first positive figure in a fixed order: covered plus uncovered, then the approved
     * pair, then the covered area still to finish. Nulls count as zero. Example: 80 + 20 gives
     * 100; with those null and 50 approved, the result is 50; with everything else null and 30 to
     * finish, it is 30.
     */
    private BigDecimal getAreaTotal(DocumentoCertidaoItemDTO item) {
        BigDecimal somaAreasTotais = Optional.ofNullable(item.getAreaCoberta()).orElse(BigDecimal.ZERO)
            .add(Optional.ofNullable(item.getAreaDescoberta()).orElse(BigDecimal.ZERO));
        BigDecimal somaAreasAprovadas = Optional.ofNullable(item.getAreaCobertaAprovada()).orElse(BigDecimal.ZERO)
            .add(Optional.ofNullable(item.getAreaDescobertaAprovada()).orElse(BigDecimal.ZERO));
        BigDecimal somaAreasAConcluir = Optional.ofNullable(item.getAreaCobertaAConcluir()).orElse(BigDecimal.ZERO);

        if (somaAreasTotais.compareTo(BigDecimal.ZERO) > 0) {
            return somaAreasTotais;
        }
        if (somaAreasAprovadas.compareTo(BigDecimal.ZERO) > 0) {
            return somaAreasAprovadas;
        }
        if (somaAreasAConcluir.compareTo(BigDecimal.ZERO) > 0) {
            return somaAreasAConcluir;
        }
        // When no figure is positive, the approved sum is returned; with all fields null this is
        // zero.
        return somaAreasAprovadas;
    }
}
