/*
 * Turns the AutoCompleteDetail annotations of a class into CampoDetalheDTO descriptions of its
 * fields. Each annotated field's name and label are paired with a TipoCampo derived from its Java
 * type and with the table named on the class-level annotation.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.calculo.annotations.AutoCompleteDetail;
import br.com.ralronex.tributos.calculo.dto.CampoDetalheDTO;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AutoCompleteDetailUtils {

    public static List<CampoDetalheDTO> getCamposFromAnnotation(Class<?> classToExtract) {
        // This annotation is read once to supply the table for every field. A class with annotated
        // fields but no class-level annotation fails with NullPointerException in the map step.
        AutoCompleteDetail classAnnotation = classToExtract.getAnnotation(AutoCompleteDetail.class);

        // getDeclaredFields covers only fields declared on this class, not inherited ones.
        return Stream.of(classToExtract.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(AutoCompleteDetail.class))
                .map(field -> {
                    AutoCompleteDetail annotation = field.getAnnotation(AutoCompleteDetail.class);
                    return new CampoDetalheDTO(
                            field.getName(),
                            annotation.label(),
                            parseClass(field.getType()),
                            classAnnotation.table()
                    );
                })
                .sorted(Comparator.comparing(CampoDetalheDTO::getTabela).thenComparing(CampoDetalheDTO::getNome))
                .collect(Collectors.toList());
    }

    /**
     * Only exact boxed types are matched, so a primitive long or an Integer field, for example,
     * maps to TEXTO.
     */
    private static TipoCampo parseClass(Class<?> type) {
        if (Long.class.equals(type)) return TipoCampo.INTEIRO;
        if (Double.class.equals(type) || BigDecimal.class.equals(type)) return TipoCampo.DECIMAL;
        if (Boolean.class.equals(type)) return TipoCampo.BOOLEANO;
        if (LocalDate.class.equals(type) || LocalDateTime.class.equals(type)) return TipoCampo.DATA;
        return TipoCampo.TEXTO;
    }
}
