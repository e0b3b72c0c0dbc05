/*
 * Reads the return file of one protest remessa as fixed-width lines and pairs each content line
 * with a stored remessa item by position. At step start the constructor loads the remessa named by
 * the idProtestoRemessa job parameter, fetches its items sorted by sequence, downloads the whole
 * file into memory and installs it as the resource with a line mapper. Each line is cut into named
 * columns, then mapped by its first character: a header gives an empty DTO, content gives a DTO
 * carrying the next item's id, and the footer ends reading. Because pairing uses a counter,
 * content lines must appear in the same order as the items' sequence numbers.
 */
package br.com.ralronex.tributos.batch.protesto.importacaoretornoremessa;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.dto.RetornoRemessaItemDTO;
import br.com.ralronex.tributos.enums.protestoremessa.RetornoRemessaItemField;
import br.com.ralronex.tributos.repository.ProtestoRemessaItemRepository;
import br.com.ralronex.tributos.repository.ProtestoRemessaRepository;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityNotFoundException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.mapping.DefaultLineMapper;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.batch.item.file.transform.FixedLengthTokenizer;
import org.springframework.batch.item.file.transform.LineTokenizer;
import org.springframework.batch.item.file.transform.Range;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.InputStreamResource;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@StepScope
public class ImportacaoRetornoRemessaBatchReader extends FlatFileItemReader<RetornoRemessaItemDTO> {

    private final ProtestoRemessaRepository protestoRemessaRepository;

    private final ProtestoRemessaItemRepository protestoRemessaItemRepository;

    private final ResolversHandler resolversHandler;

    private static final String HEADER_REGISTRO = "0";

    private static final String CONTEUDO_REGISTRO = "1";

    private static final String FOOTER_REGISTRO = "9";

    /**
     * Items of this remessa in ascending sequence; the n-th content line of the file is matched to
     * element n.
     */
    private final List<ProtestoRemessaItem> itensRemessa;

    /**
     * Position of the next item to hand out. It advances only for content lines, so header and
     * footer lines do not shift the pairing.
     */
    private int indexAtual = 0;

    public ImportacaoRetornoRemessaBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                               ResolversHandler resolversHandler,
                                               ProtestoRemessaRepository protestoRemessaRepository,
                                               ProtestoRemessaItemRepository protestoRemessaItemRepository
    ) {
        this.protestoRemessaRepository = protestoRemessaRepository;
        this.protestoRemessaItemRepository = protestoRemessaItemRepository;
        this.resolversHandler = resolversHandler;
        // The job validator makes sure the key exists. The cast requires the parameter to have
        // been given as a long.
        Long idProtestoRemessa = (Long) jobParameters.get("idProtestoRemessa");
        // All loading happens here, when the step-scoped bean is created, so a missing remessa or
        // file fails the step before any line is read.
        ProtestoRemessa protestoRemessa = getProtestoRemessa(idProtestoRemessa);
        this.itensRemessa = getItens(protestoRemessa);
        // The resource must be set before the step opens the reader.
        setResource(new InputStreamResource(getFileStream(protestoRemessa)));
        setLineMapper(buildLineMapper());
    }

    /**
     * Throws EntityNotFoundException with the id in its message when no remessa matches.
     */
    public ProtestoRemessa getProtestoRemessa(Long idProtestoRemessa) {
        return protestoRemessaRepository.findById(idProtestoRemessa).orElseThrow(() -> new EntityNotFoundException(String.format("Protesto de Remessa com ID %s não encontrado.", idProtestoRemessa)));
    }

    public byte[] getArquivoRetornoRemessa(ProtestoRemessa protestoRemessa) {
        // The file is addressed under the current tenant from TenantContextHolder, with the
        // remessa's stored file id appended to a fixed folder prefix.
        ArquivoFindRequest arquivoFindRequest = ArquivoFindRequest.create(
                Tenant.create(TenantContextHolder.getCurrentTenantId()),
                "oxy_tributos/" + protestoRemessa.getArqrecIdArquivo()
        );
        // The whole content is read into a byte array. Any failure, including the not-found case
        // thrown just below, is rewrapped as an EloValidationException whose message appends the
        // original one.
        try {
            return resolveArquivoClient().buscarArquivo(arquivoFindRequest)
                    .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o arquivo de retorno remessa para o protesto remessa de id %d.", protestoRemessa.getId())))
                    .getContent()
                    .readAllBytes();
        } catch (Exception e) {
            throw new EloValidationException("Erro ao buscar arquivo de retorno remessa. " + e.getMessage());
        }
    }

    public InputStream getFileStream(ProtestoRemessa protestoRemessa) {
        byte[] arquivoBytes = getArquivoRetornoRemessa(protestoRemessa);
        return new ByteArrayInputStream(arquivoBytes);
    }

    private ArquivoClient resolveArquivoClient() {
        return resolversHandler.getArquivoClientMinio();
    }

    /**
     * The tokenizer splits a line into named fields, and mapLineToDTO turns the field set into a
     * DTO.
     */
    public DefaultLineMapper<RetornoRemessaItemDTO> buildLineMapper() {
        DefaultLineMapper<RetornoRemessaItemDTO> lineMapper = new DefaultLineMapper<>();
        lineMapper.setLineTokenizer(createLineTokenizer());
        lineMapper.setFieldSetMapper(this::mapLineToDTO);
        return lineMapper;
    }

    /**
     * Unknown record types throw IllegalArgumentException, which fails the read. Returning null
     * for the footer makes the reader report end of input.
     */
    public RetornoRemessaItemDTO mapLineToDTO(FieldSet fieldSet) {
        String identificacaoRegistro = fieldSet.readString(RetornoRemessaItemField.IDENTIFICACAO_REGISTRO.getFieldName());

        switch (identificacaoRegistro) {
            case HEADER_REGISTRO:
                return new RetornoRemessaItemDTO();
            case FOOTER_REGISTRO:
                return null;
            case CONTEUDO_REGISTRO:
                return buildRetornoRemessaItemDTO(fieldSet);
            default:
                throw new IllegalArgumentException("Tipo de linha desconhecido: " + identificacaoRegistro);
        }
    }

    public LineTokenizer createLineTokenizer() {
        FixedLengthTokenizer tokenizer = new FixedLengthTokenizer();
        // Names and ranges are matched by position, so both arrays must keep the same order and
        // length. Ranges are 1-based and inclusive: Range(1, 1) takes the record type, and
        // Range(446, 447) takes the two characters at those columns.
        tokenizer.setNames(new String[]{
                RetornoRemessaItemField.IDENTIFICACAO_REGISTRO.getFieldName(),
                RetornoRemessaItemField.CODIGO_CARTORIO.getFieldName(),
                RetornoRemessaItemField.NUMERO_PROTOCOLO_CARTORIO.getFieldName(),
                RetornoRemessaItemField.TIPO_OCORRENCIA.getFieldName(),
                RetornoRemessaItemField.DATA_PROTOCOLO.getFieldName(),
                RetornoRemessaItemField.VALOR_CUSTAS_CARTORIO.getFieldName(),
                RetornoRemessaItemField.DATA_OCORRENCIA.getFieldName(),
                RetornoRemessaItemField.CODIGO_IRREGULARIDADE.getFieldName(),
                RetornoRemessaItemField.VALOR_CUSTAS_DISTRIBUIDOR.getFieldName(),
                RetornoRemessaItemField.IRREGULARIDADE_1.getFieldName(),
                RetornoRemessaItemField.IRREGULARIDADE_2.getFieldName(),
                RetornoRemessaItemField.IRREGULARIDADE_3.getFieldName(),
                RetornoRemessaItemField.IRREGULARIDADE_4.getFieldName(),
                RetornoRemessaItemField.VALOR_DEMAIS_DESPESAS.getFieldName(),
                RetornoRemessaItemField.NUMERO_SEQUENCIAL_REGISTRO.getFieldName()
        });

        // Define the columns (start and end positions) for each field
        tokenizer.setColumns(new Range[]{
                new Range(1, 1),
                new Range(446, 447),
                new Range(448, 457),
                new Range(458, 458),
                new Range(459, 466),
                new Range(467, 476),
                new Range(478, 485),
                new Range(486, 487),
                new Range(508, 517),
                new Range(558, 559),
                new Range(560, 561),
                new Range(562, 563),
                new Range(564, 565),
                new Range(566, 575),
                new Range(597, 600)
        });

        // Aceita linhas mais curtas que as colunas definidas
        tokenizer.setStrict(false);

        return tokenizer;
    }

    /**
     * Sorting by sequence happens in memory, so the order matches the file's content lines
     * whatever order the repository returns.
     */
    public List<ProtestoRemessaItem> getItens(ProtestoRemessa protestoRemessa){
        return protestoRemessaItemRepository
                .findByProtestoRemessa(protestoRemessa)
                .stream()
                .sorted(Comparator.comparingLong(ProtestoRemessaItem::getSequencia))
                .collect(Collectors.toList());
    }

    /**
     * Takes the item at the current index and then advances the index. If the file has more
     * content lines than the remessa has items, for example a fourth content line with three
     * items, get throws IndexOutOfBoundsException and the read fails.
     */
    public RetornoRemessaItemDTO buildRetornoRemessaItemDTO(FieldSet fieldSet) {
        ProtestoRemessaItem protestoRemessaItemAtual = this.itensRemessa.get(indexAtual);
        RetornoRemessaItemDTO retornoRemessaItemDTO = new RetornoRemessaItemDTO(protestoRemessaItemAtual.getId(), fieldSet);
        indexAtual += 1;
        return retornoRemessaItemDTO;
    }
}
