/*
 * Reads the DASSENDA file fetched by the idArquivo job parameter, splitting each line on "|" and
 * dispatching on its first field. Opening lines become items at once. A calculation header, its
 * detail lines and its footer are folded into one grouped item, which is emitted only on the
 * footer. Every other line yields an empty DTO that the processor discards. The grouping state in
 * itemAgrupado depends on lines arriving in header, details, footer order.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.importacao;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoAberturaDTO;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoCalculoDTO;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoCalculoItemDTO;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoItemDTO;
import br.com.ralronex.tributos.enums.supersimples.dassenda.SituacaoCalculoArquivoDassenda;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.resolvers.arquivoclient.ArquivoClientMinioResolver;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.file.FlatFileItemReader;
import org.springframework.batch.item.file.LineMapper;
import org.springframework.batch.item.file.mapping.DefaultLineMapper;
import org.springframework.batch.item.file.transform.DelimitedLineTokenizer;
import org.springframework.batch.item.file.transform.FieldSet;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.InputStreamResource;
import org.springframework.stereotype.Component;

@StepScope
@Slf4j
@Component
public class ImportacaoArquivoDassendaReader extends FlatFileItemReader<DassendaArquivoItemDTO> {
    
    @FunctionalInterface
    private interface RegistroProcessor {
        DassendaArquivoItemDTO process(FieldSet fieldSet);
    }
    
    private static final String DATE_FORMAT = "yyyyMMdd";
    private static final String DATE_TIME_FORMAT = "yyyyMMddHHmmss";
    /**
     * Matched as raw strings against field 3 of a calculation header, so leading zeros matter:
     * "0013" opens a group, but "13" does not.
     */
    private static final List<String> IDS_SISTEMAS_ORIGEM_PERMITIDOS = List.of("0013", "0021", "0024", "0025", "0029",
            "0030");
    /**
     * Holds the calculation being assembled: an accepted header sets it, matching detail lines
     * extend it, and the footer hands it out and clears it. Step scope gives each step execution a
     * fresh reader, so this state does not carry over between runs.
     */
    private DassendaArquivoItemDTO itemAgrupado;
    /**
     * Municipality code taken from the general parameters. When it is null, no detail line is ever
     * kept, so every calculation ends up with no items and the writer saves none.
     */
    private final Long codigoTomMunicipio;
    
    // Mapa para processamento polimórfico
    private final Map<String, RegistroProcessor> processors = Map.of("AAAAA", this::processRegistroAbertura, "01000",
            this::processRegistroCalculo, "01100", this::processRegistroCalculoItem, "99999",
            this::processRegistroCalculoRodape, "ZZZZZ", fieldSet -> null // Registro de encerramento não precisa de processamento
    );
    
    public ImportacaoArquivoDassendaReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
            ArquivoStorageFeignClient asFfeignClient, ArquivoClientMinioResolver asClientResolver,
            ParametroGeralService parametroGeralService) {
        
        this.codigoTomMunicipio = parametroGeralService.getParamValueAsLong(ParametroGeralEnum.CODIGO_TOM_MUNICIPIO,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());
        
        final Long idArquivo = (Long) jobParameters.get("idArquivo");
        setResource(new InputStreamResource(FileUtils.getFileStream(idArquivo, asClientResolver, asFfeignClient)));
        setLineMapper(buildLineMapper());
    }
    
    private LineMapper<DassendaArquivoItemDTO> buildLineMapper() {
        DefaultLineMapper<DassendaArquivoItemDTO> lineMapper = new DefaultLineMapper<>();
        lineMapper.setLineTokenizer(createLineTokenizer());
        lineMapper.setFieldSetMapper(this::mapLineToDTO);
        return lineMapper;
    }
    
    private DelimitedLineTokenizer createLineTokenizer() {
        DelimitedLineTokenizer tokenizer = new DelimitedLineTokenizer("|");
        tokenizer.setStrict(Boolean.FALSE);
        return tokenizer;
    }
    
    private DassendaArquivoItemDTO mapLineToDTO(FieldSet fieldSet) {
        // An unrecognised first field gets a handler that throws IllegalArgumentException, so
        // reading that line fails. A closing "ZZZZZ" line maps to null, which the reader returns
        // as end of input, so lines after it are not read.
        return processors.getOrDefault(fieldSet.readString(0), fs -> {
            throw new IllegalArgumentException("Tipo de linha desconhecido: " + fs.readString(0));
        }).process(fieldSet);
    }
    
    // Métodos de processamento específico para cada tipo de registro
    private DassendaArquivoItemDTO processRegistroAbertura(FieldSet fieldSet) {
        DassendaArquivoItemDTO dto = new DassendaArquivoItemDTO();
        dto.setAbertura(buildAberturaDTO(fieldSet));
        return dto;
    }
    
    private DassendaArquivoItemDTO processRegistroCalculo(FieldSet fieldSet) {
        String idSistemaOrigem = fieldSet.readString(3);
        // A header from a system not on the list opens no group. If the previous footer cleared
        // itemAgrupado, this header's detail lines are ignored and its footer returns an empty
        // DTO.
        if (IDS_SISTEMAS_ORIGEM_PERMITIDOS.contains(idSistemaOrigem)) {
            itemAgrupado = new DassendaArquivoItemDTO();
            itemAgrupado.setCalculo(buildCalculoDTO(fieldSet));
            itemAgrupado.setCalculoItens(new ArrayList<>());
        }
        // An empty DTO is returned instead of null, because a null from the reader would end the
        // input; the processor turns this DTO into null instead.
        return new DassendaArquivoItemDTO(); // Item temporário que será ignorado
    }
    
    private DassendaArquivoItemDTO processRegistroCalculoItem(FieldSet fieldSet) {
        Long codigoTomItem = FileUtils.tryParseLongOrNull(fieldSet.readString(9));
        // Field 9 is the item's municipality code, which is also stored as codigoMunicipio. For
        // example, with codigoTomMunicipio 1234, a detail line whose field 9 reads "1234" is added
        // and one reading "5678" is skipped.
        if (itemAgrupado != null && codigoTomMunicipio != null && codigoTomMunicipio.equals(codigoTomItem)) {
            itemAgrupado.getCalculoItens().add(buildCalculoItemDTO(fieldSet));
        }
        return new DassendaArquivoItemDTO(); // Item temporário que será ignorado
    }
    
    private DassendaArquivoItemDTO processRegistroCalculoRodape(FieldSet fieldSet) {
        // Hands out the grouped item and clears the state, so the next header starts a new group.
        // A footer with no open group returns an empty DTO.
        DassendaArquivoItemDTO itemDTO = itemAgrupado;
        itemAgrupado = null;
        return itemDTO != null ? itemDTO : new DassendaArquivoItemDTO();
    }
    
    private DassendaArquivoAberturaDTO buildAberturaDTO(FieldSet fieldSet) {
        // Opening fields: 0 is the type, 1 the version, and 2 and 3 are the start and end dates in
        // the eight-digit pattern.
        return DassendaArquivoAberturaDTO.builder().registro(fieldSet.readString(0))
                .versao(FileUtils.tryParseLongOrNull(fieldSet.readString(1)))
                .dataInicial(FileUtils.tryParseLocalDateOrNull(fieldSet.readString(2), DATE_FORMAT))
                .dataFinal(FileUtils.tryParseLocalDateOrNull(fieldSet.readString(3), DATE_FORMAT)).build();
    }
    
    private DassendaArquivoCalculoDTO buildCalculoDTO(FieldSet fieldSet) {
        // Header fields 0 to 12 map in order. Dates use the eight-digit pattern and the generation
        // time uses the fourteen-digit one. Every new calculation starts with status IMPORTADO.
        return DassendaArquivoCalculoDTO.builder().registro(FileUtils.tryParseLongOrNull(fieldSet.readString(0)))
                .dataGeracao(FileUtils.tryParseLocalDateTimeOrNull(fieldSet.readString(1), DATE_TIME_FORMAT))
                .numeroGuia(FileUtils.tryParseLongOrNull(fieldSet.readString(2)))
                .idSistemaOrigem(FileUtils.tryParseLongOrNull(fieldSet.readString(3))).cnpjMatriz(fieldSet.readString(4))
                .valorPrincipal(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(5)))
                .valorMulta(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(6)))
                .valorJuros(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(7)))
                .valorEncargoLegal(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(8)))
                .dataVencimento(FileUtils.tryParseLocalDateOrNull(fieldSet.readString(9), DATE_FORMAT))
                .dataValidade(FileUtils.tryParseLocalDateOrNull(fieldSet.readString(10), DATE_FORMAT))
                .valorTotal(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(11)))
                .cpf(FileUtils.tryParseLongOrNull(fieldSet.readString(12)))
                .situacao(SituacaoCalculoArquivoDassenda.IMPORTADO).build();
    }
    
    private DassendaArquivoCalculoItemDTO buildCalculoItemDTO(FieldSet fieldSet) {
        // Detail fields 0 to 9 map in order; field 9 is the same municipality code that the detail
        // filter compared.
        return DassendaArquivoCalculoItemDTO.builder().registro(fieldSet.readString(0))
                .periodoApuracao(FileUtils.tryParseLongOrNull(fieldSet.readString(1)))
                .codigoReceitaPrincipal(fieldSet.readString(2))
                .valorPrincipal(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(3)))
                .codigoReceitaMulta(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(4)))
                .valorMulta(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(5)))
                .codigoReceitaJuros(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(6)))
                .valorJuros(FileUtils.tryParseBigDecimalOrNull(fieldSet.readString(7)))
                .unidadeFederativa(fieldSet.readString(8))
                .codigoMunicipio(FileUtils.tryParseLongOrNull(fieldSet.readString(9))).build();
    }
}
