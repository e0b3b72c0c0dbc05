/*
 * Step-scoped flat-file reader that streams the stored file named by idArquivo and turns each
 * fixed-width line into a BaixaSaneparItem. The tipoBaixa parameter chooses between two column
 * layouts. BeanWrapperFieldSetMapper then binds the tokens to item properties by name, using
 * custom converters for yyyyMMdd dates and cent-valued amounts. The nested line mapper finally
 * records the line number and the raw text on each item.
 */
package br.com.ralronex.tributos.batch.sanepar.importacao;

import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.enums.sanepar.TipoBaixaSanepar;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.mapping.BeanWrapperFieldSetMapper;
import org.springframework.batch.item.file.mapping.DefaultLineMapper;
import org.springframework.batch.item.file.transform.FixedLengthTokenizer;
import org.springframework.batch.item.file.transform.Range;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.convert.ConversionService;
import org.springframework.core.convert.converter.Converter;
import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.core.io.InputStreamResource;
import org.springframework.stereotype.Component;

@Component
@Slf4j
@StepScope
public class ImportacaoSaneparReader extends FlatFileItemReader<BaixaSaneparItem> {

    private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");

    /**
     * The #{jobParameters} expression resolves only because the bean is step-scoped, so a new
     * reader is built for each step execution.
     */
    public ImportacaoSaneparReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                   ArquivoStorageFeignClient arquivoStorageFeignClient,
                                   ArquivoClientMinioResolver arquivoClientMinioResolver) {

        // These casts throw ClassCastException while the bean is being built if idArquivo was not
        // passed as a Long or tipoBaixa as a String.
        Long idArquivo = (Long) jobParameters.get("idArquivo");
        TipoBaixaSanepar tipoBaixa = TipoBaixaSanepar.fromValue((String) jobParameters.get("tipoBaixa"));

        // The file stream is fetched as soon as the reader is constructed. An InputStreamResource
        // can hand out its stream only once, so this reader can open the file a single time.
        setResource(new InputStreamResource(FileUtils.getFileStream(idArquivo, arquivoClientMinioResolver, arquivoStorageFeignClient)));
        setLineMapper(buildLineMapper(tipoBaixa));

    }

    private FixedLengthTokenizer arquivoArrecadacaoTokenizer() {
        FixedLengthTokenizer fixedLengthTokenizer = new FixedLengthTokenizer();
        fixedLengthTokenizer.setNames(new String[]{"matricula", "nome",
                "doctipo", "docNumero", "logradouro", "numeroImovel", "categoria", "economiaAguaResidencial",
                "economiaAguaComercial", "economiaAguaIndustrial", "economiaAguaUtilidadePublica", "economiaAguaPoderPublico",
                "economiaEsgotoResidencial", "economiaEsgotoComercial", "economiaEsgotoIndustrial", "economiaEsgotoUtilidadePublica",
                "economiaEsgotoPoderPublico", "referencia", "digito", "codigoServico", "valor", "dataPagamento", "classeLixo"});
        // Names and ranges pair up by position, 23 of each. Ranges are 1-based and inclusive, so
        // Range(8, 15) gives an 8-character matricula. Columns 1 to 7 and 71 to 89 are never read.
        fixedLengthTokenizer.setColumns(new Range[]{new Range(8, 15), new Range(16, 55), new Range(56, 56),
                new Range(57, 70), new Range(90, 119), new Range(120, 124),
                new Range(125, 127), new Range(128, 130), new Range(131, 133),
                new Range(134, 136), new Range(137, 139), new Range(140, 142),
                new Range(143, 145), new Range(146, 148), new Range(149, 151),
                new Range(152, 154), new Range(155, 157),
                new Range(158, 163), new Range(164, 164), new Range(165, 168),
                new Range(169, 181), new Range(182, 189), new Range(190, 190)});
        // In non-strict mode, lines whose length differs from the last column end (190 here) are
        // tokenized anyway instead of being rejected.
        fixedLengthTokenizer.setStrict(Boolean.FALSE);
        return fixedLengthTokenizer;
    }

    private FixedLengthTokenizer arquivoMultaTokenizer() {
        FixedLengthTokenizer fixedLengthTokenizer = new FixedLengthTokenizer();
        fixedLengthTokenizer.setNames(new String[]{"matricula", "nome",
                "doctipo", "docNumero", "logradouro", "numeroImovel", "categoria", "economiaAguaResidencial",
                "economiaAguaComercial", "economiaAguaIndustrial", "economiaAguaUtilidadePublica", "economiaAguaPoderPublico",
                "economiaEsgotoResidencial", "economiaEsgotoComercial", "economiaEsgotoIndustrial", "economiaEsgotoUtilidadePublica",
                "economiaEsgotoPoderPublico", "referencia", "referenciaMulta", "codigoServico", "valor", "dataPagamento", "classeLixo"});
        // This layout swaps the one-character digito at 164 for a six-character referenciaMulta at
        // 164 to 169. That pushes codigoServico, valor, dataPagamento and classeLixo five
        // positions right, for example valor moves from 169–181 to 174–186.
        fixedLengthTokenizer.setColumns(new Range[]{new Range(8, 15), new Range(16, 55), new Range(56, 56),
                new Range(57, 70), new Range(90, 119), new Range(120, 124),
                new Range(125, 127), new Range(128, 130), new Range(131, 133),
                new Range(134, 136), new Range(137, 139), new Range(140, 142),
                new Range(143, 145), new Range(146, 148), new Range(149, 151),
                new Range(152, 154), new Range(155, 157),
                new Range(158, 163), new Range(164, 169),
                new Range(170, 173), new Range(174, 186), new Range(187, 194),
                new Range(195, 195)});
        fixedLengthTokenizer.setStrict(Boolean.FALSE);
        return fixedLengthTokenizer;
    }

    private BaixaSaneparItemMapper buildLineMapper(TipoBaixaSanepar tipoBaixa) {
        BaixaSaneparItemMapper lineMapper = new BaixaSaneparItemMapper();
        BeanWrapperFieldSetMapper<BaixaSaneparItem> fieldSetMapper = new BeanWrapperFieldSetMapper<>();
        fieldSetMapper.setTargetType(BaixaSaneparItem.class);
        fieldSetMapper.setConversionService(createConversionService());
        // Any tipoBaixa other than ARRECADACAO gets the multa layout.
        FixedLengthTokenizer tokenizer = TipoBaixaSanepar.ARRECADACAO.equals(tipoBaixa) ? arquivoArrecadacaoTokenizer() : arquivoMultaTokenizer();
        lineMapper.setLineTokenizer(tokenizer);
        lineMapper.setFieldSetMapper(fieldSetMapper);
        return lineMapper;
    }

    private ConversionService createConversionService() {
        DefaultConversionService defaultConversionService = new DefaultConversionService();
        // The converters are added to the default set. For LocalDate and BigDecimal properties
        // they take the place of the generic String-to-Number handling.
        defaultConversionService.addConverter(buildLocalDateConverter());
        defaultConversionService.addConverter(buildBigDecimalConverter());
        return defaultConversionService;
    }


    private Converter<String, LocalDate> buildLocalDateConverter() {
        return new Converter<String, LocalDate>() {
            @Override
            public LocalDate convert(String source) {
                // Text that is blank or not exactly yyyyMMdd throws DateTimeParseException, which
                // fails the read of that line.
                return LocalDate.parse(source, FORMATTER);
            }
        };
    }

    // Valores do arquivo vêm sem separador decimal; as duas últimas posições são os centavos
    private Converter<String, BigDecimal> buildBigDecimalConverter() {
        return new Converter<String, BigDecimal>() {
            @Override
            public BigDecimal convert(String source) {
                // For example, the 13-character valor "0000000012345" becomes 12345 / 100 = 123.45
                // at scale 2. Blank or non-numeric text throws NumberFormatException.
                return new BigDecimal(source).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_EVEN);
            }
        };
    }

    /**
     * Delegates tokenizing and binding to DefaultLineMapper, then stamps the item with the line
     * number the reader passes in and the full raw line. Both are saved with the item.
     */
    public static class BaixaSaneparItemMapper extends DefaultLineMapper<BaixaSaneparItem> {

        @Override
        public BaixaSaneparItem mapLine(String line, int lineNumber) throws Exception {
            BaixaSaneparItem item = super.mapLine(line, lineNumber);
            item.setLinha((long) lineNumber);
            item.setDetalhe(line);
            return item;
        }
    }


}
