/*
 * Writes a DividaTributo to JSON as one object holding up to two nested objects, "divida" and
 * "tributo", each built from a fixed set of fields on the linked entity. serialize opens the outer
 * object, has the two helpers write their parts in that order through the shared generator, and
 * then closes it.
 */
package br.com.ralronex.tributos.domain;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.util.Objects;

public class DividaTributoSerializer extends StdSerializer<DividaTributo> {

    /**
     * Gives Jackson a no-argument constructor and passes a null handled type to StdSerializer.
     */
    public DividaTributoSerializer() {
        this(null);
    }

    public DividaTributoSerializer(Class<DividaTributo> t) {
        super(t);
    }

    @Override
    public void serialize(DividaTributo dividaTributo, JsonGenerator generator, SerializerProvider provider) throws IOException {
        generator.writeStartObject();
        getJsonDivida(generator, dividaTributo);
        getJsonTributo(generator, dividaTributo);
        generator.writeEndObject();
    }

    private void getJsonDivida(JsonGenerator gen, DividaTributo dividaTributo) throws IOException {
        // A missing divida leaves out the whole "divida" key rather than writing null, so an
        // entity with neither link is written as {}.
        if(!Objects.isNull(dividaTributo.getDivida())) {
            gen.writeObjectFieldStart("divida");
            gen.writeNumberField("id", dividaTributo.getDivida().getId());
            gen.writeNumberField("entidade", dividaTributo.getDivida().getEntidade());
            gen.writeNumberField("exercicio", dividaTributo.getDivida().getExercicio());
            gen.writeNumberField("divida", dividaTributo.getDivida().getDivida());
            gen.writeStringField("descricao", dividaTributo.getDivida().getDescricao());
            gen.writeEndObject();
        }
    }

    private void getJsonTributo(JsonGenerator gen, DividaTributo dividaTributo) throws IOException {
        // Same rule as for divida, but here the tributo code is written as a string, not a number.
        if(!Objects.isNull(dividaTributo.getTributo())) {
            gen.writeObjectFieldStart("tributo");
            gen.writeNumberField("id", dividaTributo.getTributo().getId());
            gen.writeNumberField("entidade", dividaTributo.getTributo().getEntidade());
            gen.writeNumberField("exercicio", dividaTributo.getTributo().getExercicio());
            gen.writeStringField("tributo", dividaTributo.getTributo().getTributo());
            gen.writeStringField("descricao", dividaTributo.getTributo().getDescricao());
            gen.writeEndObject();
        }
    }
}
