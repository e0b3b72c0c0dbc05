/*
 * Adds PDFs for each chunk to one temporary zip that lasts for the whole job. beforeStep creates
 * that zip and publishes its path in the job execution context, where the job listener later finds
 * it and uploads it. In carnê mode each item's carnê is generated in its own committed transaction
 * and then printed through AisePdfService. In boleto mode every bloqueto of an item is printed,
 * and the PDFs are merged into a single file. Each write adds that chunk's files to the zip in one
 * call.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.CarneDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.contencioso.ContenciosoRecalculoGerarBoletoBatchDTO;
import br.com.ralronex.tributos.service.CarneService;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.util.FileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.interceptor.DefaultTransactionAttribute;

@StepScope
@Component
public class ContenciosoRecalculoBoletoWriter implements ItemWriter<ContenciosoRecalculoGerarBoletoBatchDTO> {
  private static final Logger LOGGER = LoggerFactory.getLogger(ContenciosoRecalculoBoletoWriter.class);
  private final AisePdfService aisePdfService;
  private final CarneService carneService;
  /**
   * The transaction manager is field-injected, unlike the two services that come through the
   * constructor.
   */
  @Autowired
  private PlatformTransactionManager transactionManager;
  /**
   * Holds only the current chunk's entries: the file name maps to the PDF bytes. It is cleared at
   * the start of every write, and a repeated name within a chunk keeps the last bytes.
   */
  private Map<String, byte[]> arquivos = new HashMap<>();
  private StepExecution stepExecution;
  private Boolean gerarCarne = Boolean.FALSE;
  private Path tempFile;

  public ContenciosoRecalculoBoletoWriter(AisePdfService aisePdfService, CarneService carneService) {
    this.aisePdfService = aisePdfService;
    this.carneService = carneService;
  }

  @BeforeStep
  public void beforeStep(final StepExecution stepExecution) throws IOException {
    this.stepExecution = stepExecution;
    this.gerarCarne = Boolean.parseBoolean(Objects.requireNonNull(this.stepExecution.getJobExecution().getJobParameters().getString("gerarCarne")));
    String nomeArquivo = stepExecution.getJobParameters().getString("nomeArquivo");

    // The zip is created only when the job context has no tempFile yet; otherwise the stored path
    // is reused. The listener relies on this key being present.
    if (!this.stepExecution.getJobExecution().getExecutionContext().containsKey("tempFile")) {
      // nomeArquivo serves as the temp file prefix and .zip as the suffix.
      tempFile = Files.createTempFile(nomeArquivo, ".zip");
      this.stepExecution.getJobExecution().getExecutionContext().put("tempFile", tempFile.toString());
    } else {
      tempFile = Paths.get(this.stepExecution.getJobExecution().getExecutionContext().getString("tempFile"));
    }
  }

  /**
   * REQUIRES_NEW suspends the chunk's transaction and commits the work on its own. A carnê
   * generated this way is committed before AISE reads it from the database. On a RuntimeException
   * or Error it rolls back and rethrows, so the chunk fails too.
   */
  private void doInTransaction(Runnable runnable) {
    TransactionStatus transaction = transactionManager.getTransaction(new DefaultTransactionAttribute(TransactionDefinition.PROPAGATION_REQUIRES_NEW));
    try {
      runnable.run();
    } catch (RuntimeException | Error e) {
      transactionManager.rollback(transaction);
      throw e;
    }
    transactionManager.commit(transaction);
  }

  @Override
  public void write(List<? extends ContenciosoRecalculoGerarBoletoBatchDTO> items) throws IOException {
    LOGGER.info("Salvando os arquivos gerados no zip. Read count {}. Job Id {}.",
        stepExecution.getReadCount(), stepExecution.getJobExecution().getId());

    arquivos.clear();
    for (ContenciosoRecalculoGerarBoletoBatchDTO dto : items) {
      if (Boolean.TRUE.equals(this.gerarCarne)) {
        AtomicReference<CarneDTO> carneDTO = new AtomicReference<>();
        // AtomicReference only carries the lambda's result out, because a lambda cannot assign a
        // local variable.
        doInTransaction(() -> carneDTO.set(carneService.geraCarneWithoutTransaction(dto.getDebitoCarneDTO())));
        // The print request runs after the commit inside doInTransaction, so AISE can see the new
        // carnê.
        ImpressaoDTO impressaoDTO = ImpressaoDTO.from(aisePdfService.fetchCarne(carneDTO.get().getNumeroCarne()));
        LOGGER.info("Url de geração de carnê: {}", impressaoDTO.getUrl());
        // The entry is named after the cadastro geral and the carnê, for example 1234_56.pdf, so
        // two carnês of one cadastro don't collide.
        arquivos.put(String.format("%d_%d.pdf", dto.getDebitoCarneDTO().getCadastroGeral(), carneDTO.get().getNumeroCarne()),
            getPDFBytes(impressaoDTO));
      } else {
        // Starts from an empty document and appends each bloqueto's PDF in list order, giving one
        // file per item.
        try (PDDocument pdf = new PDDocument()) {
          for (Bloqueto bloqueto : dto.getBloquetos()) {
            ImpressaoDTO impressaoDTO = ImpressaoDTO.from(aisePdfService.fetchBloquetoByExercicio(bloqueto.getBloqueto(),
                bloqueto.getExercicioBloqueto()));
            mergeInfoToDocument(pdf, getPDFBytes((impressaoDTO)));
          }

          // Saves the merged document to memory and reads it back as the zip entry's bytes.
          try (InputStream fileStream = saveDocument(pdf)) {
            // Requires at least one bloqueto, because get(0) on an empty list throws. The first
            // bloqueto's cadastro and number name the file.
            arquivos.put(String.format("%d_%s.pdf", dto.getBloquetos().get(0).getCadastroGeral().getCadastroGeral(),
                dto.getBloquetos().get(0).getBloqueto()), fileStream.readAllBytes());
          }
        }
      }
    }

    // The whole chunk is added to the zip in one call, after every item has been fetched.
    FileUtils.addFilesToExistingZip(tempFile, arquivos);
  }

  /**
   * Downloads the PDF from the URL that AISE returned, fully into memory.
   */
  private byte[] getPDFBytes(ImpressaoDTO dto) throws IOException {
    try (InputStream inputStream = new URL(dto.getUrl()).openStream()) {
      return inputStream.readAllBytes();
    }
  }

  /**
   * Serializes the document into a byte array and returns a stream over a copy of those bytes.
   */
  private InputStream saveDocument(PDDocument document) throws IOException {
    try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
      document.save(byteArrayOutputStream);
      return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }
  }

  private void appendInfoToDocument(PDDocument document, PDFMergerUtility pdfMerge,
                                    byte[] info) throws IOException {
    // Parses the downloaded bytes as a PDF and appends all its pages to the target document.
    try (PDDocument pdfDocument = PDDocument.load(info)) {
      pdfMerge.appendDocument(document, pdfDocument);
    }
  }

  /**
   * A new PDFMergerUtility is made for each append. Any failure, including a runtime one, comes
   * out as an IOException carrying the original message.
   */
  private void mergeInfoToDocument(PDDocument document, byte[] infoToAppendDocumento)
      throws IOException {
    try {
      PDFMergerUtility pdfMerge = new PDFMergerUtility();
      appendInfoToDocument(document, pdfMerge, infoToAppendDocumento);
    } catch (Exception ex) {
      throw new IOException(String.format("Erro ao juntar documentos. %s", ex.getMessage()));
    }
  }
}
