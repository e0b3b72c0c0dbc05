/*
 * Manages batches of CDA items through their lifecycle: simulation start, recalculation of
 * amounts, item search, deletion rules, grouped PDF printing, protest creation for a batch job,
 * and bulk update of judicial process numbers. Grouped printing runs asynchronously: it prints
 * each item's certificate, merges the PDFs in memory and stores the result through the file
 * client, then stamps the batch. An async task record and user notifications follow that run, from
 * start to completion or failure. Judicial process updates are validated first, then turned into
 * an RSQL filter that drives Criteria queries for document and batch ids before the certificate
 * service is called.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.documento.cda.LoteCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda;
import br.com.ralronex.tributos.domain.protesto.GeracaoProtestoErro;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.LoteCdaItemDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.certidaodividaativa.AtualizaNumeroProcessoJudicialDTO;
import br.com.ralronex.tributos.dto.documento.cda.LoteCdaResumoDTO;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.GeracaoProtestoErroRepository;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaItemRepository;
import br.com.ralronex.tributos.repository.documento.cda.LoteCdaRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ProtestoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.RequiredArgsConstructor;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.openl.util.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.JobExecution;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.scheduling.annotation.Async;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import static br.com.ralronex.core.enumerable.common.ModuloEnum.MODULO_TRIBUTARIO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.PERMITE_MAIS_DE_UMA_CDA_POR_DEBITO;
import static br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda.ERRO_SIMULACAO;
import static br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda.GERANDO_SIMULACAO;
import static br.com.ralronex.tributos.domain.documento.cda.SituacaoLoteCda.SIMULACAO_GERADA;
import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;
import static java.time.LocalDate.now;

/**
 * Extends the generic CRUD service, hooking into its save and delete lifecycle through beforeSave
 * and beforeDelete.
 */
@Service
@RequiredArgsConstructor
public class LoteCdaService extends CrudService<LoteCda, Long> {

    private final Logger logger = LoggerFactory.getLogger(LoteCdaService.class);

    private final DebitoRepository debitoRepository;
    private final ContextService contextService;
    private final FormaPagamentoService formaPagamentoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final LoteCdaRepository loteCdaRepository;
    private final LoteCdaItemRepository loteCdaItemRepository;
    private final LoteCdaItemService loteCdaItemService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final CertidaoDividaAtivaService certidaoDividaAtivaService;
    private final ResolversHandler resolversHandler;
    private final ProtestoService protestoService;
    private final DocumentoService documentoService;
    private final GeracaoProtestoErroRepository geracaoProtestoErroRepository;
    private final NotificacaoService notificacaoService;
    private final ParametroGeralService parametroGeralService;
    private final NamedParameterJdbcTemplate jdbcTemplate;

    @Override
    protected void beforeSave(LoteCda entity, Authentication authentication) {
        // The base hook runs first, and then setChildrenId is called on the entity on every save
        // that goes through the CRUD service.
        super.beforeSave(entity, authentication);
        entity.setChildrenId();
    }

    // Calcula valor, multa, juros e correção de cada detalhe dos itens na data de referência
    public void calcularAcrescimosGeracaoCda(LocalDate dataReferencia, List<LoteCdaItem> itens, Long entidade) {

        // The default payment form and the lookup lists are fetched once and reused for every
        // detail of every item, so an empty item list still costs these two calls.
        FormaPagamento formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        ListasNecessariasCalculaAcrescimoDTO listas = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
        // Each detail's value, fine, interest and correction are overwritten in place, so callers
        // see the recalculated figures on the same objects they passed in.
        itens.forEach(cda -> cda.getItemDetalhes().forEach(itemDetalhe -> {
            AcrescimoDTO acrescimo = AcrescimoDTO.of(itemDetalhe, formaPagamento.getId());
            acrescimo.setEntidade(entidade);
            acrescimo.setDataReferencia(dataReferencia);
            // Discount calculation is switched off, so the recalculated value carries no discount.
            acrescimo.setCalculaValorDesconto(FALSE);

            calculoAcrescimoService.calculaAcrescimos(acrescimo, Optional.ofNullable(listas));

            itemDetalhe.setValor(acrescimo.getValor());
            itemDetalhe.setValorMulta(acrescimo.getValorMulta());
            itemDetalhe.setValorJuros(acrescimo.getValorJuros());
            itemDetalhe.setValorCorrecao(acrescimo.getValorCorrecao());
        }));
    }

