/*
 * Lists a class's own fields annotated with AutoCompleteFieldType as CampoEdicaoEmMassaDTO entries
 * carrying name, label, origin and tipo, ordered by origin.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.batch.alteracaocadastroemmassa.AutoCompleteFieldType;
import br.com.ralronex.tributos.dto.CampoEdicaoEmMassaDTO;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AutoCompleteFieldTypeUtils {

    public static List<CampoEdicaoEmMassaDTO> getCamposFromAnnotation(Class<?> classToExtract) {
        // The sort is stable, so fields sharing an origin keep the getDeclaredFields order, which
        // the Java reflection API does not guarantee.
        return Stream.of(classToExtract.getDeclaredFields())
                .filter(field -> field.isAnnotationPresent(AutoCompleteFieldType.class))
                .map(field -> {
                    var annotation = field.getAnnotation(AutoCompleteFieldType.class);
                    return CampoEdicaoEmMassaDTO.campoEdicaoEmMassaDTO(
                            field.getName(),
                            annotation.label(),
                            annotation.origin(),
                            annotation.tipo()
                    );
                })
                .sorted(Comparator.comparing(CampoEdicaoEmMassaDTO::getOrigemCampo))
                .collect(Collectors.toList());
    }

}
