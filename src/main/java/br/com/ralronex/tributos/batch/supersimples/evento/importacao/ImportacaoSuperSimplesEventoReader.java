/*
 * Builds a step-scoped flat-file reader that turns each line of a stored file into a
 * SuperSimplesArquivoEventoCnpjDTO. The constructor fetches the file's stream using the idArquivo
 * job parameter and skips the header line. It then installs a line mapper that splits each record
 * on "|" and passes the resulting fields to the DTO constructor.
 */
package br.com.ralronex.tributos.batch.supersimples.evento.importacao;

import br.com.ralronex.tributos.dto.supersimples.evento.SuperSimplesArquivoEventoCnpjDTO;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.LineMapper;
import org.springframework.batch.item.file.mapping.DefaultLineMapper;
import org.springframework.batch.item.file.separator.DefaultRecordSeparatorPolicy;
import org.springframework.batch.item.file.transform.DelimitedLineTokenizer;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.InputStreamResource;
import org.springframework.stereotype.Component;

/**
 * Step scope lets the #{jobParameters} expression resolve when the step starts, so each step
 * execution gets its own reader and opens its own file stream.
 */
@Component
@StepScope
@Slf4j
public class ImportacaoSuperSimplesEventoReader extends FlatFileItemReader<SuperSimplesArquivoEventoCnpjDTO> {

  private static final String CARACTERE_SEPARADOR = "|";
  private static final char QUOTE_CHARACTER = '"';

  public ImportacaoSuperSimplesEventoReader(@Value("#{jobParameters}") final Map<String, Object> jobParameters,
      final ArquivoStorageFeignClient arquivoStorageFeignClient,
      final ArquivoClientMinioResolver arquivoClientMinioResolver) {

    // The cast throws ClassCastException if idArquivo was launched with a value that is not a
    // Long.
    final Long idArquivo = (Long) jobParameters.get("idArquivo");

    setResource(new InputStreamResource(FileUtils.getFileStream(idArquivo,
        arquivoClientMinioResolver, arquivoStorageFeignClient)));
    // Discards the first line so the header row is never mapped into a DTO.
    setLinesToSkip(1);
    // While a quoted field is still open, the following physical lines are joined to the current
    // one before tokenizing, so one record may span several lines.
    setRecordSeparatorPolicy(new DefaultRecordSeparatorPolicy());

    setLineMapper(buildLineMapper());
  }

  private LineMapper<SuperSimplesArquivoEventoCnpjDTO> buildLineMapper() {
    final DefaultLineMapper<SuperSimplesArquivoEventoCnpjDTO> lineMapper = new DefaultLineMapper<>();
    lineMapper.setLineTokenizer(createLineTokenizer());
    lineMapper.setFieldSetMapper(this::mapLineToDTO);
    return lineMapper;
  }

  private DelimitedLineTokenizer createLineTokenizer() {
    final DelimitedLineTokenizer tokenizer = new DelimitedLineTokenizer(CARACTERE_SEPARADOR);
    tokenizer.setQuoteCharacter(QUOTE_CHARACTER);
    // No column names are configured, so the FieldSet given to the DTO is reached by position, and
    // lenient mode does not reject lines with unusual token counts.
    tokenizer.setStrict(false);
    return tokenizer;
  }

  private SuperSimplesArquivoEventoCnpjDTO mapLineToDTO(final FieldSet fieldSet) {
    return new SuperSimplesArquivoEventoCnpjDTO(fieldSet);
  }


}