    public LoteCdaResumoDTO getResumo(Long id) {
        // A missing batch becomes an HTTP 404 RestException instead of an empty result.
        return loteCdaRepository.getResumo(id)
            .orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND, String.format("Não foi encontrado o lote com id: %d", id)));
    }

    /**
     * The caller's RSQL is always scoped to one batch. With id 7 and search "situacao==ATIVA" the
     * query becomes "(lote.id==7) and (situacao==ATIVA)", and an empty search gives just
     * "lote.id==7". The search must not be null, because isEmpty is called on it.
     */
    public Page<LoteCdaItem> searchItens(Long id, String search, Pageable pageable) {
        String idClause = String.format("lote.id==%d", id);
        // Unbalanced parentheses are rejected before wrapping, since the search is placed inside
        // its own parentheses and a stray one would change how the "and" binds.
        if (StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        String searchWithIdClause = search.isEmpty() ? idClause : String.format("(%s) and (%s)", idClause, search);
        Specification<LoteCdaItem> specification = RsqlUtils.createSpecFrom(getEm(), LoteCdaItem.class, searchWithIdClause);
        return loteCdaItemRepository.findAll(specification, pageable);
    }

    /**
     * Checks for eligible debits before anything is persisted, so no batch is saved when the
     * filter matches nothing. The batch is stored in GERANDO_SIMULACAO with the filter and the
     * current user. The simulation itself is not run by this method.
     */
    public LoteCda gerarLoteSimulacao(String filtro) {
        validateDebitosNotFound(filtro);
        LoteCda loteCda = new LoteCda();
        loteCda.setDataSimulacao(now());
        loteCda.setSituacao(GERANDO_SIMULACAO);
        loteCda.setUsuario(SecurityUtils.getUserAise());
        loteCda.setFiltro(filtro);
        return loteCdaRepository.save(loteCda); }

    private void validateDebitosNotFound(String filtro) {
        // Debits are searched within the principal entity taken from the request context, not one
        // passed by the caller.
        Long entidade = this.contextService.getEntidadePrincipal();
        if (debitoRepository.findDebitosGeracaoCDA(filtro, entidade).isEmpty()) {
            throw new EloValidationException("Não foi encontrado nenhum débito para gerar uma certidão de dívida ativa, verifique se os débitos já estão inclusos em outras CDA's.");
        }
    }

    public boolean isCdasEmpty(Long idLote) {
        // Answers whether the batch has no items.
        return this.loteCdaRepository.findOne(idLote).getItens().isEmpty();
    }

    /**
     * Unlike getResumo, a missing batch here raises a validation error rather than a 404. A batch
     * whose CDAs are all cancelled is refused, since it has nothing left to protest.
     */
    public LoteCda getToGeracaoProtesto(Long idLote) {
        LoteCda loteCda = loteCdaRepository.findById(idLote)
            .orElseThrow(() -> new EloValidationException(
                String.format("Lote de CDA com id: %d não foi encontrado!", idLote)));

        validateAllCdasCanceladas(loteCda);
        return loteCda;
    }

    private void validateAllCdasCanceladas(LoteCda loteCda) {

        if (loteCda.areAllCdasCancelados()) {
            throw new EloValidationException(String.format(
                "Não é possível protestar o lote de CDA %d pois todas as CDA's do lote estão canceladas",
                loteCda.getId()));
        }
    }

    /**
     * The general parameter is read up to twice. TRUE selects the query for setups that allow more
     * than one CDA per debit, FALSE selects the other one. Any other result, such as an unset
     * parameter giving null, returns an empty list.
     */
    public List<BigDecimal> getDebitoParcelaTributoInvalidoFromLoteCda(Long id) {
        if (TRUE.equals(parametroGeralService.getParamValueAsBoolean(PERMITE_MAIS_DE_UMA_CDA_POR_DEBITO, MODULO_TRIBUTARIO.getValue()))) {
            return loteCdaRepository.findDebitoParcelaTributoInvalidoFromLoteCdaPermiteMaisDeUmaCDA(id);
        } else if (FALSE.equals(parametroGeralService.getParamValueAsBoolean(PERMITE_MAIS_DE_UMA_CDA_POR_DEBITO, MODULO_TRIBUTARIO.getValue()))) {
            return loteCdaRepository.findDebitoParcelaTributoInvalidoFromLoteCda(id);
        }
        return Collections.emptyList();
    }

    @Override
    protected void beforeDelete(LoteCda entity, Authentication authentication) {
        super.beforeDelete(entity, authentication);

        // Deletion is allowed only for batches whose simulation failed or finished. A batch still
        // in GERANDO_SIMULACAO, or in any other state, is refused with a message naming its state.
        if (!canDelete(entity)) {
            throw new EloValidationException(String.format("Não é permitido remover lote com situação igual a %s",
                    entity.getSituacao().getDescricao()));
        }
    }

    private boolean canDelete(LoteCda lote){
        return ERRO_SIMULACAO.equals(lote.getSituacao())
                || SIMULACAO_GERADA.equals(lote.getSituacao());
    }

    /**
     * Runs on Spring's async executor, so the caller returns at once and sees neither the result
     * nor any failure. The outcome is reported only through the task execution record and
     * notifications.
     */
    @Async
    @Transactional
    public void printCDALoteAgrupado(Long idLoteCda, String search, Sort sort, Integer totalCdas) {
        TarefaAssincronaExecucao execucao =
                tarefaAssincronaService.createTarefaAssincronaImpressaoAgrupadaLoteCDA(idLoteCda);

        Long tarefa = execucao.getTarefaAssincrona().getId();
        UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();

        // The STARTED notification is sent with no prior id. The id it returns is passed to the
        // later completion or failure notification.
        Optional<UUID> notificacaoId = this.notificacaoService.send(
                "Iniciada geração de PDF de CDA em lote",
                String.format("Iniciada a geração do PDF do Lote CDA da tarefa %s", tarefa),
                execucao.getTarefaAssincrona(),
                Optional.empty(), userSecurityDTO, NotificationStatus.STARTED);

        this.groupArquivosLoteCDA(idLoteCda, search, sort, execucao, tarefa, userSecurityDTO, totalCdas, notificacaoId);
    }

    /**
     * The batch reference, item lookup, PDF merge, upload, batch stamping, task completion and
     * COMPLETED notification run in that order. Any exception in the try block marks the execution
     * as failed with its message, logs it and sends a FAILED notification. The exception is not
     * rethrown.
     */
    private void groupArquivosLoteCDA(Long idLoteCda, String search, Sort sort, TarefaAssincronaExecucao execucao,
                                      Long tarefa, UserSecurityDTO userSecurityDTO, Integer totalCdas,
                                      Optional<UUID> notificacaoId) {
        // getReference may give a lazy reference, and the entity state is loaded when its fields
        // are first accessed.
        final LoteCda loteCda = this.getEm().getReference(LoteCda.class, idLoteCda);

        if (Objects.isNull(loteCda)) {
            throw new EloValidationException(String.format("Não foi possível encontrar o Lote CDA de id %d.", idLoteCda));
        }
        try {
            this.logger.info("Iniciando o agrupamento dos arquivos de Lote CDA");
            // The search, sort and totalCdas decide which items are printed. Only the items in the
            // returned page go into the merged PDF.
            Page<LoteCdaItem> loteCdaItens = this.loteCdaItemService.findLoteCdaItem(loteCda.getId(), search, sort, totalCdas);

            ArquivoNovoRequest arquivoNovoRequest = getArquivoNovoRequest(loteCda.getId(), loteCdaItens);

            var arquivo = this.resolveArquivoClient().criarArquivo(arquivoNovoRequest);
            // The stored file's id, creation date and the current user are recorded on the batch
            // so the print can later be fetched through getUrlArquivoLoteCDA.
            loteCda.setIdArquivoImpressao(arquivo.getId());
            loteCda.setDataImpressao(arquivo.getDataCriacao().toLocalDate());
            loteCda.setUsuarioImpressao(SecurityUtils.getUserAise());

            this.loteCdaRepository.save(loteCda);

            // The execution is finished only after the batch is saved, so a failed save leaves it
            // marked with an error instead.
            this.tarefaAssincronaService.finalizarExecucao(execucao);

            this.notificacaoService.send("Finalizada geração de PDF de CDA em lote",
                    String.format("Finalizada com sucesso a geração do PDF do Lote CDA da tarefa %s", tarefa),
                    execucao.getTarefaAssincrona(), notificacaoId, userSecurityDTO, NotificationStatus.COMPLETED);
            this.logger.info("Finalizado o agrupamento dos arquivos de Lote CDA e disponibilizado no S3");
        } catch (Exception e) {
            this.tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
            this.logger.error("Erro ao agrupar arquivos de Lote CDA {} ", e.getMessage(), e);
            this.notificacaoService.send(
                    "Finalizada geração de PDF de CDA em lote",
                    String.format("Ocorreu um erro na geração do PDF do Lote CDA da tarefa %s", tarefa),
                    execucao.getTarefaAssincrona(), notificacaoId, userSecurityDTO, NotificationStatus.FAILED);
        }
    }

    /**
     * Despite its name, this method merges the PDFs and builds the request. The actual storage
     * happens in criarArquivo.
     */
    private ArquivoNovoRequest getArquivoNovoRequest(Long idLote, Page<LoteCdaItem> loteCdaItens) throws IOException {
        InputStream inputStream = this.mergeArquivosLoteCda(loteCdaItens);
        return  uploadArquivoAgrupado(idLote, inputStream);
    }

    /**
     * Only builds the request, for the current tenant and this module, and performs no upload. For
     * batch 15 the file name is "Lote_CDA_Agrupado_Numero_Lote_15_" followed by twelve digits of
     * year, month, day, hour and minute.
     */
    private ArquivoNovoRequest uploadArquivoAgrupado(Long idLote, InputStream inputStream) {
        String nomeArquivo = String.format(
                "Lote_CDA_Agrupado_Numero_Lote_%d_%s",
                idLote,
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));

        ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest.builder(
                        Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
                                .fileName(nomeArquivo)
                                .content(inputStream)
                                .contentType(ContentType.APPLICATION_PDF)
                                .build();
        return arquivoNovoRequest;
    }

    /**
     * Each item's certificate is printed to bytes, loaded and appended to one target document. The
     * whole merged PDF is held in memory and returned as a byte stream.
     */
    private InputStream mergeArquivosLoteCda(Page<LoteCdaItem> loteCdaItens) throws IOException {

        PDDocument document = new PDDocument();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {

        for (LoteCdaItem loteCdaItem : loteCdaItens) {

            // A fresh merger is created for each item. It only appends one source onto the shared
            // target document.
            PDFMergerUtility pdfMerge = new PDFMergerUtility();
            byte[] arquivoTemp = certidaoDividaAtivaService.printCertidaoDividaAtiva(loteCdaItem.getDocumento().getId());
            PDDocument pdfDocument = PDDocument.load(arquivoTemp);
            try {
                pdfMerge.appendDocument(document, pdfDocument);
            } finally {
                // Each source is closed right after its pages are appended, so only the target
                // stays open across the loop.
                pdfDocument.close();
            }
        }

        document.save(byteArrayOutputStream);
        } finally {
            // The target is closed even when printing or loading an item fails. The exception then
            // propagates to groupArquivosLoteCDA, which records the failure.
            document.close();
        }

        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    /**
     * Returns the signed GET URL for a stored print, using the key "oxy_tributos/" plus the UUID.
     */
    public String getUrlArquivoLoteCDA(String idArquivo) {
        try {
            // UUID.fromString rejects a malformed id. That error, and any client failure, all
            // surface as the same generic download validation error.
            UUID uuid = UUID.fromString(idArquivo);

            ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest
                    .create(Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/" + uuid);

            return this.resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
        } catch (Exception exception) {
            throw new EloValidationException("Falha ao fazer o download no arquivo.");
        }
    }

    private ArquivoClient resolveArquivoClient() {
        return this.resolversHandler.getArquivoClientMinio();
    }

    /**
     * Returns null in two cases: when the document already has a protest, so it is not protested
     * twice, and when any step fails. Only the failure case leaves a GeracaoProtestoErro record.
     */
    public Protesto protestarLoteCda(LoteCdaItemDTO loteCdaItem, JobExecution jobExecution) {

        try {
            // The document is located by entity, exercise, document type and number taken from the
            // item DTO.
            Documento documento = this.documentoService.findDocumentoByEntidadeAndExercicioAndTipoDocumentoAndDocumento(
                    loteCdaItem.getEntidadeDocumento(), loteCdaItem.getExercicioDocumento(),
                    loteCdaItem.getTipoDocumento(), loteCdaItem.getDocumento());

            Optional<Protesto> protestoGerado = this.protestoService.findByDocumento(documento);
            if (protestoGerado.isPresent()) {
                return null;
            }
            Long exercicio = contextService.getExercicioAtual();

            // The protest uses the current exercise from the context, not the document's own
            // exercise. It is linked to the running job execution.
            Protesto protesto = this.certidaoDividaAtivaService.createProtesto(documento.getId(), exercicio);
            protesto.setBatchJobExecution(BatchJobExecution.of(jobExecution));

            return protesto;
        } catch (Exception ex) {
            // The item is reloaded by id so the error record can reference the batch item entity.
            LoteCdaItem itemLoteCda = this.loteCdaItemService.findOne(loteCdaItem.getIdLoteCdaItem());

            createGeracaoProtesotErro(jobExecution, ex, itemLoteCda);
            return null;
        }
    }

    @Transactional
    private void createGeracaoProtesotErro(JobExecution jobExecution, Exception ex, LoteCdaItem itemLoteCda) {
        // Stores the exception message, the batch item and the job execution in the simulation
        // execution field, and marks the record active.
        GeracaoProtestoErro geracaoProtestoErro = new GeracaoProtestoErro();
        geracaoProtestoErro.setErro(ex.getMessage());
        geracaoProtestoErro.setLoteCdaItem(itemLoteCda);
        geracaoProtestoErro.setBatchJobExecutionSimulacao(BatchJobExecution.of(jobExecution));
        geracaoProtestoErro.setAtivo(Boolean.TRUE);
        geracaoProtestoErroRepository.save(geracaoProtestoErro);
    }

    /**
     * Overwrites the batch state with the given value, with no check on which transitions are
     * allowed.
     */
    public void updateSituacaoLoteProtesto(SituacaoLoteCda situacaoLoteCda, Long idLote) {
        LoteCda loteCda = this.loteCdaRepository.findOne(idLote);

        loteCda.setSituacao(situacaoLoteCda);
        this.loteCdaRepository.save(loteCda);
    }

    /**
     * Returns the distinct document ids of the items belonging to batches that match the RSQL. The
     * inner joins mean batches without items contribute nothing. When the filter yields no
     * predicate, the where clause is left off and every batch's documents are returned.
     */
    private List<Long> getIdentificadoresCDA(String rsql) {
        CriteriaBuilder criteriaBuilder = this.getEm().getCriteriaBuilder();
        CriteriaQuery<Long> query = criteriaBuilder.createQuery(Long.class);
        Root<LoteCda> acessoEntidade = query.from(LoteCda.class);

        Join<LoteCda, LoteCdaItem> acessoItens = acessoEntidade.join("itens", JoinType.INNER);
        Join<LoteCdaItem, Documento> acessoDocumento = acessoItens.join("documento", JoinType.INNER);

        Expression<Long> campo = acessoDocumento.get("id").as(Long.class);

        query.select(campo).distinct(true);

        Specification<LoteCda> filtroUsuario =
                RsqlUtils.createSpecFrom(this.getEm(), rsql);

        // The RSQL predicate is built against the batch root, so its fields are batch fields even
        // though the selected column comes from the joined document.
        Predicate predicate = filtroUsuario.toPredicate(acessoEntidade, query, criteriaBuilder);

        if (Objects.nonNull(predicate)) {
            query.where(predicate);
        }

        return this.getEm().createQuery(query)
                .getResultList();
    }

    /**
     * Returns the distinct ids of the batches matching the RSQL, or of every batch when no
     * predicate is produced.
     */
    private List<Long> getIdentificadoresLote(String rsql) {
        CriteriaBuilder criteriaBuilder = this.getEm().getCriteriaBuilder();
        CriteriaQuery<Long> query = criteriaBuilder.createQuery(Long.class);
        Root<LoteCda> acessoEntidade = query.from(LoteCda.class);

        Expression<Long> campo = acessoEntidade.get("id").as(Long.class);

        query.select(campo).distinct(true);

        Specification<LoteCda> spec = RsqlUtils.createSpecFrom(this.getEm(), rsql);

        Predicate predicate = spec.toPredicate(acessoEntidade, query, criteriaBuilder);

        if (Objects.nonNull(predicate)) {
            query.where(predicate);
        }

        return this.getEm().createQuery(query)
                .getResultList();
    }

    /**
     * In filter mode the user's filter is used as is. Otherwise the selected ids become an RSQL
     * "in" clause, so ids 3 and 8 give "id=in=(3,8)".
     */
    private String rsqlParaIdentificadores(AtualizaNumeroProcessoJudicialDTO dto) {
        return dto.isPorFiltro() ?
                dto.getFiltroLote() :
                "id=in=(" + String.join(",", dto.getIdentificadoresLote().stream()
                        .map(String::valueOf).toList()) + ")";
    }

    /**
     * Validation runs before any query, so an empty selection or a blank filter fails before the
     * database is touched.
     */
    public void atualizaNumeroProcessoJudicial(AtualizaNumeroProcessoJudicialDTO dto) {
        this.validaParametrosParaAtualizacaoNumeroProcessoJudicial(dto);

        String rsqlParaIdentificadores = rsqlParaIdentificadores(dto);

        List<Long> identificadoresCdas = this.getIdentificadoresCDA(rsqlParaIdentificadores);
        // A non-empty id list from the caller is kept as given. Only an empty list, which
        // validation allows only in filter mode, makes the batch ids come from the filter.
        List<Long> identificadoresLote = dto.getIdentificadoresLote().isEmpty() ?
                this.getIdentificadoresLote(rsqlParaIdentificadores) : dto.getIdentificadoresLote();

        dto.setIdentificadoresCda(identificadoresCdas);
        dto.setIdentificadoresLote(identificadoresLote);
        // The DTO is filled with both id lists and marked as a batch-level update before being
        // handed to the certificate service.
        dto.setPorLote(true);

        this.certidaoDividaAtivaService.atualizaNumeroProcessoJudicial(dto);
    }

    public void validaParametrosParaAtualizacaoNumeroProcessoJudicial(AtualizaNumeroProcessoJudicialDTO dto) {
        // The order fixes which message wins. In filter mode with a blank filter and no ids, the
        // "no item selected" error is thrown before the filter-specific one.
        this.validaSeTemDadosParaAtualizacao(dto);
        this.validaSeAtualizacaoPorLoteETemFiltro(dto);
    }

    public void validaSeTemDadosParaAtualizacao(AtualizaNumeroProcessoJudicialDTO dto) {
        // An empty id list means nothing is selected, unless filter mode carries a non-blank
        // filter. The id list must not be null.
        if ((!dto.isPorFiltro() || StringUtils.isBlank(dto.getFiltroLote())) &&
                dto.getIdentificadoresLote().isEmpty()) {
            throw new EloValidationException("Não foi possível processar, pois não tem item selecionado");
        }
    }

    public void validaSeAtualizacaoPorLoteETemFiltro(AtualizaNumeroProcessoJudicialDTO dto) {
        // Filter mode with a blank filter is refused even when ids are selected, because the RSQL
        // would then be blank.
        if (dto.isPorFiltro() && StringUtils.isBlank(dto.getFiltroLote())) {
            throw new EloValidationException("Não foi possível atualizar dados dos selecionados. Por favor, preencha com um filtro");
        }
    }
}
