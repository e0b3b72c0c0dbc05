/*
 * Builds batches of petitions over debt certificates (CDAs), lets the batch's items be searched,
 * and prints a whole batch as one merged PDF. gerarSimulacao validates the filters, loads the
 * matching CDAs, turns them into numbered items and saves the batch in the SIMULACAO_GERADA state,
 * the only state in which beforeDelete lets a batch be removed. printPeticaoLoteAgrupado runs
 * asynchronously: it opens an async task execution and a STARTED notification, then
 * groupArquivosPeticao renders each item's document with printPeticao, merges the PDFs in memory
 * and stores the result through the file client. It then records the file id, date and user on the
 * batch and closes the task with a COMPLETED or FAILED notification. getUrlArquivoLotePeticao
 * later turns the stored file id into a signed download URL through the same client.
 */
package br.com.ralronex.tributos.service.documento.peticao;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticao;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItem;
import br.com.ralronex.tributos.domain.documento.peticao.LotePeticaoItemDetalhe;
import br.com.ralronex.tributos.domain.documento.peticao.SituacaoLotePeticao;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.DocumentoTipoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.documento.peticao.CdaGeracaoPeticaoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.GeracaoLotePeticaoDTO;
import br.com.ralronex.tributos.report.loader.PeticaoDividaAtivaParamLoader;
import br.com.ralronex.tributos.repository.documento.peticao.LotePeticaoItemRepository;
import br.com.ralronex.tributos.repository.documento.peticao.LotePeticaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ArquivoUnicoService;
import br.com.ralronex.tributos.service.CertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.DocumentoTipoService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.tributos.util.UsuarioUtils;

