/*
 * Runs after a Spring Batch step that writes a CSV locally. When the step ends COMPLETED, it
 * streams the file to object storage through the resolver, saves an AgendamentoRotinaExportacao
 * that links the upload to the job execution and to the scheduling row named in the job
 * parameters, and then deletes the local file. It must be built with the same file name and
 * directory that the step's writer uses. Any other exit status passes through unchanged, and the
 * file stays on disk.
 */
package br.com.ralronex.tributos.batch.exportacaoconsultacsv;

import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotina;
import br.com.ralronex.tributos.domain.agendamentorotina.AgendamentoRotinaExportacao;
import br.com.ralronex.tributos.domain.batch.BatchJobExecution;
import br.com.ralronex.tributos.repository.agendamentorotina.AgendamentoRotinaExportacaoRepository;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.Optional;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;

@Slf4j
@RequiredArgsConstructor
public class ExportacaoConsultaCsvListener implements StepExecutionListener {
  private final String filename;
  /**
   * This is concatenated directly with filename, so it must end with a path separator; the starter
   * passes the temp directory with File.separator appended.
   */
  private final String targetDir;

  private final ArquivoClientMinioResolver arquivoClientMinioResolver;
  private final EntityManager entityManager;
  private final AgendamentoRotinaExportacaoRepository agendamentoRotinaExportacaoRepository;

  protected static final String SEPARATOR = "/";

  @Override
  public void beforeStep(StepExecution stepExecution) {
    log.info("Iniciando a exportação do arquivo {} para o diretório {}", filename, targetDir);
  }

  @Override
  public ExitStatus afterStep(StepExecution stepExecution) {
    log.info("Finalizando a exportação do arquivo {} para o diretório {}", filename, targetDir);
    if (ExitStatus.COMPLETED.equals(stepExecution.getExitStatus())) {
      try {
       String tempFilePath = this.targetDir + filename;
       Path tempFile = Paths.get(tempFilePath);
       Arquivo arquivo = uploadArquivoS3(tempFile, this.filename);

       Long idAgendamento = stepExecution.getJobParameters().getLong("idAgendamento");
       String regexNomeArquivo = stepExecution.getJobParameters().getString("regexNomeArquivo");

       AgendamentoRotinaExportacao exportacao = new AgendamentoRotinaExportacao();
       exportacao.setBatchJobExportacao(BatchJobExecution.of(stepExecution.getJobExecution()));
       exportacao.setDataExportacao(LocalDateTime.now());
       exportacao.setFullPath(arquivo.getFullPath());
       // The optional job parameter is a regex applied to the stored file name and replaced by its
       // first capturing group, so it needs at least one group; for example, ^(.*)\.csv$ turns
       // VIEW.csv into VIEW. Without the parameter, the name is kept as returned by the upload.
       exportacao.setNomeArquivo(
         Optional.ofNullable(regexNomeArquivo)
         .map(reg -> arquivo.getFileName().replaceAll(reg, "$1"))
         .orElse(arquivo.getFileName()));
        // getReference links the scheduling row by id without loading the entity.
        exportacao.setAgendamentoRotina(
          entityManager.getReference(AgendamentoRotina.class, idAgendamento));

        agendamentoRotinaExportacaoRepository.save(exportacao);
        // The file is deleted only after the record is saved, so a failed upload or save leaves it
        // on disk.
        Files.deleteIfExists(tempFile);
      } catch (IOException e) {
        // An I/O failure during the upload or the delete turns the step into FAILED with the
        // message appended; other exceptions are not caught here.
        return ExitStatus.FAILED.addExitDescription(
            "Erro ao fazer upload do arquivo para o S3: " + e.getMessage());
      }
    }
    return stepExecution.getExitStatus();
  }

  private Arquivo uploadArquivoS3(Path tempFile, String nomeArquivo) throws IOException {
    // Try-with-resources closes the stream once the upload call returns or throws.
    try (InputStream fileStream = Files.newInputStream(tempFile, StandardOpenOption.READ)) {
        return arquivoClientMinioResolver.uploadToS3Temp (
          "exportacao-consulta-csv",
          fileStream,
          nomeArquivo); 
    }
  }

}
