package br.com.ralronex.core.json.update;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.IOException;

/**
 * One operation of a partial update (JSON Patch): operation, JSON pointer path, source path (move
 * and copy) and value. The value is kept as text: a JSON text for objects, arrays, numbers and
 * booleans, the string itself for strings.
 */
public class JsonUpdatePartial {

    private JsonUpdateOperation op;

    private String path;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String from;

    @JsonDeserialize(using = ValueDeserializer.class)
    private String value;

    public JsonUpdateOperation getOp() {
        return op;
    }

    public void setOp(JsonUpdateOperation op) {
        this.op = op;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "{op=" + op + ", path=" + path + ", from=" + from + ", value=" + value + "}";
    }

    /**
     * Accepts any JSON value: a string as it is, anything else as its JSON text.
     */
    public static final class ValueDeserializer extends JsonDeserializer<String> {

        @Override
        public String deserialize(JsonParser parser, DeserializationContext context) throws IOException {
            JsonNode node = parser.readValueAsTree();
            if (node == null || node.isNull()) {
                return null;
            }
            return node.isTextual() ? node.asText() : node.toString();
        }
    }
}
