/*
 * Wraps the recalculation boleto job with user notifications and handles its output zip. beforeJob
 * sends a STARTED notification and stores its id in the job execution context under idNotificacao,
 * so afterJob can update that same notification. afterJob uploads the zip whose path the writer
 * put under tempFile to file storage, and saves a ContenciosoArquivoS3 linking the stored file to
 * the contencioso and this execution. It then sends a COMPLETED or FAILED notification that reuses
 * the stored id.
 */
package br.com.ralronex.tributos.batch.contenciosorecalculo;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.tributos.domain.ContenciosoArquivoS3;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.repository.ContenciosoArquivoS3Repository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.util.ByteMultipartFile;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.listener.JobExecutionListenerSupport;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@Slf4j
public class ContenciosoRecalculoBoletoJobListener extends JobExecutionListenerSupport {
  private final NotificacaoService notificacaoService;
  private final ArquivoStorageFeignClient arquivoStorageFeignClient;
  private final ContenciosoArquivoS3Repository contenciosoArquivoS3Repository;
  /**
   * Context key shared by beforeJob, which writes it, and afterJob, which reads it.
   */
  private static final String ID_NOTIFICACAO = "idNotificacao";

  @Override
  public void beforeJob(JobExecution jobExecution) {
    super.beforeJob(jobExecution);
    final Long idContencioso = jobExecution.getJobParameters().getLong("idContencioso");
    final Optional<UUID> notificacaoId = notificacaoService.send(
        String.format("Iniciado a geração de boleto/carnê para o contencioso %d.", idContencioso),
        null,
        jobExecution,
        Optional.empty(),
        NotificationStatus.STARTED);

    // The UUID is kept as a String. When send returns an empty Optional, null is stored, and
    // afterJob's Optional.ofNullable turns it back into an empty id.
    jobExecution.getExecutionContext().put(ID_NOTIFICACAO, notificacaoId.map(UUID::toString).orElse(null));
  }

  @Override
  public void afterJob(JobExecution jobExecution) {
    super.afterJob(jobExecution);
    final Long idContencioso = jobExecution.getJobParameters().getLong("idContencioso");
    final Optional<UUID> notificacaoId = Optional.ofNullable((String) jobExecution.getExecutionContext().get(ID_NOTIFICACAO))
        .map(UUID::fromString);
    // The upload depends only on the writer's beforeStep having stored tempFile, not on the job
    // status. A failed run whose step started still uploads whatever the zip holds at that point.
    if (jobExecution.getExecutionContext().containsKey("tempFile")) {
      String nomeArquivo = jobExecution.getJobParameters().getString("nomeArquivo");
      String tempFile = jobExecution.getExecutionContext().getString("tempFile");
      HashMap<String, String> metadata = new HashMap<>();
      metadata.put("idContencioso", idContencioso.toString());

      try {
        // The file is uploaded first to obtain its storage id, then the link row is saved and
        // flushed. An IOException while reading the temp file is rethrown unchecked, which leaves
        // afterJob before either notification below is sent.
        Long idArquivoS3 = saveZipAndUploadArquivoS3(tempFile, metadata, nomeArquivo);
        ContenciosoArquivoS3 contenciosoArquivoS3 = new ContenciosoArquivoS3();
        contenciosoArquivoS3.setIdContencioso(idContencioso);
        contenciosoArquivoS3.setBatchJobExecution(BatchJobExecution.of(jobExecution));
        contenciosoArquivoS3.setIdArquivoS3(idArquivoS3);
        contenciosoArquivoS3.setNomeArquivo(nomeArquivo);
        contenciosoArquivoS3Repository.saveAndFlush(contenciosoArquivoS3);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }

    // Only COMPLETED and FAILED send a final notification; any other end status, such as STOPPED,
    // leaves the STARTED one as it is.
    if (BatchStatus.COMPLETED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          String.format("Finalizado a geração de boleto/carnê do contencioso %d.", idContencioso),
          null,
          jobExecution,
          notificacaoId,
          NotificationStatus.COMPLETED);
    }

    if (BatchStatus.FAILED.equals(jobExecution.getStatus())) {
      notificacaoService.send(
          String.format("Ocorreu um erro na geração de boleto/carnê do contencioso %d.", idContencioso),
          null,
          jobExecution,
          notificacaoId,
          NotificationStatus.FAILED);
    }
  }

  /**
   * Reads the whole temp zip into memory and sends it as an octet-stream multipart. The ArquivoDTO
   * carries the current user from SecurityUtils, the module, the path /contencioso/boleto, today's
   * date and the idContencioso metadata. The result is the id the storage service assigns.
   */
  private Long saveZipAndUploadArquivoS3(String tempFile, HashMap<String, String> metadata, String nomeArquivo) throws IOException {
    try (InputStream fileStream = Files.newInputStream(Paths.get(tempFile), StandardOpenOption.READ)) {
      ByteMultipartFile byteMultipartFile = new ByteMultipartFile(fileStream.readAllBytes(), "application/octet-stream");
      ArquivoDTO arquivoDTO = new ArquivoDTO(null, nomeArquivo,
          SecurityUtils.getUserId(), TipoArquivoEnum.OUTROS, Modulo.OXY_TRIBUTOS,
          "/contencioso/boleto", LocalDate.now(), "application/octet-stream", null, null, metadata);
      return arquivoStorageFeignClient.createWithFile(arquivoDTO, byteMultipartFile).getId();
    }
  }
}
