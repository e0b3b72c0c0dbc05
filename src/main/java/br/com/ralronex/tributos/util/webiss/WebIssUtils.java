/*
 * Turns pipe-delimited WebISS text lines into typed record DTOs, and groups parsed 334 and 338
 * records by credit date. getRegistroDtoFromLinha reads the record code from the line, picks the
 * matching DTO class and hands the whole line to SplitUtils to map the fields. The two grouping
 * methods drop records without a credit date, key the rest by date in ascending order and sort
 * each group by line number. parseDataVencimento converts an AAAAMMDD due date and reports
 * impossible dates as a WebIssException.
 */
package br.com.ralronex.tributos.util.webiss;

import br.com.ralronex.tributos.dto.webiss.Registro312DTO;
import br.com.ralronex.tributos.dto.webiss.Registro334DTO;
import br.com.ralronex.tributos.dto.webiss.Registro338DTO;
import br.com.ralronex.tributos.dto.webiss.RegistroWebIss;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.enums.webiss.TipoRegistroWebIss;
import br.com.ralronex.tributos.service.exception.WebIssException;
import br.com.ralronex.tributos.util.SplitUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor
public final class WebIssUtils {

    /**
     * This is the regex form of a literal pipe, because String.split reads its argument as a
     * regular expression; the same pattern is passed to SplitUtils.
     */
    private static final String SEPARADOR = "\\|";

    /**
     * "uuuu" is the proleptic year, because under ResolverStyle.STRICT a "yyyy" pattern would also
     * need an era field. STRICT also rejects days that do not exist, so "20240229" parses but
     * "20230229" fails.
     */
    private static final DateTimeFormatter FORMATO_DATA_VENCIMENTO = DateTimeFormatter.ofPattern("uuuuMMdd")
            .withResolverStyle(ResolverStyle.STRICT);

    public static RegistroWebIss getRegistroDtoFromLinha(String linha) {
        // Index 1 is the first field when the line starts with a pipe: "|334|..." splits into "",
        // "334" and so on. A line with no second field throws ArrayIndexOutOfBoundsException.
        String identificadorRegistro = linha.split(SEPARADOR)[1];
        TipoRegistroWebIss tipoRegistroWebIss = TipoRegistroWebIss.fromValue(identificadorRegistro);
        RegistroWebIss registroWebIss = null;
        // Each case builds an instance only to get its concrete class for SplitUtils. A type not
        // listed here falls to default and returns null.
        switch (tipoRegistroWebIss) {
            case REGISTRO_334:
                registroWebIss = new Registro334DTO();
                return SplitUtils.getDtoFromStringWithDelimiter(linha, SEPARADOR, registroWebIss.getClass());
            case REGISTRO_312:
                registroWebIss = new Registro312DTO();
                return SplitUtils.getDtoFromStringWithDelimiter(linha, SEPARADOR, registroWebIss.getClass());
            case REGISTRO_338:
                registroWebIss = new Registro338DTO();
                return SplitUtils.getDtoFromStringWithDelimiter(linha, SEPARADOR, registroWebIss.getClass());
            default:
                return registroWebIss;
        }
    }

    public static Map<LocalDate, List<Registro334DTO>> getRegistros334Agrupados(List<Registro334DTO> registro334DTOList) {
        return registro334DTOList.stream()
                .filter(dto -> dto.getDataCredito() != null)
                .collect(Collectors.groupingBy(
                        Registro334DTO::getDataCredito,
                        TreeMap::new,
                        Collectors.collectingAndThen(Collectors.toList(), WebIssUtils::ordenarPorNumLinha)
                ));
    }

    public static Map<LocalDate, List<Registro338DTO>> getRegistros338Agrupados(List<Registro338DTO> registro338DTOList) {
        return registro338DTOList.stream()
                .filter(dto -> dto.getDataCredito() != null)
                .collect(Collectors.groupingBy(
                        Registro338DTO::getDataCredito,
                        TreeMap::new,
                        Collectors.collectingAndThen(Collectors.toList(), WebIssUtils::ordenarPorNumLinha)
                ));
    }

    public static LocalDate parseDataVencimento(String dataVencimento) {
        // Blank input (null, empty or whitespace) means there is no due date, so it returns null
        // instead of throwing.
        if (StringUtils.isBlank(dataVencimento)) {
            return null;
        }

        try {
            return LocalDate.parse(dataVencimento, FORMATO_DATA_VENCIMENTO);
        } catch (DateTimeParseException e) {
            throw new WebIssException(
                    ExceptionWebIssEnum.DATA_VENCIMENTO_INVALIDA,
                    String.format("Data de vencimento '%s' inválida. Formato esperado: AAAAMMDD", dataVencimento)
            );
        }
    }

    private static <T extends RegistroWebIss> List<T> ordenarPorNumLinha(List<T> lista) {
        return lista.stream()
                .sorted(Comparator.comparing(RegistroWebIss::getNumLinha))
                .toList();
    }

}
