/*
 * Exercises the generic routes on /api/feriado end to end. One test creates a holiday, reads it,
 * replaces it with PUT, changes one field with JSON Patch and deletes it, then checks how a
 * removed id is answered. The other test adds three holidays and searches them with RSQL filters,
 * sorting and paging.
 */
package br.com.ralronex.tributos.resource;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * The generic routes every CrudResource inherits (create, read, update, partial update, delete, RSQL search),
 * on the holiday table (/api/feriado), whose id comes from the @EloSequence S05FERIADO.
 */
class CrudResourceTest extends IntegrationTest {

    @Test
    void createsReadsUpdatesPatchesAndDeletes() {
        JsonNode created = api.post("/api/feriado", Map.of("data", "2031-04-18", "descricao", "Sexta-feira Santa")).ok();
        long id = created.path("id").asLong();
        // The id comes from a sequence, so a created row has a positive id.
        assertThat(id).isPositive();

        JsonNode read = api.get("/api/feriado/" + id).ok();
        assertThat(read.path("data").asText()).isEqualTo("2031-04-18");
        assertThat(read.path("descricao").asText()).isEqualTo("Sexta-feira Santa");

        api.put("/api/feriado/" + id, Map.of("data", "2031-04-18", "descricao", "Paixão de Cristo")).ok();
        assertThat(api.get("/api/feriado/" + id).ok().path("descricao").asText()).isEqualTo("Paixão de Cristo");

        // The body is a JSON Patch list; replace on /data changes only the date, and the
        // description set by the PUT stays.
        api.patch("/api/feriado/" + id, List.of(Map.of("op", "replace", "path", "/data", "value", "2031-04-17"))).ok();
        JsonNode patched = api.get("/api/feriado/" + id).ok();
        assertThat(patched.path("data").asText()).isEqualTo("2031-04-17");
        assertThat(patched.path("descricao").asText()).isEqualTo("Paixão de Cristo");

        api.delete("/api/feriado/" + id).ok();
        // After deletion GET still answers 200, but with an empty body that parses as a missing
        // node; DELETE and PUT on that id answer 404.
        assertThat(api.get("/api/feriado/" + id).ok().isMissingNode()).isTrue();
        assertThat(api.delete("/api/feriado/" + id).status()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(api.put("/api/feriado/" + id, Map.of("descricao", "x")).status()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void searchesWithRsqlAndPages() {
        api.post("/api/feriado", Map.of("data", "2032-01-01", "descricao", "Confraternização 2032")).ok();
        api.post("/api/feriado", Map.of("data", "2032-11-15", "descricao", "Proclamação 2032")).ok();
        api.post("/api/feriado", Map.of("data", "2033-01-01", "descricao", "Confraternização 2033")).ok();

        // == with a trailing * is a prefix match, and sort=data orders the two matches by date
        // ascending.
        JsonNode byText = api.get("/api/feriado?search=descricao=='Confraterniza*'&sort=data").ok();
        assertThat(values(byText.path("content"), "descricao"))
                .containsExactly("Confraternização 2032", "Confraternização 2033");

        // The semicolon joins the two date bounds with AND, leaving only the holiday in the second
        // half of 2032.
        JsonNode byDate = api.get("/api/feriado?search=data=ge=2032-06-01;data=lt=2033-01-01").ok();
        assertThat(values(byDate.path("content"), "descricao")).containsExactly("Proclamação 2032");

        // The suffix match *2032 finds two rows, so totalElements is 2; size=1 with descending
        // date puts only the later one on the first page.
        JsonNode page = api.get("/api/feriado?search=descricao=='*2032'&size=1&sort=data,desc").ok();
        assertThat(page.path("totalElements").asInt()).isEqualTo(2);
        assertThat(values(page.path("content"), "descricao")).containsExactly("Proclamação 2032");
    }
}
