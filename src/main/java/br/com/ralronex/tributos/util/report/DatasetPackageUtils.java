package br.com.ralronex.tributos.util.report;

import br.com.ralronex.report.dataset.DatasetMetadataField;
import br.com.ralronex.report.dataset.DatasetPackage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

/**
 * Utilitário responsável por transformar coleções de records em um JSON
 * contendo os metadados dos campos e os registros.
 *
 * <pre>
 * {
 *   "metadata": {
 *     "nota":        { "fieldTypeName": "String"     },
 *     "valorServico":{ "fieldTypeName": "BigDecimal" },
 *     ...
 *   },
 *   "records": [
 *     { "nota": "001", "valorServico": 100.00, "dataNotaFiscal": "2024-01-01", ... },
 *     { "nota": "002", "valorServico": 200.00, "dataNotaFiscal": "2024-02-01", ... }
 *   ]
 * }
 * </pre>
 *
 * <h2>Mapeamento de tipos</h2>
 * <table>
 *   <tr><th>Java</th><th>fieldTypeName</th></tr>
 *   <tr><td>BigDecimal, Integer, Long</td><td>BigDecimal</td></tr>
 *   <tr><td>Boolean</td><td>Boolean</td></tr>
 *   <tr><td>LocalDate</td><td>Date</td></tr>
 *   <tr><td>LocalDateTime</td><td>DateTime</td></tr>
 *   <tr><td>String e demais</td><td>String</td></tr>
 * </table>
 *
 * <h2>Nomes dos campos</h2>
 * Usa o valor de {@code @JsonProperty} quando presente, caso contrário o nome
 * Java do campo. Campos marcados com {@code @JsonIgnore} são excluídos.
 */
@UtilityClass
public class DatasetPackageUtils {

    /**
     * Serializa uma coleção de records para o JSON com metadados e registros.
     *
     * @param records lista de records a serem serializados
     * @param clazz   classe dos records, usada para extrair os metadados via reflection
     * @param <T>     tipo dos records
     * @return string JSON no formato {@code { "metadata": {...}, "records": [...] }}
     */
    public static <T> String serializeToJson(List<T> records, Class<T> clazz) {
        // One mapper is used both to turn each record into a map and to write the final JSON, so
        // both follow the same settings: java.time values become ISO text and null fields are left
        // out. A record map can therefore lack keys that the metadata still lists.
        ObjectMapper mapper = createMapper();
        // A null list throws here. An empty list gives an empty "records" array, and the metadata
        // is still built from the class.
        List<Map<String, Object>> recordMaps = records.stream()
                .map(r -> mapper.convertValue(r, new TypeReference<Map<String, Object>>() {}))
                .collect(Collectors.toList());

        DatasetPackage pkg = new DatasetPackage();
        pkg.setMetadata(buildMetadata(clazz));
        pkg.setRecords(recordMaps);

        try {
            return mapper.writeValueAsString(pkg);
        } catch (JsonProcessingException e) {
            // Wraps the checked exception so callers need not declare it.
            throw new RuntimeException("Erro ao serializar DatasetPackage", e);
        }
    }

    /* ---------------------------------------------------------------------- */
    /* Metadados                                                               */
    /* ---------------------------------------------------------------------- */

    private static <T> Map<String, DatasetMetadataField> buildMetadata(Class<T> clazz) {
        Map<String, DatasetMetadataField> meta = new LinkedHashMap<>();

        // Only fields declared on this class are read. Inherited fields never appear in the
        // metadata, even when Jackson writes them into the records.
        for (Field field : clazz.getDeclaredFields()) {
            // Static fields are skipped because Jackson never writes them into the records.
            if (Modifier.isStatic(field.getModifiers()) || field.isAnnotationPresent(JsonIgnore.class)) {
                continue;
            }
            String name = resolveJsonName(field);
            String typeName = resolveTypeName(field.getType());
            // If two fields resolve to the same name, the later type wins. The key keeps the
            // position of its first insertion in the LinkedHashMap.
            meta.put(name, DatasetMetadataField.builder().fieldTypeName(typeName).build());
        }
        return meta;
    }

    private static String resolveJsonName(Field field) {
        JsonProperty annotation = field.getAnnotation(JsonProperty.class);
        if (annotation != null && !annotation.value().isEmpty() && !annotation.value().equals("")) {
            return annotation.value();
        }
        return field.getName();
    }

    /**
     * Types are matched exactly, not by subclass. Short, Double, BigInteger and any other type
     * fall through to "String", even when the JSON value is numeric.
     */
    private static String resolveTypeName(Class<?> type) {
        if (type == BigDecimal.class || type == Integer.class || type == int.class
                || type == Long.class || type == long.class) {
            return "BigDecimal";
        }
        if (type == LocalDate.class) {
            return "Date";
        }
        if (type == LocalDateTime.class) {
            return "DateTime";
        }
        if (type == Boolean.class || type == boolean.class) {
            return "Boolean";
        }
        return "String";
    }

    /* ---------------------------------------------------------------------- */
    /* Mapper                                                                  */
    /* ---------------------------------------------------------------------- */

    private static ObjectMapper createMapper() {
        ObjectMapper mapper = new ObjectMapper();
        mapper.registerModule(new JavaTimeModule());
        // With this disabled, LocalDate and LocalDateTime are written as ISO text rather than
        // numeric arrays, which is what the "Date" and "DateTime" metadata types describe.
        mapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        return mapper;
    }
}
