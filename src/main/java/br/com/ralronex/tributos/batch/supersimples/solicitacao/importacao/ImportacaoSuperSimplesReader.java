/*
 * Reads a fixed-width text file, fetched by idArquivo, into SuperSimplesSolicitacaoCnpj items, one
 * per line. Each line yields the CNPJ and up to eleven CNAE columns. A CNAE code is attached only
 * when it is numeric, positive and found in CnaeRepository, and only the first column can be
 * flagged as principal. The items go unsaved to the processor and writer set up for the step.
 */
package br.com.ralronex.tributos.batch.supersimples.solicitacao.importacao;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnae;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnaeId;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.repository.CnaeRepository;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;

import java.util.List;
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

@StepScope
@Component
@Slf4j
public class ImportacaoSuperSimplesReader extends FlatFileItemReader<SuperSimplesSolicitacaoCnpj> {

    private CnaeRepository cnaeRepository;
    /**
     * Number of cnaeN columns the tokenizer defines, and the bound of the mapper's loop from cnae1
     * to cnae11.
     */
    private static final int MAX_CNAE = 11;

    public ImportacaoSuperSimplesReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                        ArquivoStorageFeignClient arquivoStorageFeignClient,
                                        ArquivoClientMinioResolver arquivoClientMinioResolver,
                                        CnaeRepository cnaeRepository) {
        super();
        this.cnaeRepository = cnaeRepository;
        // The cast requires idArquivo to have been passed as a Long job parameter.
        final Long idArquivo = (Long) jobParameters.get("idArquivo");

        // The stream is obtained when the step-scoped bean is built, before the step opens the
        // reader.
        setResource(new InputStreamResource(FileUtils.getFileStream(
                idArquivo,
                arquivoClientMinioResolver,
                arquivoStorageFeignClient))
        );


        setLineMapper(buildLineMapper());
    }

    private DefaultLineMapper<SuperSimplesSolicitacaoCnpj> buildLineMapper() {
        DefaultLineMapper<SuperSimplesSolicitacaoCnpj> lineMapper = new DefaultLineMapper<>();

        lineMapper.setLineTokenizer(createLineTokenizer());

        lineMapper.setFieldSetMapper(fieldSet -> {
            SuperSimplesSolicitacaoCnpj solicitacaoCnpj = new SuperSimplesSolicitacaoCnpj();
            solicitacaoCnpj.setCnpj(fieldSet.readString("cnpj"));
            // The CNAE columns are checked in column order, so the principal flag and
            // deduplication depend on each column's position.
            for (int i = 1; i <= MAX_CNAE; i++) {
                processCnaeField(fieldSet, solicitacaoCnpj, i);
            }
            return solicitacaoCnpj;
        });

        return lineMapper;
    }

    private static FixedLengthTokenizer createLineTokenizer() {
        FixedLengthTokenizer fixedLengthTokenizer = new FixedLengthTokenizer();
        fixedLengthTokenizer.setNames("cnpj", "codigoMunicipio", "cnae1", "cnae2",
                "cnae3", "cnae4", "cnae5", "cnae6", "cnae7", "cnae8", "cnae9", "cnae10", "cnae11");
        // Ranges are 1-based and inclusive. The CNPJ takes 14 characters, the municipality code 4,
        // and each CNAE 7, from 19-25 up to 89-95.
        fixedLengthTokenizer.setColumns(new Range(1, 14),
                new Range(15, 18), new Range(19, 25), new Range(26, 32),
                new Range(33, 39), new Range(40, 46), new Range(47, 53),
                new Range(54, 60), new Range(61, 67), new Range(68, 74),
                new Range(75, 81), new Range(82, 88), new Range(89, 95));
        // Non-strict mode lets lines shorter than 95 characters through. Columns past the end of
        // the line come back empty and are skipped as blank CNAEs.
        fixedLengthTokenizer.setStrict(false);
        return fixedLengthTokenizer;
    }

    private void processCnaeField(FieldSet fieldSet, SuperSimplesSolicitacaoCnpj solicitacaoCnpj, int index) {
        String cnaeCodeString = fieldSet.readString("cnae" + index);
        if (isCnaeValidAndExists(cnaeCodeString)) {
            Long cnaeCodigo = Long.parseLong(cnaeCodeString);
            // Only column cnae1 is principal. If cnae1 is blank or rejected, none of the CNPJ's
            // CNAEs is flagged principal.
            SuperSimplesSolicitacaoCnae solicitacaoCnae = createSolicitacaoCnae(solicitacaoCnpj, cnaeCodigo, index == 1);
            // A CNAE whose getId equals one already added to this CNPJ is dropped, so the first
            // occurrence and its principal flag are kept.
            if (!isCnaeImportado(solicitacaoCnpj.getCnaes(), solicitacaoCnae)) {
                solicitacaoCnpj.getCnaes().add(solicitacaoCnae);
            }
        }
    }

    private boolean isCnaeImportado(List<SuperSimplesSolicitacaoCnae> cnaesList, SuperSimplesSolicitacaoCnae superSimplesSolicitacaoCnae) {
        // Matching relies on the equals of the id objects, and the only field set on them here is
        // the CNAE code.
        return cnaesList.stream()
                .anyMatch(solicitacao -> solicitacao.getId().equals(superSimplesSolicitacaoCnae.getId()));
    }

    private boolean isCnaeValidAndExists(String cnaeCodeString) {
        // Returns false for null, blank or non-numeric values, for zero and negative codes, and
        // for codes absent from CnaeRepository. For example, 0000000 parses to 0 and is rejected.
        if (cnaeCodeString != null && !cnaeCodeString.trim().isEmpty()) {
            try {
                final long cnaeCodigo = Long.parseLong(cnaeCodeString);
                // The short-circuit keeps zero and negative codes from reaching the repository.
                // Each remaining column costs one existsById query, up to eleven per line.
                return cnaeCodigo > 0 && this.cnaeRepository.existsById(cnaeCodigo);
            } catch (NumberFormatException e) {
                log.warn("CNAE código inválido: {}", cnaeCodeString, e);
                return false;
            }
        }
        return false;
    }

    private SuperSimplesSolicitacaoCnae createSolicitacaoCnae(SuperSimplesSolicitacaoCnpj solicitacaoCnpj, Long cnaeCodigo, boolean isPrincipal) {
        SuperSimplesSolicitacaoCnaeId cnaeId = new SuperSimplesSolicitacaoCnaeId();
        cnaeId.setCnae(cnaeCodigo);
        SuperSimplesSolicitacaoCnae solicitacaoCnae = new SuperSimplesSolicitacaoCnae();
        solicitacaoCnae.setCnaePrincipal(isPrincipal);
        solicitacaoCnae.setId(cnaeId);
        // The back-reference ties the CNAE to its CNPJ item. The id is given only the CNAE code
        // here.
        solicitacaoCnae.setSolicitacaoCnpj(solicitacaoCnpj);
        return solicitacaoCnae;
    }
}