import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.criteria.Root;
import javax.persistence.criteria.Subquery;
import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class LotePeticaoService extends CrudService<LotePeticao, Long> {
    private final CertidaoDividaAtivaService certidaoDividaAtivaService;
    private final LotePeticaoItemRepository lotePeticaoItemRepository;
    private final Logger logger = LoggerFactory.getLogger(LotePeticaoService.class);
    private final TarefaAssincronaService tarefaAssincronaService;
    private final LotePeticaoItemService lotePeticaoItemService;
    private final DocumentoService documentoService;
    private final DocumentoTipoService documentoTipoService;
    private final PeticaoDividaAtivaParamLoader peticaoDividaAtivaParamLoader;
    private final AiseRelatorioService aiseRelatorioService;
    private final ArquivoUnicoService arquivoUnicoService;
    private final ResolversHandler resolversHandler;
    private final LotePeticaoRepository lotePeticaoRepository;
    private final NotificacaoService notificacaoService;

    /**
     * Every save through CrudService passes here, so setChildrenId runs on the batch after the
     * base hook; this includes the save at the end of gerarSimulacao, whose items and details are
     * built without any reference back to the batch.
     */
    @Override
    protected void beforeSave(LotePeticao entity, Authentication authentication) {
        super.beforeSave(entity, authentication);

        entity.setChildrenId();
    }

    /**
     * Nothing is persisted unless both filter checks pass and at least one CDA matches, because
     * each failure throws before the final save.
     */
    public LotePeticao gerarSimulacao(GeracaoLotePeticaoDTO geracaoLotePeticaoDTO) {
        if (!geracaoLotePeticaoDTO.isValid()) {
            throw new EloValidationException("Filtros invalidos. Informe pelo menos um filtro");
        }
        if (!geracaoLotePeticaoDTO.isDateValid()) {
            throw new EloValidationException("Filtro de data inválido. Deve ser passado ou os dois valores ou nenhum.");
        }

        // The lookup may return null, in which case the header, footer and observation from the
        // request are all ignored.
        Optional<DocumentoTipoDTO> documentoTipoDTO = Optional
                .ofNullable(documentoTipoService.findByTipoDocumento(TipoDocumentoEnum.PETICAO_DIVIDA_ATIVA
                        .getCodigo()));

        LotePeticao lotePeticao = new LotePeticao();
        lotePeticao.setDataSimulacao(LocalDate.now());
        lotePeticao.setFiltro(geracaoLotePeticaoDTO.filtro());
        lotePeticao.setAjuizarDebitos(geracaoLotePeticaoDTO.getAjuizarDebitos());
        lotePeticao.setUsuario(UsuarioUtils.getUsuarioAise());
        if (documentoTipoDTO.isPresent()) {
            // Boolean.TRUE.equals treats a null flag like false, so the header is only copied when
            // the document type explicitly has one; the footer and observation below follow the
            // same rule.
            if (Boolean.TRUE.equals(documentoTipoDTO.get().getPossuiCabecalho())) {
                lotePeticao.setCabecalho(FileUtils.safeTextToBytes(geracaoLotePeticaoDTO.getCabecalho()));
            }
            if (Boolean.TRUE.equals(documentoTipoDTO.get().getPossuiRodape())) {
                lotePeticao.setRodape(FileUtils.safeTextToBytes(geracaoLotePeticaoDTO.getRodape()));
            }
            if (Boolean.TRUE.equals(documentoTipoDTO.get().getPossuiObservacao())) {
                lotePeticao.setObservacao(geracaoLotePeticaoDTO.getObservacao());
            }
        }
        List<CdaGeracaoPeticaoDTO> itens = certidaoDividaAtivaService.findCdaGeracaoPeticao(geracaoLotePeticaoDTO);
        // An empty result stops the simulation here with a validation error instead of saving a
        // batch with no items.
        if (itens.isEmpty()) {
            throw new EloValidationException("Não foi encontrada nenhuma CDA com os filtros informados.");
        }

        lotePeticao.setSituacao(SituacaoLotePeticao.SIMULACAO_GERADA);
        lotePeticao.setAgruparPorContribuinte(geracaoLotePeticaoDTO.getAgruparPorContribuinte());
        lotePeticao.setItens(agruparItens(geracaoLotePeticaoDTO, itens));

        // Saved with a null Authentication, so the base save hooks and beforeSave receive no
        // caller identity.
        return save(lotePeticao, null);
    }

    /**
     * Produces one item per contributor when grouping is on, otherwise one item per CDA, numbering
     * items from 1. Example: CDAs A and B for person 10 and C for person 20 give two items when
     * grouped (A+B and C) and three items numbered 1, 2, 3 in list order when not.
     */
    private List<LotePeticaoItem> agruparItens(GeracaoLotePeticaoDTO geracaoLotePeticaoDTO,
                                               List<CdaGeracaoPeticaoDTO> cdas) {

        List<LotePeticaoItem> itensGerados = new ArrayList<>();
        // AtomicLong serves as a mutable counter that the lambdas below can capture, since a plain
        // local long could not be incremented inside them.
        AtomicLong sequencia = new AtomicLong(1L);
        if (geracaoLotePeticaoDTO.getAgruparPorContribuinte()) {
            // groupingBy collects into a map whose iteration order is not tied to the person id,
            // so in grouped mode the sequence numbers follow map order, not the order of the CDA
            // list.
            Map<Long, List<CdaGeracaoPeticaoDTO>> itensAgrupados = cdas.stream()
                    .collect(Collectors.groupingBy(CdaGeracaoPeticaoDTO::getPessoa));

            itensAgrupados.forEach((pessoaId, itensAgrupadosPorContribuinte) -> {
                LotePeticaoItem itemGerado = buildPeticaoItem(itensAgrupadosPorContribuinte);
                itemGerado.setSequencia(sequencia.getAndIncrement());
                itensGerados.add(itemGerado);
            });
        } else {
            List<LotePeticaoItem> itensNaoAgrupados = cdas.stream()
                    .map(itemNaoAgrupado -> {
                        LotePeticaoItem itemGerado = buildPeticaoItem(Collections.singletonList(itemNaoAgrupado));
                        itemGerado.setSequencia(sequencia.getAndIncrement());
                        return itemGerado;
                    })
                    .collect(Collectors.toList());

            itensGerados.addAll(itensNaoAgrupados);
        }

        return itensGerados;
    }

    /**
     * Each CDA becomes one detail pointing at its document. The Documento carries only its id, so
     * it is a reference by key rather than a loaded entity; the item's sequence is set by the
     * caller.
     */
    private LotePeticaoItem buildPeticaoItem(List<CdaGeracaoPeticaoDTO> itens) {
        LotePeticaoItem lotePeticaoItem = new LotePeticaoItem();
        lotePeticaoItem.setDetalhes(itens.stream()
                .map(item -> {
                    LotePeticaoItemDetalhe lotePeticaoItemDetalhe = new LotePeticaoItemDetalhe();
                    Documento documento = new Documento();
                    documento.setId(item.getIdDocumento());

                    lotePeticaoItemDetalhe.setDocumento(documento);
                    return lotePeticaoItemDetalhe;
                })
                .collect(Collectors.toList()));
        return lotePeticaoItem;
    }

    /**
     * Pages the items of one batch, optionally narrowed by an RSQL expression. Example: idLote 5
     * and search "sequencia==2" build "(lote.id==5) and (sequencia==2)", while an empty search
     * keeps just "lote.id==5".
     */
    @SuppressWarnings("all")
    public Page<LotePeticaoItem> searchItens(Long idLote, String search, Pageable pageable) {
        String idClause = String.format("lote.id==%d", idLote);

        // Only a non-blank search is checked for balanced parentheses, and this happens before the
        // expression is wrapped in parentheses below.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        String searchWithIdClause = search.isEmpty()
                ? idClause
                : String.format("(%s) and (%s)", idClause, search);

        // The RSQL text is compiled into a Specification here, but it is only applied inside the
        // subquery built below.
        Specification<LotePeticaoItem> subQuerySpecification = RsqlUtils.createSpecFrom(getEm(), LotePeticaoItem.class,
                searchWithIdClause);

        // O filtro RSQL é aplicado numa subquery correlacionada pelo id do item
        Specification<LotePeticaoItem> specification = (root, query, criteriaBuilder) -> {

            // The subquery is correlated with the outer row by id, and the RSQL predicate is built
            // on the subquery root, so an outer item matches only if the same item satisfies the
            // filter.
            Subquery<LotePeticaoItem> subquery = query.subquery(LotePeticaoItem.class);
            Root<LotePeticaoItem> subQueryRoot = subquery.from(LotePeticaoItem.class);
            subquery
                    .select(subQueryRoot)
                    .where(criteriaBuilder.and(
                            criteriaBuilder.equal(root.get("id"), subQueryRoot.get("id")),
                            subQuerySpecification.toPredicate(subQueryRoot, query, criteriaBuilder)
                    ));

            // The batch id is also enforced directly on the outer query, alongside the EXISTS on
            // the filtered subquery.
            return criteriaBuilder.and(
                    criteriaBuilder.equal(root.get("lote").get("id"), idLote),
                    criteriaBuilder.exists(subquery)
            );
        };
        return lotePeticaoItemRepository.findAll(specification, pageable);
    }

    /**
     * Delegates entirely to the repository query of the same name.
     */
    public List<LotePeticaoItem> getItensValidos(Long idLotePeticao) {
        return lotePeticaoItemRepository.getItensValidos(idLotePeticao);
    }

    @Override
    protected void beforeDelete(LotePeticao entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);

        // Any batch past the simulation stage is refused with a validation error, so only freshly
        // simulated batches can be deleted.
        if (!SituacaoLotePeticao.SIMULACAO_GERADA.equals(entity.getSituacao())) {
            throw new EloValidationException(String.format("Não é permitido remover lote com situação diferente de %s",
                    SituacaoLotePeticao.SIMULACAO_GERADA.getDescricao()));
        }
    }

    /**
     * Runs on a separate thread, so the caller returns before the PDF exists; progress and outcome
     * reach the user only through the async task record and the notifications.
     */
    @Async
    @Transactional
    public void printPeticaoLoteAgrupado(Long idLotePeticao, String search, Sort sort, Integer totalPeticoes) {
        TarefaAssincronaExecucao execucao = tarefaAssincronaService.createTarefaASsincronaImpressaoAgrupadaLotePeticao(idLotePeticao);
        Long tarefa = execucao.getTarefaAssincrona().getId();

        // The user is read once and passed down, so the start and final notifications go to the
        // same user.
        UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();

        // The returned notification id is handed to the later COMPLETED or FAILED send so those
        // refer back to this start notification.
        Optional<UUID> notificacaoId = notificacaoService.send("Iniciando Geração Petições em Lote",
                String.format("Iniciando a geração do PDF das Petições em Lote %s", tarefa),
                execucao.getTarefaAssincrona(),
                Optional.empty(),
                userSecurityDTO,
                NotificationStatus.STARTED);

        groupArquivosPeticao(idLotePeticao, search, sort, execucao, tarefa, totalPeticoes, userSecurityDTO, notificacaoId);
    }

    /**
     * Any exception inside the try marks the execution as failed and sends a FAILED notification,
     * and it is not rethrown, so nothing propagates out of the async call.
     */
    private void groupArquivosPeticao(Long idLote, String search, Sort sort, TarefaAssincronaExecucao execucao, Long tarefa,
                                      Integer totalPeticoes, UserSecurityDTO userSecurityDTO, Optional<UUID> notificacaoId) {
        LotePeticao lotePeticao = getEm().getReference(LotePeticao.class, idLote);

        if (Objects.isNull(lotePeticao)) {
            throw new EloValidationException(String.format("Não foi possível encontrar o Lote de Petições de id %d.", idLote));
        }

        try {
            logger.info("Iniciando agrupamento das Petições");

            // totalPeticoes and sort are passed to the item service, which decides how many items,
            // and in what order, go into the merged PDF.
            final Page<LotePeticaoItem> lotePeticaoItens = lotePeticaoItemService.getItensPeticaoLote(lotePeticao.getId(), search, sort, totalPeticoes);

            final ArquivoNovoRequest arquivoNovoRequest = getArquivoNovoRequest(lotePeticao.getId(), lotePeticaoItens);
            // The upload actually happens here; getArquivoNovoRequest only merges the PDFs and
            // builds the request.
            final Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);

            lotePeticao.setIdArquivoImpressao(arquivo.getId());
            // The print date is the stored file's creation timestamp truncated to a date.
            lotePeticao.setDataImpressao(arquivo.getDataCriacao().toLocalDate());
            // The print user is read from the security context at this point, not from the
            // userSecurityDTO passed in.
            lotePeticao.setUsuarioImpressao(SecurityUtils.getUserAise());

            lotePeticaoRepository.save(lotePeticao);

            // The task is finalized only after the batch has been saved with the file id, so a
            // completed task implies the batch points at its PDF.
            tarefaAssincronaService.finalizarExecucao(execucao);

            notificacaoService.send("Finalizada Geração Petições em Lote",
                    String.format("Finalizada com sucesso a geração das Petições em Lote da tarefa %s.", tarefa),
                    execucao.getTarefaAssincrona(),
                    notificacaoId,
                    userSecurityDTO,
                    NotificationStatus.COMPLETED);

            logger.info("Finalizada a geração do arquivo de Petições em Lote e disponibilizado no S3");
        } catch (Exception e) {
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            logger.error("Erro ao agrupar arquivos de Petições {} ", e.getMessage(), e);
            notificacaoService.send("Finalizada Geração Petições em Lote",
                    String.format("Ocorreu um erro na geração do PDF de Petições Agrupadas da tarefa %s", tarefa),
                    execucao.getTarefaAssincrona(),
                    notificacaoId,
                    userSecurityDTO,
                    NotificationStatus.FAILED);
        }
    }

    /**
     * Merges every item's PDF into one in-memory stream and wraps it in an upload request; no file
     * is created yet.
     */
    private ArquivoNovoRequest getArquivoNovoRequest(Long idLote, Page<LotePeticaoItem> lotePeticaoItens) throws IOException {
        final InputStream inputStream = groupArquivoLotePeticao(lotePeticaoItens);
        return uploadArquivoAgrupado(idLote, inputStream);
    }

    private ArquivoNovoRequest uploadArquivoAgrupado(Long idLote, InputStream inputStream) {
        // The name carries the batch id and a minute-precision timestamp, for example batch 42
        // gives "Lote_Peticoes_Agrupadas_Numero_Lote_42_" followed by twelve digits, so two prints
        // of one batch within the same minute get the same name.
        final String nomeArquivo = String.format("Lote_Peticoes_Agrupadas_Numero_Lote_%d_%s",
                idLote, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));

        // The tenant comes from the current thread's tenant context, so the merged PDF is stored
        // under whichever tenant is active when this runs.
        final ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest
                .builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
                .fileName(nomeArquivo)
                .content(inputStream)
                .contentType(ContentType.APPLICATION_PDF)
                .build();

        return arquivoNovoRequest;
    }

    /**
     * Appends each item's PDF to a single destination document in page iteration order, then
     * serializes it into a byte buffer. The whole merged file is held in memory, and the
     * destination is closed in the finally block even when rendering or loading an item fails.
     */
    private InputStream groupArquivoLotePeticao(Page<LotePeticaoItem> lotePeticaoItens) throws IOException {
        PDDocument document = new PDDocument();
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        try {
            for (LotePeticaoItem lotePeticaoItem : lotePeticaoItens) {
                PDFMergerUtility pdfMerge = new PDFMergerUtility();

                // Each item is rendered through printPeticao, so the item's document either comes
                // from its stored file or is generated by the report service.
                final byte[] arquivoTemp = printPeticao(lotePeticaoItem.getDocumento().getId());

                final PDDocument pdfDocument = PDDocument.load(arquivoTemp);

                // The loaded source is closed in a finally block so it is released even if the
                // append throws.
                try {
                    pdfMerge.appendDocument(document, pdfDocument);
                } finally {
                    pdfDocument.close();
                }
            }

            document.save(byteArrayOutputStream);
        } finally {
            document.close();
        }

        // The buffered bytes are copied into a new input stream that becomes the upload content.
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    /**
     * Parses the id as a UUID, builds the storage key "oxy_tributos/<uuid>" for the current tenant
     * and returns a signed GET URL. Any failure, including an id that is not a valid UUID, is
     * rethrown as a validation error with the original message appended.
     */
    public String getUrlArquivoLotePeticao(String idArquivo) {
        try {
            // The round trip through UUID rejects malformed ids and puts the key in the lowercase
            // canonical form that UUID.toString produces.
            UUID uuid = java.util.UUID.fromString(idArquivo);

            ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest.create(
                    Tenant.create(TenantContextHolder.getCurrentTenantId()),
                    "oxy_tributos/".concat(uuid.toString())
            );

            return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
        } catch (Exception ex) {
            throw new EloValidationException("Falha ao fazer o download do arquivo." + ex.getMessage());
        }
    }

    /**
     * Prefers the document's stored PDF when it has a unique-file id; otherwise the report is
     * generated on demand, and a null result from the report service becomes a 400 error.
     */
    public byte[] printPeticao(Long id) {
        Documento documento = documentoService.findOne(id);

        if (Objects.isNull(documento.getIdArquivoUnico())) {
            ImprimirRelatorioDTO imprimirRelatorioDTO = buildImpressaoPeticao(documento);

            byte[] arquivo = aiseRelatorioService.imprimirRelatorioGenerico(imprimirRelatorioDTO);

            if (Objects.isNull(arquivo)) {
                throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "O relatório está inválido");
            }

            return arquivo;
        }

        return arquivoUnicoService.baixarPDF(documento.getIdArquivoUnico());
    }

    /**
     * Builds the report request for one petition document: a missing document or a document type
     * without a report becomes a 404. Example: exercicio 1, tipoDocumento 3 and documento 45 yield
     * the filter "td.Exercicio = 1 and td.TipoDocumento = 3 and td.Documento = 45".
     */
    public ImprimirRelatorioDTO buildImpressaoPeticao(Documento documento) {
        if (Objects.isNull(documento)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Documento de Petição não encontrado");
        }

        Relatorio relatorio = documento.getDocumentoTipo().getRelatorio();
        if (Objects.isNull(relatorio)) {
            throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Relatório não encontrado");
        }

        String filtro = String.format("td.Exercicio = %d and td.TipoDocumento = %d and td.Documento = %d",
                documento.getExercicio(), documento.getTipoDocumento(), documento.getDocumento());

        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        // The report is identified by the three parts of the Relatorio composite id: report,
        // module and report type.
        dto.setRelatorio(relatorio.getId().getRelatorio());
        dto.setModulo(relatorio.getId().getModulo());
        dto.setTipoRelatorio(relatorio.getId().getTipoRelatorio());
        dto.setFiltro(filtro);
        dto.setListParametros(peticaoDividaAtivaParamLoader.load(documento.getExercicio()));

        dto.addVariavelAmbiente("TabelaCDADebito", "tribdocumentoitemdividaativa");
        // The same filter is passed again as an environment variable, prefixed with " and ".
        dto.addVariavelAmbiente("FiltroDocumento", " and " + dto.getFiltro());

        dto.setSubReports(buildSubReports(filtro));
        return dto;
    }

    /**
     * Both subreports receive the same document filter as the main report; they are kept in a
     * HashSet, so their order is not fixed.
     */
    private SubReportDTO buildSubReports(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO.setItems(Sets.newHashSet(
                new SubReportItemDTO("Certidao", filtro),
                new SubReportItemDTO("CertidaoProprietario", filtro)));
        return subReportDTO;
    }

    /**
     * Both the upload of merged batches and the signed download URLs go through this client, so
     * changing it moves both.
     */
    private ArquivoClient resolveArquivoClient() {
        return resolversHandler.getArquivoClientMinio();
    }

    public boolean existsById(Long idLote) {
        return lotePeticaoRepository.existsById(idLote);
    }
}
