/*
 * Manages comunicados (notices): paged search, lookup with batch job parameters, cancellation, lot
 * PDF printing and notifications to contributors. A lot print runs asynchronously. It registers an
 * async task and sends a STARTED notification, then loads the filtered cadastros. It then either
 * renders one grouped report for the whole comunicado or merges each cadastro's own PDF, depending
 * on the notification type's filter. The PDF is uploaded through the file client, the cadastros
 * are marked IMPRESSO, the task is finalized and a COMPLETED or FAILED notification is sent.
 * podeImprimirLote gates a new print, and getUrlArquivoLoteComunicado later returns a signed URL
 * for the stored file.
 */
package br.com.ralronex.tributos.service.comunicado;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoFiltroNotificacaoComunicado;
import br.com.ralronex.tributos.domain.TipoNotificacaoComunicado;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.dto.ComunicadoDto;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SituacaoComunicado;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.dto.simam.NotificacaoComunicadoContribuinteDTO;
import br.com.ralronex.tributos.report.loader.ComunicadoParamLoader;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.BatchService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;

import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.springframework.batch.core.JobParameters;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.http.HttpStatus;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

import static java.util.Optional.empty;

/**
 * Every final field below is injected through the Lombok-generated constructor. The CrudService
 * base supplies findByRsql for Comunicado keyed by ComunicadoId, which search relies on.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ComunicadoService extends CrudService<Comunicado, ComunicadoId> {

    private final ComunicadoRepository comunicadoRepository;
    private final ComunicadoCadastroRepository comunicadoCadastroRepository;
    /**
     * Supplies the filtered cadastro list for a lot print and renders each cadastro's individual
     * PDF on the merge path.
     */
    private final ComunicadoCadastroService comunicadoCadastroService;
    /**
     * Creates, finalizes or marks with error the async task record of each lot print, and answers
     * whether one is already running for a given key.
     */
    private final TarefaAssincronaService tarefaAssincronaService;
    /**
     * Source of the file storage client used both for uploading lot PDFs and for building signed
     * download URLs.
     */
    private final ResolversHandler resolversHandler;
    private final NotificacaoService notificacaoService;
    /**
     * Reads the Spring Batch job parameters of the job execution linked to a comunicado.
     */
    private final BatchService batchService;
    /**
     * Renders the grouped report for CONTRIBUINTE lots; comunicadoParamLoader supplies that
     * report's parameter list.
     */
    private final AiseRelatorioService aiseRelatorioService;
    private final ComunicadoParamLoader comunicadoParamLoader;

    /**
     * The RSQL string and paging go straight to the inherited findByRsql. Each entity in the page
     * is mapped to a DTO, so total count and page metadata are kept.
     */
    public Page<ComunicadoDto> search(String search, Pageable pageable) {
        return findByRsql(search, pageable)
            .map(ComunicadoDto::from);
    }

    public ComunicadoDto findComunicadoDTOById(final ComunicadoId comunicadoId) {
        final Comunicado comunicado = this.comunicadoRepository.findOne(comunicadoId);

        // A missing record is reported as a validation error naming all three key parts, so
        // callers never receive null.
        if (Objects.isNull(comunicado)) {
            throw new EloValidationException(String.format(
                "Não foi possível encontrar o comunicado com identificador: Entidade %d, Exercicio %d e idComunicado %d",
                comunicadoId.getEntidade(),
                comunicadoId.getExercicio(),
                comunicadoId.getIdComunicado()));
        }

        ComunicadoDto comunicadoDTO = ComunicadoDto.from(comunicado);

        // A comunicado with no batch job execution is returned without job parameters. Otherwise
        // the parameters are fetched by the execution id and attached to the DTO.
        BatchJobExecution batchJobExecution = comunicado.getBatchJobExecutionComunicado();
        if (Objects.isNull(batchJobExecution)) {
            return comunicadoDTO;
        }

        final JobParameters jobParameters = this.batchService.getJobParametersById(batchJobExecution.getId());
        comunicadoDTO.setJobParameters(jobParameters);

        return comunicadoDTO;
    }

    /**
     * Only checks that the comunicado exists and is not cancelled. It returns nothing and changes
     * nothing, and throws EloValidationException on either failure.
     */
    public void validateEnderecosGlobais(final Long entidade,final Long exercicio,final Long idComunicado)
        throws Exception {

        final ComunicadoId comunicadoId = ComunicadoId.of(entidade, exercicio, idComunicado);
        final Comunicado comunicado = this.comunicadoRepository.findOne(comunicadoId);

        if (Objects.isNull(comunicado)) {
            throw new EloValidationException(String.format(
                "Não foi possível encontrar o comunicado com identificador: Entidade %d, Exercicio %d e idComunicado %d",
                entidade, exercicio, idComunicado));
        }

        if (SituacaoComunicado.CANCELADO.equals(comunicado.getSituacao())) {
            throw new EloValidationException("Este comunicado já foi cancelado");
        }
    }

    /**
     * Cancels a comunicado together with all its cadastros. Existence and the
     * not-already-cancelled state are checked first, so a second cancel fails with a validation
     * error and no update runs.
     */
    public Comunicado cancelComunicado(
        final Long entidade,
        final Long exercicio,
        final Long idComunicado
    ){
        final ComunicadoId comunicadoId = ComunicadoId.of(entidade, exercicio, idComunicado);
        final Comunicado comunicado = this.comunicadoRepository.findOne(comunicadoId);

        if (Objects.isNull(comunicado)) {
            throw new EloValidationException(String.format(
                "Não foi possível encontrar o comunicado com identificador: Entidade %d, Exercicio %d e idComunicado %d",
                entidade, exercicio, idComunicado));
        }

        if (SituacaoComunicado.CANCELADO.equals(comunicado.getSituacao())) {
            throw new EloValidationException("Este comunicado já foi cancelado");
        }

        // The cadastros are cancelled in bulk before the parent, setting both the situation and
        // its description text. The parent is then updated by its own query, and setSituacao makes
        // the returned object show the cancelled state.
        this.comunicadoCadastroRepository.updateComunicadoCadastrosSituacao(
            entidade,
            exercicio,
            idComunicado,
            SituacaoComunicadoCadastro.CANCELADO,
            SituacaoComunicadoCadastro.CANCELADO.getDescricao());
        this.comunicadoRepository.updateComunicadoSituacaoCancelado(entidade, exercicio, idComunicado);
        comunicado.setSituacao(SituacaoComunicado.CANCELADO);

        return comunicado;
    }

    @Async
    @Transactional
    public void printLoteComunicado(Long entidade, Long exercicio, Long idComunicado, String search, Sort sort) {

        final ComunicadoId comunicadoId = ComunicadoId.of(entidade, exercicio, idComunicado);

        // The task record is created and the STARTED notification sent before the comunicado is
        // even loaded. The notification id returned here is passed to the final COMPLETED or
        // FAILED message.
        final TarefaAssincronaExecucao execucao =
            this.tarefaAssincronaService.createTarefaAssincronaImpressaoLoteComunicado(comunicadoId.toString());
        final Long tarefa = execucao.getTarefaAssincrona().getId();
        // The current user is read once and passed to every notification sent during this run.
        final UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();
        final Optional<UUID> notificacaoId = this.notificacaoService.send(
            "Geração de Comunicados em Lote",
            String.format("Iniciada a geração do PDF do Lote de Comunicado da tarefa %s", tarefa),
            execucao.getTarefaAssincrona(),
            empty(),
            userSecurityDTO,
            NotificationStatus.STARTED);

        final Comunicado comunicado = this.comunicadoRepository.findById(ComunicadoId.of(entidade, exercicio, idComunicado))
            .orElseThrow(() -> new EloValidationException(String.format("Comunicado com ID %s não encontrado", comunicadoId)));
        // search and sort choose which cadastros go into this lot. The same list is later marked
        // IMPRESSO.
        List<ComunicadoCadastro> comunicadosCadastro = this.comunicadoCadastroService.findByRsql(entidade, exercicio, idComunicado, search, sort);
        // When the notification type's filter is CONTRIBUINTE, one grouped report is printed for
        // the whole comunicado. Any other filter merges each cadastro's own PDF.
        if (TipoFiltroNotificacaoComunicado.CONTRIBUINTE.equals(comunicado.getTipoNotificacao().getTipoFiltro())) {
            imprimeLoteComunicadoInformacoesAgrupadas(comunicado, comunicadosCadastro, execucao, tarefa, userSecurityDTO, notificacaoId);
        }else {
            groupArquivosLoteComunicado(comunicadosCadastro, comunicadoId, execucao, tarefa, userSecurityDTO, notificacaoId);
        }
    }

    /**
     * The storage key is the 'oxy_tributos/' prefix plus the comunicado's idArquivoImpressao, e.g.
     * an id abc gives oxy_tributos/abc. Any failure, including a missing comunicado, is rethrown
     * as a validation error with the cause's message appended.
     */
    public String getUrlArquivoLoteComunicado(Long entidade, Long exercicio, Long idComunicado) {
        try {
            Comunicado communicado = this.comunicadoRepository.findById(ComunicadoId.of(entidade, exercicio, idComunicado))
                .orElseThrow(() -> new EloValidationException("Comunicado não encontrado"));
            // The tenant is read from TenantContextHolder, so it must be set when this runs.
            ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/" + communicado.getIdArquivoImpressao());
            return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
        } catch(Exception ex) {
            throw new EloValidationException("Falha ao recuperar URL de download do arquivo."+ex.getMessage());
        }
    }

    /**
     * A lot can be printed when the comunicado exists, is not cancelled and no lot print of it
     * (task IMPRESSAO_COMUNICADO_LOTE, key ID_LOTE_COMUNICADO) is running.
     */
    public boolean podeImprimirLote(final ComunicadoId comunicadoId) {
        final Comunicado comunicado = this.comunicadoRepository.findById(comunicadoId)
            .orElseThrow(() -> new EloValidationException(String.format("Comunicado com ID %s não encontrado", comunicadoId)));
        // The task key is comunicadoId.toString(), the same string printLoteComunicado passes when
        // it creates the print task, so a running print of this comunicado is found.
        return !SituacaoComunicado.CANCELADO.equals(comunicado.getSituacao())
            && !this.tarefaAssincronaService.existsProcessoEmExecucao(
                TipoTarefaAssincrona.IMPRESSAO_COMUNICADO_LOTE, "ID_LOTE_COMUNICADO", comunicadoId.toString());
    }

    /**
     * Sends the same message to the CNPJ/CPF of each cadastro's person in the comunicado, and
     * skips cadastros without a person. Nothing is caught here, so one failed send stops the
     * remaining ones and reaches the caller.
     */
    public void notificarTodos(NotificacaoComunicadoContribuinteDTO notificacaoDTO) {
        if(Objects.isNull(notificacaoDTO.getIdComunicado())) {
            throw new EloValidationException("O id do comunicado é obrigatório");
        }
        final Comunicado comunicado = this.comunicadoRepository
            .findById(ComunicadoId.of(
                notificacaoDTO.getEntidade(),
                notificacaoDTO.getExercicio(),
                notificacaoDTO.getIdComunicado()
            ))
            .orElseThrow(() -> new EloValidationException("Comunicado não encontrado"));

        comunicado.getCadastros().forEach(comunicadoCadastro -> {
            if(Objects.nonNull(comunicadoCadastro.getPessoa()) ) {
                final Pessoa pessoa = comunicadoCadastro.getPessoa();
                notificacaoService.send(
                    "Notificação de Comunicado",
                    notificacaoDTO.getMensagem(),
                    pessoa.getCnpjCpf(),
                    empty(),
                    NotificationStatus.COMPLETED, true, "");
            }
        });
    }

    /**
     * Notifies only the listed sequences. Each lookup and send has its own try block, so a missing
     * cadastro or a failed send is logged and the other sequences are still notified.
     */
    public void notificarPorContribuinte(NotificacaoComunicadoContribuinteDTO notificacaoDTO) {
        if(Objects.isNull(notificacaoDTO.getIdComunicado())) {
            throw new EloValidationException("O id do comunicado é obrigatório");
        }
        notificacaoDTO.getSequencias().forEach(sequencia -> {
            try {
                // The cadastro key is the comunicado key plus the sequence number. A miss throws
                // NOT_FOUND, which the catch below only logs.
                final ComunicadoCadastro comunicadoCadastro = this.comunicadoCadastroRepository
                    .findById(ComunicadoCadastroId.of(
                        notificacaoDTO.getEntidade(),
                        notificacaoDTO.getExercicio(),
                        notificacaoDTO.getIdComunicado(),
                        sequencia.getSequencia()
                    ))
                    .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, "Comunicado Cadastro não encontrado"));

                if(Objects.nonNull(comunicadoCadastro.getPessoa()) ) {
                    final Pessoa pessoa = comunicadoCadastro.getPessoa();
                    notificacaoService.send(
                        "Notificação de Comunicado",
                        notificacaoDTO.getMensagem(),
                        pessoa.getCnpjCpf(),
                        empty(),
                        NotificationStatus.COMPLETED, true, "");
                }
            } catch(Exception ex) {
                log.error("Erro ao notificar contribuinte", ex);
            }
        });
    }

    /**
     * A null list throws before the try block, so the error branch below does not handle it and
     * the exception leaves this method.
     */
    private void groupArquivosLoteComunicado(final List<ComunicadoCadastro> comunicadosCadastro,
                                             final ComunicadoId comunicadoId,
                                             final TarefaAssincronaExecucao execucao,
                                             final Long tarefa,
                                             final UserSecurityDTO userSecurityDTO,
                                             final Optional<UUID> notificacaoId) {
        if (Objects.isNull(comunicadosCadastro)) {
            throw new EloValidationException(
                String.format("Não foi possível encontrar o Lote de Comunicado de id %s.", comunicadoId.toString()));
        }
        try {
            log.info("Iniciando o agrupamento dos arquivos de Lote de Comunicado");
            // The whole PDF is built in memory before upload. The stored file's id is then set as
            // idArquivoImpressao on the comunicado, reached through each cadastro's key.
            ArquivoNovoRequest arquivoNovoRequest = getArquivoNovoRequest(comunicadoId.toString(), comunicadosCadastro);
            Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);
            comunicadosCadastro.forEach(comunicadoCadastro -> {
                comunicadoCadastro.getId().getComunicado().setIdArquivoImpressao(arquivo.getId());
                comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.IMPRESSO);
                comunicadoCadastro.setDescricaoSituacao(SituacaoComunicadoCadastro.IMPRESSO.getDescricao());
            });
            // All cadastros are saved in one batch with IMPRESSO and its description. Only after
            // that is the task finalized and the COMPLETED notification sent.
            this.comunicadoCadastroRepository.saveAll(comunicadosCadastro);
            tarefaAssincronaService.finalizarExecucao(execucao);

            this.notificacaoService.send(
                "Finalizada Geração de Comunicados em Lote",
                String.format("Finalizada com sucesso a geração do PDF do Lote de Comunicado da tarefa %s", tarefa),
                execucao.getTarefaAssincrona(),
                notificacaoId,
                userSecurityDTO,
                NotificationStatus.COMPLETED);

            log.info("Finalizado o agrupamento dos arquivos de Lote de Comunicado e disponibilizado no S3");
        } catch (Exception e) {
            // Any failure while building, uploading or saving marks the task with the exception
            // message and sends a FAILED notification instead of rethrowing, so the async run ends
            // normally.
            this.tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());

            this.notificacaoService.send(
                "Erro na Geração de Comunicados em Lote",
                String.format("Ocorreu um erro na geração do PDF do Lote de Comunicado da tarefa %s", tarefa),
                execucao.getTarefaAssincrona(),
                notificacaoId,
                userSecurityDTO,
                NotificationStatus.FAILED);

            log.error("Erro ao agrupar arquivos de Lote de Comunicado {} ", e.getMessage(), e);
        }
    }

    /**
     * Merges the cadastro PDFs and wraps the result in an upload request. An IOException from
     * rendering or merging propagates to the caller's catch.
     */
    private ArquivoNovoRequest getArquivoNovoRequest(String comunicadoId, List<ComunicadoCadastro> comunicadosCadastro)
        throws IOException {
        InputStream inputStream = groupArquivosLoteComunicado(comunicadosCadastro);
        return uploadArquivoAgrupado(comunicadoId, inputStream);
    }

    /**
     * Counterpart for the grouped report. An IOException is rethrown unchecked with its message,
     * which the caller's general catch still handles.
     */
    private ArquivoNovoRequest getArquivoNovoRequestAgrupado(final Comunicado comunicado) {
        try {
            InputStream inputStream = groupLoteComunicadoAgrupado(comunicado);
            return uploadArquivoAgrupado(comunicado.getId().toString(), inputStream);
        } catch (IOException e) {
            log.error("Erro ao gerar relatório agrupado no método getArquivoNovoRequestAgrupado", e.getMessage(), e);
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The name is Comunicado_Lote_ followed by the id and the local time to the minute, so two
     * runs for one comunicado within the same minute get the same name. Tenant, module and PDF
     * content type are fixed here.
     */
    private ArquivoNovoRequest uploadArquivoAgrupado(String comunicadoId, InputStream inputStream) {
        String nomeArquivo = String.format("Comunicado_Lote_%s_%s", comunicadoId,
            LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));

        return ArquivoNovoRequest
            .builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
            .fileName(nomeArquivo)
            .content(inputStream)
            .contentType(ContentType.APPLICATION_PDF)
            .build();
    }

    /**
     * Each cadastro is rendered separately from its four key parts and appended in list order to
     * one target document. Each source is closed right after it is appended, and the merged
     * document is saved to a byte array that becomes the upload stream.
     */
    private InputStream groupArquivosLoteComunicado(List<ComunicadoCadastro> comunicadosCadastro) throws IOException {
        try (PDDocument document = new PDDocument()) {
            for (ComunicadoCadastro comunicadoCadastro : comunicadosCadastro) {
                PDFMergerUtility pdfMerge = new PDFMergerUtility();
                byte[] arquivoTemp = comunicadoCadastroService.print(
                    comunicadoCadastro.getId().getComunicado().getId().getEntidade(),
                    comunicadoCadastro.getId().getComunicado().getId().getExercicio(),
                    comunicadoCadastro.getId().getComunicado().getId().getIdComunicado(),
                    comunicadoCadastro.getId().getSequencia());
                try (PDDocument pdfDocument = PDDocument.load(arquivoTemp)) {
                    pdfMerge.appendDocument(document, pdfDocument);
                }
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            document.save(byteArrayOutputStream);
            return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        }
    }

    /**
     * Renders the grouped report once, copies its pages one by one into a new document and saves
     * that to bytes. Both documents stay open until after the save and are closed when the block
     * ends.
     */
    private InputStream groupLoteComunicadoAgrupado(final Comunicado comunicado) throws IOException {
        byte[] arquivoTemp = printComunicadoAgrupado(comunicado);
        ByteArrayInputStream inputStream = new ByteArrayInputStream(arquivoTemp);
        try (PDDocument document = new PDDocument(); PDDocument pdfDocument = PDDocument.load(inputStream)) {

            for (int i = 0; i < pdfDocument.getNumberOfPages(); i++) {
                document.addPage(pdfDocument.getPage(i));
            }

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            document.save(byteArrayOutputStream);
            return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
        }
    }

    public TipoFiltroNotificacaoComunicado findTipoFiltroNotificacaoByComunicadoId(final ComunicadoId id) {
        return this.comunicadoRepository.findTipoFiltroNotificacaoByComunicadoId(id);
    }

    /**
     * Every upload and signed URL in this class goes through the client this resolver returns.
     */
    private ArquivoClient resolveArquivoClient() {
        return this.resolversHandler.getArquivoClientMinio();
    }

    /**
     * Grouped path: one report for the whole comunicado is rendered and uploaded, and every
     * filtered cadastro is marked IMPRESSO. The file id is saved on the comunicado itself before
     * the task is finalized. Failures are handled the same way as on the merge path.
     */
    private void imprimeLoteComunicadoInformacoesAgrupadas(
        final Comunicado comunicado,
        final List<ComunicadoCadastro> comunicadosCadastro,
        final TarefaAssincronaExecucao execucao,
        final Long tarefa,
        final UserSecurityDTO userSecurityDTO,
        final Optional<UUID> notificacaoId){
        try {
            log.info("Iniciando o agrupamento dos arquivos de Lote de Comunicado");
            ArquivoNovoRequest arquivoNovoRequest = getArquivoNovoRequestAgrupado(comunicado);
            Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);
            updateComunicadosCadastroAsImpresso(comunicadosCadastro);
            updateIdArquivoImpressaoPorContribuinte(comunicado, arquivo);

            tarefaAssincronaService.finalizarExecucao(execucao);
            notificacaoService.send(
                "Finalizada Geração de Comunicados em Lote",
                String.format("Finalizada com sucesso a geração do PDF do Lote de Comunicado da tarefa %s", tarefa),
                execucao.getTarefaAssincrona(),
                notificacaoId,
                userSecurityDTO,
                NotificationStatus.COMPLETED);

            log.info("Finalizado o agrupamento dos arquivos de Lote de Comunicado e disponibilizado no S3");
        } catch (Exception e) {
            tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());

            notificacaoService.send(
                "Erro na Geração de Comunicados em Lote",
                String.format("Ocorreu um erro na geração do PDF do Lote de Comunicado da tarefa %s", tarefa),
                execucao.getTarefaAssincrona(),
                notificacaoId,
                userSecurityDTO,
                NotificationStatus.FAILED);

            log.error("Erro ao agrupar arquivos de Lote de Comunicado {} ", e.getMessage(), e);
        }
    }

    /**
     * A null comunicado is a validation error, and so is a null or empty result from the report
     * service, since ArrayUtils.isEmpty covers both. Callers therefore always get non-empty bytes.
     */
    public byte[] printComunicadoAgrupado(final Comunicado comunicado) {
        if (Objects.isNull(comunicado)) {
            throw new EloValidationException("Não foi possível encontrar o Lote de Comunicado.");
        }

        final byte[] file = aiseRelatorioService.imprimirRelatorioGenerico(buildReportFilters(comunicado));
        if (ArrayUtils.isEmpty(file)) {
            throw new EloValidationException("Não foi possível imprimir o comunicado.");
        }

        return file;
    }

    /**
     * Null-safe chain: a null comunicado, a null notification type or a null report all end in the
     * same validation error.
     */
    private Relatorio getRelatorio(Comunicado comunicado) {
        return Optional.ofNullable(comunicado)
            .map(Comunicado::getTipoNotificacao)
            .map(TipoNotificacaoComunicado::getRelatorio)
            .orElseThrow(() -> new EloValidationException("Comunicado sem relatório informado"));
    }

    /**
     * Builds the generic report request from the notification type's report: its id, module and
     * type, a row filter, the loaded parameters and two sub-reports.
     */
    private ImprimirRelatorioDTO buildReportFilters(final Comunicado comunicado) {
        final Relatorio relatorio = getRelatorio(comunicado);

        final ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setRelatorio(relatorio.getId().getRelatorio());
        dto.setModulo(relatorio.getId().getModulo());
        // The report type is converted by its value from the entity's type into the DTO's
        // TipoRelatorio.
        dto.setTipoRelatorio(TipoRelatorio.fromValue(relatorio.getTipoRelatorio().getValue()));
        // Rows are restricted by exercicio and idComunicado only. For example, exercicio 3 and id
        // 15 give ' b.exercicio = 3 and b.idComunicado = 15 '.
        dto.setFiltro(String.format(" b.exercicio = %d and b.idComunicado = %d ",
            comunicado.getId().getExercicio(), comunicado.getId().getIdComunicado()));
        dto.setListParametros(comunicadoParamLoader.load());

        // Built from the filter already stored on the DTO, so the sub-reports select the same
        // exercicio and comunicado as the main report.
        dto.setSubReports(createSubReport(dto.getFiltro()));

        return dto;
    }

    private SubReportDTO createSubReport(String filtro) {
        final SubReportDTO subReportDTO = new SubReportDTO();
        // Both items, 'Bloqueto' and 'Setor', carry the same filter. A hash set holds them, so
        // they have no fixed order.
        subReportDTO.setItems(Sets.newHashSet(new SubReportItemDTO("Bloqueto", filtro), new SubReportItemDTO("Setor", filtro)));
        return subReportDTO;
    }

    private void updateComunicadosCadastroAsImpresso(List<ComunicadoCadastro> comunicadosCadastro) {
        comunicadosCadastro.forEach(comunicadoCadastro -> {
            comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.IMPRESSO);
            comunicadoCadastro.setDescricaoSituacao(SituacaoComunicadoCadastro.IMPRESSO.getDescricao());
        });
        this.comunicadoCadastroRepository.saveAll(comunicadosCadastro);
    }

    /**
     * The stored file id goes on the comunicado rather than on each cadastro.
     * getUrlArquivoLoteComunicado reads it from there.
     */
    private void updateIdArquivoImpressaoPorContribuinte(Comunicado comunicado, Arquivo arquivo) {
        comunicado.setIdArquivoImpressao(arquivo.getId());
        this.comunicadoRepository.save(comunicado);
    }
}
