/*
 * Builds one PDF per petition in a batch, made of the petition followed by its linked CDAs, zips
 * them, stores the zip through the file client and records a signed download URL on an
 * asynchronous task. gerarArquivoUnificadoEmLote drives the flow: it validates the ids, creates
 * the task execution and sends a STARTED notification. It then runs
 * generateArquivoUnificadoEAgrupar, generateArquivoZipado and finalizarTarefaEAtualizarParametro
 * in that order, since each needs the previous result. buildDocumentoUnificado does the
 * per-petition work, merging PDFs in memory with PDFBox and stamping the petition with the
 * generation time. Any failure after the task exists marks the execution as failed and sends a
 * FAILED notification linked to the first one.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.documento.peticao.LotePeticaoService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.transaction.Transactional;

import lombok.AllArgsConstructor;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class DocumentoUnificadoPeticaoCdaService {

  private static final Logger LOGGER = LoggerFactory.getLogger(DocumentoUnificadoPeticaoCdaService.class);

  private final TarefaAssincronaService tarefaAssincronaService;
  private final LotePeticaoService lotePeticaoService;
  private final CertidaoDividaAtivaService certidaoDividaAtivaService;
  private final DocumentoService documentoService;
  private final NotificacaoService notificacaoService;
  private final ResolversHandler resolversHandler;

  /**
   * Runs on a Spring async executor, so the caller gets no result or exception back.
   */
  @Async
  @Transactional
  public void gerarArquivoUnificadoEmLote(List<Long> idsPeticoes) {
    LOGGER.info("Validando a possibilidade de iniciar processo assíncrono de geração de arquivos unificado. ");
    // Validation runs before the task is created and outside the try, so a rejected request leaves
    // no task, no execution and no notification.
    validateIniciarTarefaGeracaoArquivo(idsPeticoes);
    LOGGER.info("Iniciando geração de arquivos unifados Petição + CDA. IDS Petição: {}", idsPeticoes);

    TarefaAssincronaExecucao execucao = tarefaAssincronaService.createTarefaAssincronaGeracaoArquivoUnificadoPeticaoCda(idsPeticoes);
    Long tarefa = execucao.getTarefaAssincrona().getId();

    UserSecurityDTO userSecurityDTO = SecurityUtils.getUserSecurityDTO();
    // The returned id is passed to the later COMPLETED or FAILED send so that those sends refer to
    // this same notification.
    Optional<UUID> notificacaoId = notificacaoService.send("Iniciando Geração Petições em Lote",
        String.format("Iniciando a geração do PDF das Petições em Lote %s", tarefa), execucao.getTarefaAssincrona(), Optional.empty(),
        userSecurityDTO, NotificationStatus.STARTED);

    try {
      byte[] zip = generateArquivoUnificadoEAgrupar(idsPeticoes);
      Arquivo arquivo = generateArquivoZipado(zip);
      TarefaAssincrona tarefaAssincrona = finalizarTarefaEAtualizarParametro(tarefa, arquivo, execucao);
      notificacaoService.send("Finalizada geração de PDF de CDA em lote",
          String.format("Finalizada com sucesso a geração do PDF do Lote CDA da tarefa %s", tarefa), tarefaAssincrona, notificacaoId,
          userSecurityDTO, NotificationStatus.COMPLETED);
      LOGGER.info("Finalizado o agrupamento dos arquivos unificados de Petição + CDA e disponibilizado no S3. Petições: {}", idsPeticoes);
    } catch (Exception e) {
      tarefaAssincronaService.marcarExecucaoComErro(execucao, e.getMessage());
      LOGGER.error("Erro ao agrupar arquivos unificados de Petição + CDA {} ", e.getMessage(), e);
      notificacaoService.send("Finalizado o agrupamento dos arquivos unificados de Petição + CDA",
          String.format("Ocorreu um erro na geração do PDF do Lote CDA da tarefa %s", tarefa), execucao.getTarefaAssincrona(), notificacaoId,
          userSecurityDTO, NotificationStatus.FAILED);
    }

  }

  /**
   * Fails when the task has no parameters, before any URL is generated. Otherwise it writes a
   * signed GET URL for the stored zip, in the current tenant, into the task parameters, and only
   * then finalizes the execution.
   */
  public TarefaAssincrona finalizarTarefaEAtualizarParametro(Long tarefa, Arquivo arquivo, TarefaAssincronaExecucao execucao) {
    TarefaAssincrona tarefaAssincrona = tarefaAssincronaService.findOne(tarefa);
    if (tarefaAssincrona.getParametros().isEmpty()) {
      throw new IllegalArgumentException("Tarefa não possui parâmetros para atualizar!");
    }

    var arquivoDownloadRequest = ArquivoDownloadRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()),
        arquivo.getFullPath());
    ArquivoUrl url = resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest);
    TarefaAssincrona tarefaAtualizada = tarefaAssincronaService.updateTarefaComParametroUrlArquivo(tarefaAssincrona, url.getUrlAssinada());
    tarefaAssincronaService.finalizarExecucao(execucao);

    return tarefaAtualizada;
  }

  /**
   * Duplicate ids are dropped first, so [3, 3, 5] builds two PDFs. A petition whose PDF fails with
   * IOException is logged and left out of the zip, while any other exception aborts the whole
   * batch. Entries are keyed by file name, and Collectors.toMap throws IllegalStateException if
   * two petitions produce the same name.
   */
  public byte[] generateArquivoUnificadoEAgrupar(List<Long> idsPeticoes) {
    Map<String, ArquivoNovoRequest> arquivosUnificados = idsPeticoes.stream()
        .distinct()
        .flatMap(idPeticao -> {
          try {
            return Stream.of(buildDocumentoUnificado(idPeticao));
          } catch (IOException e) {
            LOGGER.error("Erro ao gerar arquivo unificado para a petição: {}", idPeticao, e);
            return Stream.empty();
          }
        })
        .collect(Collectors.toMap(ArquivoNovoRequest::getFileName, Function.identity()));

    return FileUtils.zipBytes(arquivosUnificados);
  }

  /**
   * The zip bytes are wrapped in an in-memory stream and stored under the current tenant with a
   * zip content type.
   */
  public Arquivo generateArquivoZipado(byte[] zip) {
    LOGGER.info("Salvando arquivo agrupado no S3");
    ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest.builder(Tenant.create(TenantContextHolder.getCurrentTenantId()),
            Modulo.OXY_TRIBUTOS)
        .fileName(createNomeArquivoUnificadoZip())
        .content(new ByteArrayInputStream(zip))
        .contentType(ContentType.APPLICATION_ZIP)
        .build();
    return resolveArquivoClient().criarArquivo(arquivoNovoRequest);
  }

  private String createNomeArquivoUnificadoZip() {
    // The timestamp has one-second resolution, so two batches finished within the same second get
    // the same name.
    return String.format("arquivos_unifacados_%s.zip", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss")));
  }

  private ArquivoClient resolveArquivoClient() {
    return resolversHandler.getArquivoClientMinio();
  }

  /**
   * Order matters: the emptiness check runs first, so a null list fails with
   * IllegalArgumentException before toString is called on it.
   */
  private void validateIniciarTarefaGeracaoArquivo(List<Long> idsPeticoes) {
    validateIdsPeticoes(idsPeticoes);
    validateTarefaEmExecucaoGeracaoArquivoUnificado(idsPeticoes);
  }

  private void validateTarefaEmExecucaoGeracaoArquivoUnificado(List<Long> idsPeticoes) {
    // The lookup key is the list's toString, so only a running task for the same ids in the same
    // order matches: [1, 2] blocks another [1, 2] but not [2, 1].
    Boolean existeProcessoEmExecucao = tarefaAssincronaService.existsProcessoEmExecucao(
        TipoTarefaAssincrona.GERACAO_ARQUIVO_UNIFICADO_PETICAO_CDA, "CHAVE_IDSPETICOES_GERACAO_ARQUIVO_UNIFICADO_PETICAO_CDA",
        idsPeticoes.toString());

    // Comparing against Boolean.TRUE treats a null answer as no running task.
    if (Boolean.TRUE.equals(existeProcessoEmExecucao)) {
      throw new IllegalArgumentException(
          String.format("Já existe um processo em execução para geração de arquivo unificado! Parametros: %s", idsPeticoes));
    }
  }

  private void validateIdsPeticoes(List<Long> idsPeticoes) {
    // Returns early for a non-empty list; a null or empty list falls through to the exception.
    if (!(Objects.isNull(idsPeticoes) || idsPeticoes.isEmpty())) return;
    throw new IllegalArgumentException("Lista de ids de petições não pode estar vazia para gerar arquivo unificado!");
  }

  /*
   * O método irá montar um documento com todas as informações de uma petição. Primeiro irá imprimir a petição, e em seguida irá imprimir
   * todas as certidões de dívida ativa associadas a essa petição. O arquivo será montado com as informações da petição primeiramente, e
   * então as informações organizadas das CDAs, na ordem natural da lista de certidões de dívida ativa.
   */
  public ArquivoNovoRequest buildDocumentoUnificado(Long idPeticao) throws IOException {
    // The target document starts empty and receives pages in order: the petition first, then each
    // CDA in list order.
    try (PDDocument document = new PDDocument()) {
      Documento documento = documentoService.findOne(idPeticao);

      LOGGER.info("Iniciando impressão do documento da Petição: {}", idPeticao);
      byte[] peticaoInfo = lotePeticaoService.printPeticao(idPeticao);
      mergeInfoToDocument(document, peticaoInfo);

      LOGGER.info("Iniciando impressão do documento das CDA da Petição: {}", idPeticao);
      for (Documento documentoCda : documento.getCertidoesDividaAtivaPeticao()) {
        byte[] certidaoDividaAtivaInfo = certidaoDividaAtivaService.printCertidaoDividaAtiva(documentoCda.getId());
        mergeInfoToDocument(document, certidaoDividaAtivaInfo);
      }

      // The petition's generation timestamp is updated here, before the zip is built or stored.
      documento.setDataArquivoUnificadoGerado(LocalDateTime.now());
      documentoService.update(documento);

      return createNewFileRequest(documento.getDocumento(), documento.getExercicio(), saveDocument(document));
    }
  }

  /**
   * A new merger is created for each append, and each source PDF is loaded from bytes, appended
   * and closed at once.
   */
  private void mergeInfoToDocument(PDDocument document, byte[] infoToAppendDocumento) throws IOException {
    PDFMergerUtility pdfMerge = new PDFMergerUtility();
    appendInfoToDocument(document, pdfMerge, infoToAppendDocumento);
  }

  private void appendInfoToDocument(PDDocument document, PDFMergerUtility pdfMerge, byte[] info) throws IOException {
    try (PDDocument pdfDocument = PDDocument.load(info)) {
      pdfMerge.appendDocument(document, pdfDocument);
    }
  }

  /**
   * Serializes the merged PDF into memory and closes it; the try-with-resources in
   * buildDocumentoUnificado closes it again afterwards.
   */
  private InputStream saveDocument(PDDocument document) throws IOException {
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    document.save(byteArrayOutputStream);
    document.close();
    return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
  }

  /**
   * The name is the timestamp in brackets, then the exercise, an underscore and the value passed
   * as idPeticao, which the caller fills with the petition's documento number. For example,
   * exercise 42 and number 15 give "[<timestamp>]42_15.pdf".
   */
  private ArquivoNovoRequest createNewFileRequest(Long idPeticao, Long exercicioPeticao, InputStream inputStream) {
    String nomeArquivo = String.format("[%s]%d_%d.pdf", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss")),
        exercicioPeticao, idPeticao);
    return ArquivoNovoRequest.builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
        .fileName(nomeArquivo)
        .content(inputStream)
        .contentType(ContentType.APPLICATION_PDF)
        .build();
  }

}
