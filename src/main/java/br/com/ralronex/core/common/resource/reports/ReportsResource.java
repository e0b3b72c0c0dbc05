/*
 * Serves GET /api/reports/{reportId}. The first ReportsHandler whose handle accepts the id loads a
 * ReportParams from the query parameters. The response carries the dataset as a JSON string, plus
 * each non-null parameter wrapped with its class name. Parameter values that are
 * ByteArrayInputStream are drained and sent as Base64 text, and any other value goes out
 * unchanged. With no handlers, or none that accepts the id, the endpoint answers 404.
 */
package br.com.ralronex.core.common.resource.reports;

import br.com.ralronex.core.common.dto.reports.ReportParams;
import br.com.ralronex.core.common.service.reports.ReportsHandler;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import lombok.Getter;
import lombok.SneakyThrows;
import lombok.ToString;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/reports")
public class ReportsResource {

    /**
     * Empty when no ReportsHandler beans exist; otherwise list order decides which handler wins
     * when several accept the same id.
     */
    private final Optional<List<ReportsHandler<?>>> listReportsHandler;

    private final ObjectMapper objectMapper;

    public ReportsResource(Optional<List<ReportsHandler<?>>> listReportsHandler, ObjectMapper objectMapper) {
        this.listReportsHandler = listReportsHandler;
        this.objectMapper = objectMapper;
    }

    /**
     * Lets the checked exception from writeValueAsString escape without a throws clause.
     */
    @SneakyThrows
    @GetMapping(value = "/{reportId}")
    ResponseEntity<ReportParamsResult> get(@PathVariable("reportId") String reportId,
                                           @RequestParam Map<String,String> params) {
        if(this.listReportsHandler.isPresent()){
            // findFirst stops at the earliest handler in list order that accepts the id, so later
            // handlers are never asked.
            Optional<ReportsHandler<?>> handler = this.listReportsHandler.get().stream()
                    .filter(h->h.handle(reportId)).findFirst();
            if(handler.isPresent()){
                ReportParams<?> loadData = handler.get().loadData(reportId, params);
                // The dataset is serialized here into a string, so clients get JSON text nested
                // inside the response JSON; the params map goes through ReportParamsResult's
                // per-value conversion instead.
                return ResponseEntity.ok(new ReportParamsResult(loadData.getParams(),this.objectMapper.writeValueAsString(loadData.getDataset())));
            }
        }
        return ResponseEntity.notFound().build();
    }

    @ToString
    @Getter
    private static final class ReportParamResult {
        /**
         * value holds the possibly transformed parameter, while clazz keeps the canonical name of
         * the original type, e.g. java.io.ByteArrayInputStream even though value is then a Base64
         * String.
         */
        private final Object value;
        private final String clazz;

        public ReportParamResult(Object value, String clazz) {
            this.value = value;
            this.clazz = clazz;
        }
    }

    @ToString
    @Getter
    public static final class ReportParamsResult {

        private final Map<String, ReportParamResult> params = new HashMap<>();

        private final String jsonData;

        /**
         * Keyed by canonical class name, so only the exact class matches and a subclass of
         * ByteArrayInputStream passes through untransformed.
         */
        private final static Map<String,Function<Object,String>> TRANSFORMATIONS;

        static {
            TRANSFORMATIONS = new HashMap<>();
            TRANSFORMATIONS.put(ByteArrayInputStream.class.getCanonicalName(),
                    (value)-> Base64.getEncoder().encodeToString(
                            byteArrayToByte((ByteArrayInputStream) value)));
        }

        ReportParamsResult(Map<String, Object> params, String jsonData) {
            this.jsonData=jsonData;
            addParams(params);
        }

        @SneakyThrows
        private static byte[] byteArrayToByte(ByteArrayInputStream value) {
            // available() on a ByteArrayInputStream is the count left from the current position,
            // so the array holds only the unread remainder and the stream ends up consumed.
            byte[] array = new byte[value.available()];
            value.read(array);
            return array;
        }

        private void addParams(Map<String, Object> params) {
            for(Map.Entry<String, Object> entry:params.entrySet()){
                // Null values are dropped, so such a key is absent from the result rather than
                // present with null.
                if(!Objects.isNull(entry.getValue())) {
                    this.params.put(entry.getKey(),
                            new ReportParamResult(transform(entry.getValue()),
                                    entry.getValue().getClass().getCanonicalName()));
                }
            }
        }

        private Object transform(Object value){
            String className = value.getClass().getCanonicalName();
            if(TRANSFORMATIONS.containsKey(className)){
                return TRANSFORMATIONS.get(className).apply(value);
            }else{
                return value;
            }
        }
    }

}
