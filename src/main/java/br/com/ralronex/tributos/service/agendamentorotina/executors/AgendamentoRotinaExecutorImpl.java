/*
 * Base for the executors, turning a schedule's text parameters into a filter object by reflection:
 * subclasses create the filter in parseFilter and pass each entry to setField, which finds the
 * field of that name and stores the text after castTo converts it to the field's type.
 */
package br.com.ralronex.tributos.service.agendamentorotina.executors;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@AllArgsConstructor
@Slf4j
public abstract class AgendamentoRotinaExecutorImpl implements AgendamentoRotinaExecutor {

    /**
     * Fully qualified names compared with Field.getType().getName() in castTo; primitive types
     * such as long have other names and take the default branch.
     */
    private final String BOOLEAN = "java.lang.Boolean";
    private final String LONG = "java.lang.Long";
    private final String STRING = "java.lang.String";
    private final String LOCAL_DATE = "java.time.LocalDate";

    /**
     * Only fields declared on the filter's own class are found. An unknown key or a failed
     * conversion or set is logged and skipped, the field keeps its prior value, and the other
     * parameters still apply.
     */
    protected void setField(Object filtros, String key, String value) {
        try {
            Field field = filtros.getClass().getDeclaredField(key);
            field.setAccessible(true);
            field.set(filtros, castTo(field, value));
        } catch (Exception e) {
            log.error(String.format("Erro ao adicionar o valor %s ao atributo %s", value, key), e);
        }
    }

    // Converte o valor textual para o tipo declarado do atributo
    private Object castTo(Field field, Object object) {
        // Boolean.valueOf gives false for any text but true in any case; Long.valueOf and
        // LocalDate.parse (four-digit year, month and day joined by hyphens) throw on bad text,
        // which setField catches.
        switch (field.getType().getName()) {
            case BOOLEAN -> {
                return Boolean.valueOf(object.toString());
            }
            case LONG -> {
                return Long.valueOf(object.toString());
            }
            case LOCAL_DATE -> {
                return LocalDate.parse(object.toString(),DateTimeFormatter.ofPattern("yyyy-MM-dd"));
            }
            case STRING -> {
                return object.toString();
            }
            default -> {
                return object;
            }
        }
    }

    protected abstract Object parseFilter(Map<String, String> param) throws Exception;

}
