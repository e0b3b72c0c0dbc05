/*
 * Builds protest documents and stores them through the file client from the resolver handler. A
 * protest's grouped document is one PDF built in a fixed order: an optional cover term, the debt
 * certificate (CDA) recalculated to a reference date, and the payment slips generated for its
 * debts. The PDF is uploaded and the returned file UUID is written on the `Protesto`. Entry points
 * generate one document, generate many while recording per-item failures, clear generated links in
 * bulk, zip every document of a remittance, and produce protest certificates from a Jasper
 * template. Signed download URLs are built from the storage path pattern plus the file UUID under
 * the current tenant.
 */
package br.com.ralronex.tributos.service.documento;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoBloqueto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.relatorio.RelatorioPK;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.CertidaoProtestoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.FalhaRemocaoDocumentoDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.GeraDocumentoAgrupadoRequest;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.documento.cda.AtualizaItensParcelasDTO;
import br.com.ralronex.tributos.enums.SituacaoRemessaProtesto;
import br.com.ralronex.tributos.report.loader.ExtratoDebitoParamLoader;
import br.com.ralronex.tributos.repository.DividaFormaPagamentoRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaItemRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaRepository;
import br.com.ralronex.tributos.repository.ProtestoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CertidaoDividaAtivaService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DocumentoItemDividaAtivaService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.ModeloBoletoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.ProtestoService;
import br.com.ralronex.tributos.service.RelatorioService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.exception.GeraBoletoException;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.util.LongUtils;

import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

