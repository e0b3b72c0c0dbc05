/*
 * Reads a stored PGFN fixed-width file, fetched by the idArquivo job parameter, as a Spring Batch
 * item reader. Each line is cut into named fields by column ranges taken from
 * CampoArquivoPgfnEnum. mapLineToDTO then chooses a mapping from the record type: a header line
 * becomes an empty item, a content line becomes a fully built item, and the footer ends reading.
 * The bean is step scoped, so each step execution gets its own stream and tokenizer setup.
 */
package br.com.ralronex.tributos.batch.supersimples.pgfn.importacao;

import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnDadosDebitoDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnDadosDevedorOriginalDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnDadosDevedorPreferencialDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnEnderecoDevedorOriginalDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnEnderecoDevedorPreferencialDTO;
import br.com.ralronex.tributos.enums.supersimples.pgfn.CampoArquivoPgfnEnum;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;

import java.util.Arrays;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.mapping.DefaultLineMapper;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.batch.item.file.transform.FixedLengthTokenizer;
import org.springframework.batch.item.file.transform.Range;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.InputStreamResource;
import org.springframework.stereotype.Component;

@Component
@StepScope
@Slf4j
public class ImportacaoArquivoPgfnReader extends FlatFileItemReader<PgfnArquivoItemDTO> {

    private static final String HEADER_REGISTRO = "0";
    private static final String CONTEUDO_REGISTRO = "1";
    private static final String FOOTER_REGISTRO = "2";

    public ImportacaoArquivoPgfnReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            ArquivoStorageFeignClient arquivoStorageFeignClient,
            ArquivoClientMinioResolver arquivoClientMinioResolver
    ) {
        // The parameter must be a Long, or the cast fails and the reader cannot be created. An
        // InputStreamResource can be opened only once, which fits here because the step scope
        // builds a new reader and a new stream for every step execution.
        Long idArquivo = (Long) jobParameters.get("idArquivo");
        // Define o recurso do arquivo
        setResource(new InputStreamResource(
                FileUtils.getFileStream(idArquivo, arquivoClientMinioResolver, arquivoStorageFeignClient))
        );
        // Define o line mapper
        setLineMapper(buildLineMapper());
    }

    /**
     * DefaultLineMapper first tokenizes each line with the fixed-length tokenizer, then passes the
     * resulting FieldSet to mapLineToDTO.
     */
    private DefaultLineMapper<PgfnArquivoItemDTO> buildLineMapper() {
        DefaultLineMapper<PgfnArquivoItemDTO> lineMapper = new DefaultLineMapper<>();
        lineMapper.setLineTokenizer(createLineTokenizer());
        lineMapper.setFieldSetMapper(this::mapLineToDTO);
        return lineMapper;
    }

    /**
     * Names and ranges are both built from the enum values in the same order, so the i-th name
     * labels the i-th range.
     */
    private static FixedLengthTokenizer createLineTokenizer() {
        FixedLengthTokenizer fixedLengthTokenizer = new FixedLengthTokenizer();
        String[] nomes = Arrays.stream(CampoArquivoPgfnEnum.values())
                .map(CampoArquivoPgfnEnum::getNome).toArray(String[]::new);
        // Ranges are 1-based and inclusive: a field with inicio 10 and tamanho 5 covers columns 10
        // to 14.
        Range[] ranges = Arrays.stream(CampoArquivoPgfnEnum.values())
                .map(campo -> new Range(campo.getInicio(), campo.getInicio() + campo.getTamanho() - 1))
                .toArray(Range[]::new);
        fixedLengthTokenizer.setNames(nomes);
        fixedLengthTokenizer.setColumns(ranges);
        // In non-strict mode, a line whose length differs from the end of the last range is not
        // rejected.
        fixedLengthTokenizer.setStrict(false);
        return fixedLengthTokenizer;
    }

    /**
     * The record type field is read first, and it decides how the rest of the FieldSet is used.
     */
    public PgfnArquivoItemDTO mapLineToDTO(FieldSet fieldSet) {
        // Obtem o tipo de registro da linha
        String identificacaoRegistro = fieldSet.readString(CampoArquivoPgfnEnum.TIPO_REGISTRO.getNome());
        // Determina qual método de mapeamento deve ser utilizado
        switch (identificacaoRegistro) {
            case HEADER_REGISTRO:
                // A header line yields an item with none of its parts set.
                return new PgfnArquivoItemDTO();
            case CONTEUDO_REGISTRO:
                return buildRegistroDadosPgfnDTO(fieldSet);
            // A null from the line mapper makes the reader return null, which the step takes as
            // end of input, so no line after the footer is read.
            case FOOTER_REGISTRO:
                // Não faz nada esse footer é para ser ignorado
                return null;
            default:
                // Any other type code, including a blank field, fails the read of that line.
                throw new IllegalArgumentException("Tipo de linha desconhecido: " + identificacaoRegistro);
        }
    }

    /**
     * Every part DTO is built from the same FieldSet of the content line and attached to one item.
     */
    public PgfnArquivoItemDTO buildRegistroDadosPgfnDTO(FieldSet fieldSet) {
        // Cria o DTO principal
        PgfnArquivoItemDTO pgfnArquivoItemDTO = new PgfnArquivoItemDTO();
        // Adiciona cada parte do registro ao DTO principal
        pgfnArquivoItemDTO.setDadosDevedorPreferencial(new PgfnDadosDevedorPreferencialDTO(fieldSet));
        pgfnArquivoItemDTO.setEnderecoDevedorPreferencial(new PgfnEnderecoDevedorPreferencialDTO(fieldSet));
        pgfnArquivoItemDTO.setDadosDevedorOriginal(new PgfnDadosDevedorOriginalDTO(fieldSet));
        pgfnArquivoItemDTO.setEnderecoDevedorOriginal(new PgfnEnderecoDevedorOriginalDTO(fieldSet));
        pgfnArquivoItemDTO.setDadosDebito(new PgfnDadosDebitoDTO(fieldSet));
        return pgfnArquivoItemDTO;
    }

}