/**
 * Stateless Spring service whose collaborators are all injected through the Lombok constructor;
 * every upload and download goes through `resolveArquivoClient` and uses the tenant taken from
 * `TenantContextHolder` at call time.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class DocumentoProtestoService {

  private final AiseRelatorioService aiseRelatorioService;

  private final EntidadeRepository entidadeRepository;

  private final ParametroGeralService parametroGeralService;

  private final RelatorioService relatorioService;

  private final CertidaoDividaAtivaService certidaoDividaAtivaService;

  private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;

  private final CalculoAcrescimoService calculoAcrescimoService;

  private final GeraBoletoService geraBoletoService;

  private final AisePdfService aisePdfService;

  private final ResolversHandler resolversHandler;

  private final ProtestoRepository protestoRepository;

  private final ProtestoService protestoService;

  private final ProtestoRemessaRepository protestoRemessaRepository;

  private final ProtestoRemessaItemRepository protestoRemessaItemRepository;

  private final ModeloBoletoService modeloBoletoService;

  private final ExtratoDebitoParamLoader extratoDebitoParamLoader;

  private final ReportFileResolverFactory reportFileResolverFactory;

  private final DividaFormaPagamentoRepository dividaFormaPagamentoRepository;

  private final FormaPagamentoService formaPagamentoService;

  private final ContextService contextService;

  /**
   * Storage path of a stored file: the UUID is placed after the module prefix, so a file with UUID
   * u is found at "oxy_tributos/u" when downloading or signing URLs.
   */
  private static final String PATH_TRIBUTOS_S3 = "oxy_tributos/%s";
  /**
   * One report parameter per line as "name=value" followed by the platform line separator (`%n`);
   * `buildImpressaoTermoProtesto` concatenates four of these into a single string.
   */
  private static final String PARAM_FORMAT = "%s=%s%n";
  /**
   * Maximum length kept for the failure note written on a protest; longer messages are cut to
   * their first 500 characters.
   */
  private static final int MAX_OBSERVACAO_GERACAO_DOCUMENTO = 500;

  /**
   * Loads the protest (or fails with a validation error naming the id), builds its PDF, uploads it
   * and returns the new file UUID. The acréscimo lists are built with the non-batch factory here,
   * unlike the bulk path. The protest is saved only after the PDF is closed; that save persists
   * both the new file id and the slip links added while the slips were generated.
   */
  public UUID gerarTermoProtesto(final Long idProtesto, final LocalDate dataReferencia) throws IOException {
    final Protesto protesto = protestoRepository.findById(idProtesto).orElseThrow(() -> new EloValidationException(
        String.format("Não foi possível encontrar o protesto com id %d", idProtesto)));
    ListasNecessariasCalculaAcrescimoDTO listaAcrescimo = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
    try (PDDocument pdf = new PDDocument()) {
      // The order of the merge calls is the page order: cover, then CDA, then slips.
      mergePdfProtestoSeHabilitado(pdf, protesto);
      mergePdfCda(pdf, protesto.getDocumento(), listaAcrescimo, dataReferencia);
      createBoletosAndMergePdf(protesto, pdf, dataReferencia);
      savePdfAndUploadArquivoS3(pdf, protesto);
    }
    protestoRepository.save(protesto);
    return protesto.getIdTermoProtestoS3();
  }

  /**
   * Clears the generated-document link of each found protest that passes validation and returns
   * one failure entry per rejected protest. Ids with no matching row are skipped silently by
   * `findAllById`. Only the reference on the entity is cleared; this method makes no call to the
   * file client.
   */
  public List<FalhaRemocaoDocumentoDTO> excluirDocumentosGeradosEmLote(final List<Long> idsProtesto) {
    var protestos = protestoRepository.findAllById(idsProtesto);
    var falhas = new ArrayList<FalhaRemocaoDocumentoDTO>();
    var paraAtualizar = new ArrayList<Protesto>();
    for (var p : protestos) {
      try {
        validarExclusaoDocumentoGerado(p);
        p.setIdTermoProtestoS3(null);
        paraAtualizar.add(p);
      } catch (EloValidationException e) {
        falhas.add(new FalhaRemocaoDocumentoDTO(p.getId(), p.getProtesto(), p.getExercicio(), e.getMessage()));
      }
    }
    // A single `saveAll` after the loop means the accepted protests are written together, and no
    // save happens at all when every protest was rejected.
    if (!paraAtualizar.isEmpty()) {
      protestoRepository.saveAll(paraAtualizar);
    }
    return falhas;
  }

  /**
   * A document link may be removed only when three things hold: a link exists, the situation is
   * null (reported to users as N/A), and the protest's most recent remittance item does not belong
   * to an ATIVA remittance. Each rule that fails throws `EloValidationException` with a message
   * that names the protest number and year.
   */
  private void validarExclusaoDocumentoGerado(final Protesto protesto) {
    if (protesto.getIdTermoProtestoS3() == null) {
      throw new EloValidationException(
          String.format("O protesto %d/%d não possui documento vinculado.", protesto.getProtesto(), protesto.getExercicio()));
    }
    if (protesto.getSituacao() != null) {
      throw new EloValidationException(String.format(
          "A remoção do documento do protesto %d/%d só é permitida quando a situação é N/A.", protesto.getProtesto(), protesto.getExercicio()));
    }
    // Only the newest item by id is checked, so an active remittance on an older item does not
    // block removal. The exception thrown inside `ifPresent` is unchecked and leaves the method
    // directly.
    protestoRemessaItemRepository.findTopByProtestoOrderByIdDesc(protesto)
        .filter(item -> SituacaoRemessaProtesto.ATIVA.equals(item.getProtestoRemessa().getSituacaoRemessa()))
        .ifPresent(item -> {
          var remessa = item.getProtestoRemessa();
          throw new EloValidationException(String.format(
              "Não é possível remover o documento do protesto %d/%d pois possui remessa ativa vinculada. Realize o cancelamento da remessa %d/%d antes de prosseguir.",
              protesto.getProtesto(), protesto.getExercicio(), remessa.getRemessa(), remessa.getExercicio()));
        });
  }

  /**
   * Generates a grouped document for each requested protest, one at a time. A null or empty id
   * list is rejected before anything is loaded. The protests are loaded with their slips, and a
   * single batch set of acréscimo lists is shared by every protest. A failure on one protest is
   * logged and written on that protest, and the loop goes on, so the caller gets no error for
   * individual protests.
   */
  public void agruparDocumentoEnvioCRA(final GeraDocumentoAgrupadoRequest request) {
    List<Long> idsProtesto = request.getIdsProtesto();
    validateBeforeAgruparDocumentos(idsProtesto);
    final Set<Protesto> protestos = protestoService.carregarProtestosComBloquetos(idsProtesto);
    final ListasNecessariasCalculaAcrescimoDTO listaAcrescimo = calculoAcrescimoService.createNecessariasCalculaAcrescimoBatch();
    // With no due date in the request, the last day of the current month is used; any day of a
    // 31-day month gives day 31.
    final LocalDate dataReferencia = Optional.ofNullable(request.getDataVencimentoReferencia())
        .orElseGet(() -> getUltimoDiaDoMes(LocalDate.now()));
    for (final Protesto protesto : protestos) {
      try {
        gerarDocumentoAgrupadoProtesto(protesto, listaAcrescimo, dataReferencia);
      } catch (final Exception ex) {
        log.error("Erro ao gerar documento agrupado do protesto id {}", protesto.getId(), ex);
        registrarFalhaGeracaoDocumento(protesto, ex);
      }
    }
  }

  /**
   * Runs the same build, merge and upload sequence as `gerarTermoProtesto`, then saves the protest
   * with the new file id and the slip links.
   */
  private void gerarDocumentoAgrupadoProtesto(final Protesto protesto, final ListasNecessariasCalculaAcrescimoDTO listaAcrescimo,
      final LocalDate dataReferencia) throws IOException {
    try (final var pdf = new PDDocument()) {
      mergePdfProtestoSeHabilitado(pdf, protesto);
      mergePdfCda(pdf, protesto.getDocumento(), listaAcrescimo, dataReferencia);
      createBoletosAndMergePdf(protesto, pdf, dataReferencia);
      savePdfAndUploadArquivoS3(pdf, protesto);
    }
    // Clears any note left by an earlier failed attempt, so a protest that now succeeds no longer
    // shows an old error.
    protesto.setObservacaoGeracaoDocumento(null);
    protestoRepository.save(protesto);
  }

  /**
   * Stores the resolved error text, trimmed to `MAX_OBSERVACAO_GERACAO_DOCUMENTO`, and saves the
   * protest right away, because the caller's loop does no other save for a failed item.
   */
  private void registrarFalhaGeracaoDocumento(final Protesto protesto, final Exception ex) {
    protesto.setObservacaoGeracaoDocumento(StringUtils.left(resolverMensagemErroGeracaoDocumento(ex), MAX_OBSERVACAO_GERACAO_DOCUMENTO));
    protestoRepository.save(protesto);
  }

  /**
   * Chooses the text shown to users. Slip-generation and validation errors keep their own message.
   * For other exceptions, a non-blank cause message is preferred, then the exception's own
   * message, then a fixed default. For example, the `IOException` thrown by `mergeInfoToDocument`
   * has no cause, so its "Erro ao juntar documentos. …" message is used.
   */
  private String resolverMensagemErroGeracaoDocumento(final Exception ex) {
    if (ex instanceof GeraBoletoException || ex instanceof EloValidationException) {
      return ex.getMessage();
    }
    final Throwable cause = ex.getCause();
    if (cause != null && cause.getMessage() != null && !cause.getMessage().isBlank()) {
      return cause.getMessage();
    }
    return ex.getMessage() != null ? ex.getMessage() : "Erro ao gerar documento de protesto.";
  }

  /**
   * Builds a zip in memory that holds one PDF per protest of the remittance, uploads it, records
   * its id on the remittance and returns a signed URL for it. A null reference date is replaced by
   * the last day of the current month.
   */
  public String downloadFileAllTermosByIdRemessa(final Long idRemessa, final LocalDate dataReferencia) throws IOException {
    List<Protesto> protestos = protestoRepository.findByIdRemessa(idRemessa);
    ListasNecessariasCalculaAcrescimoDTO listas = calculoAcrescimoService.createNecessariasCalculaAcrescimo();
    var dataReferenciaUtilizada = Objects.nonNull(dataReferencia) ? dataReferencia : getUltimoDiaDoMes(LocalDate.now());
    var byteArrayOutputStream = new ByteArrayOutputStream();
    // The zip stream must be closed before the bytes are read, since closing writes the archive's
    // central directory; reading earlier would give an incomplete archive.
    try (ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream)) {
      zipProtestos(protestos, listas, dataReferenciaUtilizada, zipOutputStream);
    }
    return saveZipAllTermosByRemessaS3(idRemessa, new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
  }

  /**
   * Writes one entry per protest, reusing a stored PDF when the protest already has one and
   * generating it otherwise.
   */
  private void zipProtestos(final List<Protesto> protestos, final ListasNecessariasCalculaAcrescimoDTO listas,
      final LocalDate dataReferencia, final ZipOutputStream zipOutputStream) throws IOException {
    for (final Protesto protesto : protestos) {
      final byte[] bytes;
      // The whole PDF is read into memory first so the entry's size is known before it is written.
      try (final InputStream inputStream = createOrGetPdfToZipProtesto(protesto, listas, dataReferencia)) {
        bytes = inputStream.readAllBytes();
      }
      // The entry name is the document number and its year joined with no separator, then the
      // CPF/CNPJ and "_01". Document 45 of year 7 for taxpayer c gives "457_c_01.pdf". Two
      // protests with the same document and taxpayer produce the same name, and `putNextEntry`
      // then throws `ZipException`.
      final String fileName = String.format("%d%d_%s_01.pdf", protesto.getDocumento()
          .getDocumento(), protesto.getDocumento().getExercicio(), protesto.getDocumento().getPessoa().getCnpjCpf());
      final ZipEntry zipEntry = new ZipEntry(fileName);
      zipEntry.setSize(bytes.length);
      zipOutputStream.putNextEntry(zipEntry);
      zipOutputStream.write(bytes);
      zipOutputStream.flush();
      zipOutputStream.closeEntry();
    }
  }

  /**
   * Uses the stored file when the protest already has one, so existing documents are not
   * regenerated or recalculated. Protests without one get a document built and persisted as a side
   * effect of zipping.
   */
  private InputStream createOrGetPdfToZipProtesto(final Protesto protesto, final ListasNecessariasCalculaAcrescimoDTO listas,
      final LocalDate dataReferencia) throws IOException {
    if (Objects.isNull(protesto.getIdTermoProtestoS3())) {
      return createNewTermoProtestoAndGetPdf(protesto, listas, dataReferencia);
    }
    // A missing file or a failed download reaches the caller as the generic validation error
    // raised in `getArquivoAgrupadoProtesto`.
    return getArquivoAgrupadoProtesto(protesto.getIdTermoProtestoS3()).getContent();

  }

  /**
   * Same page order as the other build paths. The returned stream holds a copy of the bytes, so it
   * stays usable after the `PDDocument` is closed by the try block.
   */
  private InputStream createNewTermoProtestoAndGetPdf(final Protesto protesto, final ListasNecessariasCalculaAcrescimoDTO listas,
      final LocalDate dataReferencia) throws IOException {
    try (final PDDocument pdf = new PDDocument()) {
      mergePdfProtestoSeHabilitado(pdf, protesto);
      mergePdfCda(pdf, protesto.getDocumento(), listas, dataReferencia);
      createBoletosAndMergePdf(protesto, pdf, dataReferencia);
      return savePdfAndCreateFileOnS3(protesto, pdf);
    }
  }

  /**
   * Serializes the PDF once and wraps the bytes in two independent streams. One is consumed by the
   * upload and the other is returned for the zip entry. Unlike `savePdfAndUploadArquivoS3`, the
   * protest is saved here, because `zipProtestos` does no save of its own.
   */
  private InputStream savePdfAndCreateFileOnS3(final Protesto protesto, final PDDocument pdf) throws IOException {
    InputStream inputStream;
    try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
      pdf.save(byteArrayOutputStream);
      ByteArrayInputStream toSaveS3 = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
      inputStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
      ArquivoNovoRequest arquivoNovoRequest = createNewFileRequest(protesto.getId(), toSaveS3);
      Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);
      protesto.setIdTermoProtestoS3(arquivo.getId());
      protestoRepository.save(protesto);
    }
    return inputStream;
  }

  /**
   * Builds a temporary signed GET URL for a stored file of the current tenant. Any failure is
   * logged with the path and rethrown as a generic validation error; the original exception is not
   * attached, so the log line is the only trace of the path.
   */
  public String getUrlAssinada(final UUID idArquivo) {
    final String fullPath = String.format(PATH_TRIBUTOS_S3, idArquivo);
    try {
      ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest.create(
          Tenant.create(TenantContextHolder.getCurrentTenantId()), fullPath);
      return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
    } catch (Exception exception) {
      log.error("Falha ao fazer o download do arquivo {}", fullPath);
      throw new EloValidationException("Falha ao fazer o download no arquivo.");
    }
  }

  /**
   * Rejects both a null list and an empty list with the same message.
   */
  private void validateBeforeAgruparDocumentos(final List<Long> idsProtestos) {
    if (Objects.isNull(idsProtestos) || idsProtestos.isEmpty()) {
      throw new EloValidationException("Não foi informado nenhum protesto para gerar os documentos");
    }
  }

  /**
   * The file is named after the remittance id plus a timestamp to the minute, for example
   * "Protesto_Remessa_12_" followed by twelve digits. The upload happens before the remittance is
   * looked up, and the stored id is read back from the remittance to build the returned URL.
   */
  private String saveZipAllTermosByRemessaS3(final Long idRemessa, final InputStream zipInputStream) {
    String fileName = String.format("Protesto_Remessa_%d_%s", idRemessa,
        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
    ArquivoNovoRequest arquivoNovoRequest = createNewFileTermosByRemessaRequest(fileName, zipInputStream);
    Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);
    ProtestoRemessa remessa = protestoRemessaRepository.findOne(idRemessa);
    remessa.setIdAllTermosRemessaArquivoS3(arquivo.getId());
    protestoRemessaRepository.save(remessa);
    return getUrlAssinada(remessa.getIdAllTermosRemessaArquivoS3());
  }

  /**
   * `Boolean.TRUE.equals` treats a missing or null parameter value as false, so no cover is added
   * unless the parameter is explicitly true.
   */
  private void mergePdfProtestoSeHabilitado(final PDDocument pdf, final Protesto protesto) throws IOException {
    if (Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.INCLUIR_CAPA_PROTESTO_DOC_UNIFICADO))) {
      mergePdfProtesto(pdf, protesto);
    }
  }

  /**
   * Renders the term report for the protest's document and appends its pages.
   */
  private void mergePdfProtesto(final PDDocument pdf, final Protesto protesto) throws IOException {
    byte[] termoProtesto = printTermoProtesto(protesto.getDocumento());
    mergeInfoToDocument(pdf, termoProtesto);
  }

  /**
   * The CDA values are recalculated to the reference date before printing, so the certificate
   * shows amounts as of that date and not as stored.
   */
  private void mergePdfCda(final PDDocument pdf, final Documento cda, final ListasNecessariasCalculaAcrescimoDTO listas,
      final LocalDate dataReferencia) throws IOException {
    Documento updated = updateValoresCda(cda, listas, dataReferencia);
    byte[] certidaoDividaAtivaInfo = certidaoDividaAtivaService.printCertidaoDividaAtiva(updated);
    mergeInfoToDocument(pdf, certidaoDividaAtivaInfo);
  }

  /**
   * When a protest slip model applies, the block slip report parameter becomes mandatory and its
   * id selects the report-based rendering. Without a model, 0 selects the default slip rendering
   * in `mergePdfBoleto`. Getting no slips is an error. Each slip is appended to the PDF and linked
   * to the protest in the same pass.
   */
  private void createBoletosAndMergePdf(final Protesto protesto, final PDDocument pdf, final LocalDate dataReferencia) throws IOException {
    final ModeloBoleto modeloBoleto = getModeloBloquetoProtesto(protesto);
    final Long relatorio = modeloBoleto != null ? resolverRelatorioProtBloco().longValue() : 0L;
    final List<Bloqueto> boletos = createBoletos(protesto, dataReferencia, modeloBoleto);
    if (Objects.isNull(boletos) || boletos.isEmpty()) {
      throw new EloValidationException("Erro ao gerar boleto");
    }
    for (final Bloqueto boleto : boletos) {
      mergePdfBoleto(pdf, boleto, relatorio);
      protesto.getProtestoBloquetos().add(ProtestoBloqueto.createProtestoBloqueto(boleto, protesto));
    }
  }

  /**
   * Finds the single slip model configured for protest across the document's debts, using the
   * default payment method and the current fiscal year. It returns null when no item has a debt or
   * no model id is configured. It fails when the debts disagree, for example two debts mapped to
   * models 3 and 5. When the single id does not resolve to a model, the sequence-configured model
   * is returned.
   */
  private ModeloBoleto getModeloBloquetoProtesto(final Protesto protesto) {
    FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
    Long exercicioAtual = contextService.getExercicioAtual();
    final Set<Long> dividas = protesto.getDocumento()
                                      .getDocumentoItemDividaAtivas()
                                      .stream()
                                      .filter(item -> item.getDivida() != null)
                                      .map(item -> item.getDivida().getDivida())
                                      .collect(Collectors.toSet());

    if (dividas.isEmpty()) {
      return null;
    }

    Set<Long> modBloqProtestoIds = dividaFormaPagamentoRepository.findDistinctModBloqProtestoIdsByDividasAndFormaPagamentoIdAndExercicio(dividas,
        formaPagamentoPadrao.getId(), exercicioAtual);

    if (modBloqProtestoIds.isEmpty()) {
      return null;
    }

    if (modBloqProtestoIds.size() > 1) {
      throw new EloValidationException("Existem dívidas com diferentes modelos de bloqueto para protesto neste documento. Todos os valores devem ser iguais para gerar o boleto de protesto.");
    }
    var modeloBoletoProtesto = modeloBoletoService.findOne(modBloqProtestoIds.iterator().next());

    return Optional.ofNullable(modeloBoletoProtesto).orElse(modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia());
  }

  /**
   * The report id comes from the general parameters of the tax module; a null or zero value stops
   * generation with a message telling the user where to configure it.
   */
  private Long resolverRelatorioProtBloco() {
    final Long relatorio = parametroGeralService.getParamValueAsLong(ParametroGeralEnum.RELATORIO_BOLETO_PROT_BLOCO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
    if (LongUtils.isNullOrZero(relatorio)) {
      throw new EloValidationException("O parâmetro 'RELATORIOBOLETOPROTBLOCO' é obrigatório quando o campo 'Mod. Bloq. Protesto' está preenchido na forma de pagamento da dívida. Configure-o em Parâmetros Gerais antes de gerar o documento de protesto.");
    }
    return relatorio;
  }

  /**
   * A non-zero report id renders the slip through the request-report endpoint; otherwise the slip
   * is fetched by number and year. Either call returns a value that `ImpressaoDTO` turns into a
   * URL. That URL is then opened, and the whole PDF is read before merging.
   */
  private void mergePdfBoleto(final PDDocument pdf, final Bloqueto boleto, final Long relatorio) throws IOException {
    String url;
    if (!LongUtils.isNullOrZero(relatorio)) {
      url = aisePdfService.fetchBoletoRequerimento(boleto.getBloqueto(), boleto.getExercicioBloqueto(), relatorio, null);
    } else {
      url = aisePdfService.fetchBloquetoByExercicio(boleto.getBloqueto(), boleto.getExercicioBloqueto());
    }
    final ImpressaoDTO impressaoDTO = ImpressaoDTO.from(url);
    final byte[] infoBoleto;
    try(final InputStream inputBoletoDoTermo = new URL(impressaoDTO.getUrl()).openStream()){
      infoBoleto = inputBoletoDoTermo.readAllBytes();
    }
    mergeInfoToDocument(pdf, infoBoleto);
  }

  /**
   * Sets the new file id on the protest but does not save it; both callers save the protest after
   * the PDF is closed.
   */
  private void savePdfAndUploadArquivoS3(final PDDocument pdf, final Protesto protesto) throws IOException {
    try (InputStream fileStream = saveDocument(pdf)) {
      ArquivoNovoRequest arquivoNovoRequest = createNewFileRequest(protesto.getId(), fileStream);
      final Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);
      protesto.setIdTermoProtestoS3(arquivo.getId());
    }
  }

  /**
   * Builds the term report request and renders it. A null rendering is reported as HTTP 400, while
   * a null document or a missing report fails earlier with HTTP 404.
   */
  public byte[] printTermoProtesto(final Documento documento) {
    ImprimirRelatorioDTO imprimirRelatorioDTO = buildImpressaoTermoProtesto(documento);
    var arquivo = aiseRelatorioService.imprimirRelatorioGenerico(imprimirRelatorioDTO);
    if (Objects.isNull(arquivo)) {
      throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "O relatório está inválido");
    }
    return arquivo;
  }

  /**
   * Looks the file up under the current tenant. An empty result makes `orElseThrow` raise
   * `NoSuchElementException`, which the catch turns into the same generic download error as a
   * client failure.
   */
  private ArquivoContent getArquivoAgrupadoProtesto(final UUID idArquivo) {
    final String fullPath = String.format(PATH_TRIBUTOS_S3, idArquivo);
    try {
      var arquivoFindRequest = ArquivoFindRequest.create(Tenant.create(TenantContextHolder.getCurrentTenantId()), fullPath);
      return resolveArquivoClient().buscarArquivo(arquivoFindRequest).orElseThrow();
    } catch (Exception exception) {
      log.error("Falha ao fazer o download do arquivo {}", fullPath);
      throw new EloValidationException("Falha ao fazer o download no arquivo.");
    }
  }

  /**
   * Delegates the recalculation of the document's item parcels to the given date and uses the
   * returned document for printing.
   */
  private Documento updateValoresCda(final Documento documento, final ListasNecessariasCalculaAcrescimoDTO listas,
      final LocalDate dataReferencia) {
    final Long id = documento.getId();
    AtualizaItensParcelasDTO atualizaItensParcelasDTO = AtualizaItensParcelasDTO.from(documento, dataReferencia);
    return documentoItemDividaAtivaService.atualizaItensParcelas(id, atualizaItensParcelasDTO, listas);
  }

  /**
   * Requests grouped slips flagged as protest, issued from AISE_WEB, including debts that are not
   * constituted, for each distinct debit and parcel of the document. The model may be null when
   * none is configured.
   */
  private List<Bloqueto> createBoletos(final Protesto protesto, final LocalDate dataReferencia,
                                       final ModeloBoleto modeloBoleto) {
    GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
    geraBoletoDTO.setDataReferencia(dataReferencia);
    geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE_WEB);
    geraBoletoDTO.setTipoBoleto(TipoBloqueto.AGRUPADO);
    geraBoletoDTO.setSomenteConstituidos(Boolean.FALSE);
    geraBoletoDTO.setDebitos(buildDebitoParcelaDTOS(protesto));
    geraBoletoDTO.setModeloBoleto(modeloBoleto);
    geraBoletoDTO.setProtesto(Boolean.TRUE);

    return geraBoletoService.geraBoleto(geraBoletoDTO);
  }

  /**
   * Both the term report id and its type must be set in the general parameters, and the report
   * must exist. The request carries the entity name, document year, state description and city as
   * parameters. It is filtered to the document by year, number and document type.
   */
  private ImprimirRelatorioDTO buildImpressaoTermoProtesto(final Documento documento) {
    if (Objects.isNull(documento)) {
      throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Documento não encontrado");
    }

    Long relatorioTermoProtesto = parametroGeralService
        .getParamValueAsLong(ParametroGeralEnum.RELATORIO_TERMO_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

    String tipoRelatorioTermoProtesto = parametroGeralService
        .getParamValueAsString(ParametroGeralEnum.TIPO_RELATORIO_TERMO_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

    if (LongUtils.isNullOrZero(relatorioTermoProtesto) || StringUtils.isEmpty(tipoRelatorioTermoProtesto)) {
      throw new EloValidationException("Relatório termo protesto e Tipo Relatório termo protesto não configurado");
    }
    Relatorio relatorio = relatorioService
        .findOne(RelatorioPK.from(ModuloEnum.MODULO_TRIBUTARIO.getValue(), TipoRelatorio.fromValue(tipoRelatorioTermoProtesto),
            relatorioTermoProtesto.intValue()));

    if (Objects.isNull(relatorio)) {
      throw new ResponseStatusException(HttpStatus.NOT_FOUND, "Relatório não encontrado");
    }
    final Entidade entidadeprincipal = entidadeRepository.findByEntidadeprincipal();
    final String unidadeFederacaoDescr = entidadeRepository.findDescricaoUfEntidadeprincipal();
    // Each call adds one "name=value" line. The city is empty when the main entity has no city, so
    // "PCidade=" is sent with no value.
    String parametro = String.format(PARAM_FORMAT, "PNomeEntidade", entidadeprincipal.getNome())
        .concat(String.format(PARAM_FORMAT, "PExercicio", documento.getExercicio()))
        .concat(String.format(PARAM_FORMAT, "PDescUF", unidadeFederacaoDescr))
        .concat(String.format(PARAM_FORMAT, "PCidade", getCidadeDescricao(entidadeprincipal.getCidade())));
    ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
    dto.setRelatorio(relatorio.getId().getRelatorio());
    dto.setModulo(relatorio.getId().getModulo());
    dto.setTipoRelatorio(relatorio.getId().getTipoRelatorio());
    // The same filter text is passed to two of the sub-reports, so the term and owner sections
    // match the main report's document.
    dto.setFiltro(String.format(" DOC.Exercicio = %d and DOC.Documento = %d and DOC.TipoDocumento = %d ", documento.getExercicio(),
        documento.getDocumento(), documento.getTipoDocumento()));
    dto.setSubReports(createSubReportDTO(dto.getFiltro()));
    dto.setListParametros(parametro);
    return dto;
  }

  /**
   * A null city becomes an empty string so the parameter line can still be formatted.
   */
  private String getCidadeDescricao(final Cidade cidade) {
    if (Optional.ofNullable(cidade).isEmpty()) {
      return "";
    }
    return cidade.getDescricao();
  }

  /**
   * The header sub-report gets an empty filter, and the term and owner sub-reports get the
   * document filter. The set has no defined iteration order.
   */
  private SubReportDTO createSubReportDTO(final String filtro) {
    final SubReportDTO subReportDTO = new SubReportDTO();
    subReportDTO.setItems(Sets.newHashSet(new SubReportItemDTO("Cabecalho", ""), new SubReportItemDTO("ProtestoTermo", filtro),
        new SubReportItemDTO("ProtestoProprietario", filtro)));
    return subReportDTO;
  }

  /**
   * Any failure while loading or appending is rethrown as an `IOException` that carries only the
   * original message, not the original exception as its cause.
   */
  private void mergeInfoToDocument(final PDDocument document, final byte[] infoToAppendDocumento) throws IOException {
    try {
      final PDFMergerUtility pdfMerge = new PDFMergerUtility();
      appendInfoToDocument(document, pdfMerge, infoToAppendDocumento);
    } catch (Exception ex) {
      throw new IOException(String.format("Erro ao juntar documentos. %s", ex.getMessage()));
    }
  }

  /**
   * The incoming bytes are parsed as a PDF, and its pages are appended to the end of the target
   * document; the source document is closed when the append returns.
   */
  private void appendInfoToDocument(PDDocument document, PDFMergerUtility pdfMerge, byte[] info) throws IOException {
    try (PDDocument pdfDocument = PDDocument.load(info)) {
      pdfMerge.appendDocument(document, pdfDocument);
    }
  }

  /**
   * `lengthOfMonth` accounts for leap years, so any day of February in a leap year gives day 29
   * and in other years day 28.
   */
  private LocalDate getUltimoDiaDoMes(final LocalDate data) {
    YearMonth yearMonth = YearMonth.from(data);
    int ultimoDia = yearMonth.lengthOfMonth();
    return data.withDayOfMonth(ultimoDia);
  }

  /**
   * One entry per debit id and parcel of the document's items; `distinct` removes entries that are
   * equal under the DTO's `equals`, so items sharing a debit and parcel yield one slip line.
   */
  private List<DebitoParcelaDTO> buildDebitoParcelaDTOS(final Protesto protesto) {
    return protesto.getDocumento()
               .getDocumentoItemDividaAtivas()
               .stream()
               .map(dida -> DebitoParcelaDTO.from(dida.getDebito().getId(), dida.getParcela()))
               .distinct()
               .collect(Collectors.toList());
  }

  /**
   * Saves the PDF into memory and returns a stream over a copy of its bytes.
   */
  private InputStream saveDocument(final PDDocument document) throws IOException {
    try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
      document.save(byteArrayOutputStream);
      return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }
  }

  /**
   * Names the upload "Protesto_CDA_CRA_<id>_" plus a timestamp to the minute, for example protest
   * 42 gives "Protesto_CDA_CRA_42_" followed by twelve digits, and tags it as a PDF for the
   * current tenant.
   */
  private ArquivoNovoRequest createNewFileRequest(final Long idProtesto, final InputStream inputStream) {
    String nomeArquivo = String.format("Protesto_CDA_CRA_%d_%s", idProtesto,
        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
    return ArquivoNovoRequest.builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
               .fileName(nomeArquivo)
               .content(inputStream)
               .contentType(ContentType.APPLICATION_PDF)
               .build();
  }

  /**
   * Same tenant and module as the PDF uploads, but the caller supplies the name and the content
   * type is zip.
   */
  private ArquivoNovoRequest createNewFileTermosByRemessaRequest(final String fileName, final InputStream inputStream) {
    return ArquivoNovoRequest.builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
               .fileName(fileName)
               .content(inputStream)
               .contentType(ContentType.APPLICATION_ZIP)
               .build();
  }

  /**
   * Single place where the storage client is chosen; all uploads, lookups and URL signing in this
   * class go through it.
   */
  private ArquivoClient resolveArquivoClient() {
    return resolversHandler.getArquivoClientMinio();
  }

  /**
   * Gera apenas o PDF da CDA para um documento específico
   * @param documento O documento a ser gerado o PDF
   * @param dataReferencia A data de referência para cálculo de acréscimos
   * @param listas As listas necessárias para cálculo de acréscimos
   * @return byte[] Array de bytes do PDF gerado
   */
  public byte[] gerarCdaPdf(final Documento documento, final LocalDate dataReferencia, final ListasNecessariasCalculaAcrescimoDTO listas) {
    // Prints only the recalculated CDA and does not upload it or link it to any protest.
    try {
      final Documento documentoAtualizado = updateValoresCda(documento, listas, dataReferencia);
      return certidaoDividaAtivaService.printCertidaoDividaAtiva(documentoAtualizado);
    } catch (Exception e) {
      log.error("Erro ao gerar PDF da CDA para documento {}/{}: {}",
          documento.getDocumento(), documento.getExercicio(), e.getMessage(), e);
      // Any failure, checked or not, is rethrown as a `RuntimeException` that keeps the cause and
      // adds its message.
      throw new RuntimeException("Erro ao gerar PDF da CDA: " + e.getMessage(), e);
    }
  }

  /**
   * Generates and stores a protest certificate for each found protest. Duplicate ids are removed
   * by the `HashSet`, and a null list fails in its constructor. Finding no protest at all is an
   * error. Each certificate is uploaded and its id saved on its protest before the next one
   * starts. The first failure aborts the loop, while certificates already saved stay in place.
   */
  public void gerarCertidaoProtesto(final List<Long> idsProtestos) {
    log.debug("Iniciando geração da certidão de protesto para os protestos IDs: {}", idsProtestos);

    List<Protesto> protestos = protestoRepository.findByIdIn(new HashSet<>(idsProtestos));

    if (protestos.isEmpty()) {
      throw new EloValidationException("Nenhum protesto encontrado com os IDs informados");
    }

    final Entidade entidadePrincipal = entidadeRepository.findByEntidadeprincipal();
    // The issuing city is the main entity's city, or empty when it has none, and is shared by
    // every certificate in the call.
    final String cidadeEmissao = getCidadeDescricao(entidadePrincipal.getCidade());

    // Collected only to report the count in the final debug log.
    List<UUID> idsGerados = new ArrayList<>();

    for (Protesto protesto : protestos) {
      try {
        CertidaoProtestoDTO certidaoDTO = CertidaoProtestoDTO.from(protesto, cidadeEmissao);
        byte[] pdf = gerarPdfCertidaoProtesto(certidaoDTO);

        try (InputStream fileStream = new ByteArrayInputStream(pdf)) {
          ArquivoNovoRequest arquivoNovoRequest = createNewFileCertidaoRequest(protesto.getId(), fileStream);
          Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);

          protesto.setIdCertidaoProtestoS3(arquivo.getId());
          protestoRepository.save(protesto);

          idsGerados.add(arquivo.getId());
          log.debug("Certidão de protesto gerada e salva com sucesso. Protesto ID: {}, UUID: {}", protesto.getId(), arquivo.getId());
        }
      } catch (Exception e) {
        log.error("Erro ao gerar certidão de protesto para o protesto ID: {}", protesto.getId(), e);
        // The error names the protest by number and year rather than by id and includes the
        // cause's message.
        throw new EloValidationException(
            String.format("Erro ao gerar certidão de protesto para o protesto %d/%d: %s",
                protesto.getProtesto(), protesto.getExercicio(), e.getMessage()));
      }
    }

    log.debug("Certidões de protesto geradas com sucesso. Total: {}", idsGerados.size());
  }

  /**
   * Fills the "certidao-protesto.jrxml" template from a one-record main dataset. It adds the
   * parameters supplied by the debt-statement loader, plus USUARIO set to the current AISE user,
   * and exports the result to PDF bytes.
   */
  private byte[] gerarPdfCertidaoProtesto(final CertidaoProtestoDTO certidaoDTO) throws IOException {
    log.trace("Gerando PDF da certidão de protesto");

    var mainDatasetLoader = DatasetLoaders.fromRecords(List.of(certidaoDTO), CertidaoProtestoDTO.class);

    var datasource = ReportDatasource.builder()
        .add("main", mainDatasetLoader)
        .params(extratoDebitoParamLoader)
        .param(Param.of("USUARIO", SecurityUtils.getUserAise()))
        .build();

    return EloReportFactory.jasper()
        .reportFile(reportFileResolverFactory.fromFile("certidao-protesto.jrxml"))
        .setReportDatasource(datasource)
        .build()
        .exportToPdf();
  }

  /**
   * Single-protest form; `List.of` rejects a null id with `NullPointerException`.
   */
  public void gerarCertidaoProtesto(Long idProtesto) {
    gerarCertidaoProtesto(List.of(idProtesto));
  }

  /**
   * Names the upload "Certidao_Protesto_<id>_" plus a timestamp to the minute, as a PDF for the
   * current tenant.
   */
  private ArquivoNovoRequest createNewFileCertidaoRequest(final Long idProtesto, final InputStream inputStream) {
    String nomeArquivo = String.format("Certidao_Protesto_%d_%s", idProtesto,
        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
    return ArquivoNovoRequest.builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
        .fileName(nomeArquivo)
        .content(inputStream)
        .contentType(ContentType.APPLICATION_PDF)
        .build();
  }

  /**
   * Returns a signed URL for the protest's certificate and generates the certificate first when
   * none is linked. Any failure, including the not-found case, is rethrown as a validation error
   * prefixed with "Falha ao obter a certidão de protesto".
   */
  public String getUrlCertidaoProtesto(final Long idProtesto) {
    try {
      log.debug("Obtendo URL da certidão de protesto para o protesto ID: {}", idProtesto);

      var protesto = protestoRepository.findById(idProtesto)
          .orElseThrow(() -> new EloValidationException(String.format("Protesto com id %d não encontrado.", idProtesto)));

      if (Objects.isNull(protesto.getIdCertidaoProtestoS3())) {
        log.debug("Certidão não encontrada, gerando nova certidão para o protesto ID: {}", idProtesto);
        gerarCertidaoProtesto(idProtesto);
        // The generation step loads and saves its own instance of the protest, so it is read again
        // here to see the new certificate id.
        protesto = protestoRepository.findById(idProtesto)
            .orElseThrow(() -> new EloValidationException(String.format("Protesto com id %d não encontrado após geração da certidão.", idProtesto)));
      }

      // The path is built the same way as with `PATH_TRIBUTOS_S3`: the module prefix followed by
      // the file UUID.
      var arquivoDownloadRequest = ArquivoDownloadRequest.create(
          Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/" + protesto.getIdCertidaoProtestoS3());

      String url = resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
      // A URL assinada concede acesso ao arquivo e por isso não é registrada em log
      log.debug("URL da certidão de protesto obtida com sucesso para o protesto ID: {}", idProtesto);

      return url;
    } catch (Exception exception) {
      log.error("Erro ao obter URL da certidão de protesto para o protesto ID: {}", idProtesto, exception);
      throw new EloValidationException("Falha ao obter a certidão de protesto: " + exception.getMessage());
    }
  }
}
