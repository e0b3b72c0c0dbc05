/*
 * Drives the routes for the main entity, its tax settings for the year, general and per-entity
 * parameters, holidays with business days, and the months of an exercise, all through the shared
 * `api` client of IntegrationTest. Tests that depend on the main entity call entidadePrincipal()
 * first and pass its id in bodies or in the `entidade` header. Each test writes through POST or
 * PUT and then reads the result back through GET, comparing JSON fields. All tests share one
 * database, so each uses its own module codes and its own years. The tax settings test updates
 * this year's row when it already exists instead of creating a second one.
 */
package br.com.ralronex.tributos.parametros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Year;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of group 16 (parameters of the entity and of the exercise, fiscal calendar): the main entity, its tax
 * settings for the year, general and per-entity parameters, business days and the months of the exercise.
 */
class ParametrosEntidadeTest extends IntegrationTest {

    /**
     * Read once from the system clock when the class loads; the settings test both writes and
     * expects this year.
     */
    private static final long EXERCICIO = Year.now().getValue();

    @Test
    void mainEntityAndItsSummary() {
        // The returned id must be the one the route answers, and that row must carry principal
        // true.
        long id = entidadePrincipal();

        JsonNode entidade = api.get("/api/entidades/principal/entidade").ok();
        assertThat(entidade.path("id").asLong()).isEqualTo(id);
        assertThat(entidade.path("principal").asBoolean()).isTrue();

        // The summary route reports name and CNPJ, which are compared with the IntegrationTest
        // constants, and the state, which is expected to be PR.
        JsonNode info = api.get("/api/entidades/principal/entidade/info").ok();
        assertThat(info.path("nome").asText()).isEqualTo(ENTIDADE_NOME);
        assertThat(info.path("cnpj").asText()).isEqualTo(ENTIDADE_CNPJ);
        assertThat(info.path("unidadeFederacao").asText()).isEqualTo("PR");
    }

    @Test
    void taxSettingsOfTheMainEntityForTheCurrentYear() {
        long entidade = entidadePrincipal();
        Map<String, Object> settings = Map.of("entidade", Map.of("id", entidade), "exercicio", EXERCICIO,
                "mascaraInscricaoCadastral", "99.99.9999.999", "tamanhoSetor", 2);
        // another test may have made this year's row already: then it is updated
        JsonNode existing = api.withHeader("entidade", String.valueOf(entidade)).get("/api/entidade-tributacao/entidade").json();
        // An answer without a non-null id means no row exists yet, so the POST branch creates it.
        if (existing.hasNonNull("id")) {
            // Map.of gives an immutable map, so a HashMap copy is needed to add the id the PUT
            // body carries along with the path id.
            Map<String, Object> update = new java.util.HashMap<>(settings);
            update.put("id", existing.path("id").asLong());
            api.put("/api/entidade-tributacao/" + existing.path("id").asLong(), update).ok();
        } else {
            api.post("/api/entidade-tributacao", settings).ok();
        }

        // The same header selects whose settings are read back; the checks hold whichever branch
        // ran above.
        JsonNode tributacao = api.withHeader("entidade", String.valueOf(entidade)).get("/api/entidade-tributacao/entidade").ok();
        assertThat(tributacao.path("entidade").path("id").asLong()).isEqualTo(entidade);
        assertThat(tributacao.path("exercicio").asLong()).isEqualTo(EXERCICIO);
        assertThat(tributacao.path("mascaraInscricaoCadastral").asText()).isEqualTo("99.99.9999.999");
        assertThat(tributacao.path("tamanhoSetor").asInt()).isEqualTo(2);
    }

    @Test
    void generalParametersByModuleAndNameAndBulkUpdate() {
        // The same parameter name is stored under two modules, ZG with 10 and ZH with 99, so the
        // lookup at 68 must filter by module to get 10.
        long emitir = api.post("/api/parametros-gerais", Map.of("modulo", "ZG", "parametro", "EMITIR_AVISO",
                "descricao", "Emitir aviso", "valor", "N")).ok().path("id").asLong();
        api.post("/api/parametros-gerais", Map.of("modulo", "ZG", "parametro", "DIAS_AVISO", "valor", "10")).ok();
        api.post("/api/parametros-gerais", Map.of("modulo", "ZH", "parametro", "DIAS_AVISO", "valor", "99")).ok();

        JsonNode one = api.get("/api/parametros-gerais?modulo=ZG&parametro=DIAS_AVISO").ok();
        assertThat(one.path("valor").asText()).isEqualTo("10");

        // The answer is an object keyed by parameter name, each value a full row, so
        // EMITIR_AVISO's id must equal the id returned by its POST.
        JsonNode grouped = api.get("/api/parametros-gerais/group-by-parametro?modulo=ZG&parametros=EMITIR_AVISO,DIAS_AVISO").ok();
        assertThat(grouped.path("EMITIR_AVISO").path("id").asLong()).isEqualTo(emitir);
        assertThat(grouped.path("DIAS_AVISO").path("valor").asText()).isEqualTo("10");

        // update-all stores "true"/"false" as S/N and leaves entries without an id alone
        api.put("/api/parametros-gerais/update-all", List.of(
                Map.of("id", emitir, "modulo", "ZG", "parametro", "EMITIR_AVISO", "valor", "true"),
                Map.of("modulo", "ZG", "parametro", "NOVO", "valor", "1"))).ok();
        // Reading the row by id confirms the converted value was stored.
        assertThat(api.get("/api/parametros-gerais/" + emitir).ok().path("valor").asText()).isEqualTo("S");
        // The NOVO entry had no id, so no row was created and the lookup by module and name
        // answers some status other than 200.
        assertThat(api.get("/api/parametros-gerais?modulo=ZG&parametro=NOVO").status()).isNotEqualTo(HttpStatus.OK);
    }

    @Test
    void entityParametersAndTheCombinedTaxParameters() {
        long entidade = entidadePrincipal();
        // The per-entity parameter names its entity as a plain id, while the general one at 88 has
        // no entity at all.
        api.post("/api/parametros-entidade", Map.of("entidade", entidade, "modulo", "ZE", "parametro", "PRAZO_RECURSO",
                "valor", "30")).ok();
        api.post("/api/parametros-gerais", Map.of("modulo", "ZE", "parametro", "MENSAGEM_CARNE", "valor", "Pague em dia")).ok();

        // The header chooses which entity's parameter the lookup by module and name reads.
        JsonNode byKey = api.withHeader("entidade", String.valueOf(entidade))
                .get("/api/parametros-entidade?modulo=ZE&parametro=PRAZO_RECURSO").ok();
        assertThat(byKey.path("valor").asText()).isEqualTo("30");

        // The answer splits into parametroEntidade, parametrosGerais and
        // parametrosEntidadeExercicios, each keyed by name: PRAZO_RECURSO is found per entity,
        // MENSAGEM_CARNE among the general ones, and no exercise-level parameter was made, so the
        // third part is empty.
        JsonNode combined = api.get("/api/parametros-tributos/find-by-parametro?modulo=ZE&parametros=PRAZO_RECURSO,MENSAGEM_CARNE").ok();
        assertThat(combined.path("parametroEntidade").path("PRAZO_RECURSO").path("valor").asText()).isEqualTo("30");
        assertThat(combined.path("parametrosGerais").path("MENSAGEM_CARNE").path("valor").asText()).isEqualTo("Pague em dia");
        assertThat(combined.path("parametrosEntidadeExercicios").size()).isZero();
    }

    @Test
    void businessDaysSkipWeekendsAndHolidays() {
        // 2035-03-09 is a Friday
        api.post("/api/feriado", Map.of("data", "2035-03-09", "descricao", "Feriado municipal")).ok();

        // A working day before the holiday maps to itself. The Friday holiday skips Saturday and
        // Sunday and lands on Monday, and a Saturday also moves to that Monday.
        assertThat(api.get("/api/dia-util/2035-03-08").ok().asText()).isEqualTo("2035-03-08");
        assertThat(api.get("/api/dia-util/2035-03-09").ok().asText()).isEqualTo("2035-03-12");
        assertThat(api.get("/api/dia-util/2035-03-10").ok().asText()).isEqualTo("2035-03-12");
        // Looking a holiday up by date returns the single row, not a page.
        assertThat(api.get("/api/feriado?data=2035-03-09").ok().path("descricao").asText()).isEqualTo("Feriado municipal");
    }

    @Test
    void monthsOfTheExerciseAreClosedAndReopened() {
        long entidade = entidadePrincipal();
        // Opens months 1 and 2 of 2036 with situacao A; each month's id is the composite of
        // entity, year and month.
        for (int mes = 1; mes <= 2; mes++) {
            api.post("/api/exercicio-mes", Map.of("id", Map.of("entidade", entidade, "exercicio", 2036, "mes", mes),
                    "situacao", "A")).ok();
        }

        // The route toggles the month: on an open month it answers F, and the second call at 125
        // turns it back to A.
        assertThat(api.post("/api/exercicio-mes/fechar-abrir-competencia/1/2036", null).ok().path("situacao").asText())
                .isEqualTo("F");
        assertThat(api.get("/api/exercicio-mes/consultar-competencia/1/2036").ok().path("situacao").asText()).isEqualTo("F");
        JsonNode meses = api.get("/api/exercicio-mes/consultar-competencias/2036").ok();
        // The year's months come back in month order, and only month 1 is closed.
        assertThat(values(meses, "situacao")).containsExactly("F", "A");

        assertThat(api.post("/api/exercicio-mes/fechar-abrir-competencia/1/2036", null).ok().path("situacao").asText())
                .isEqualTo("A");
        // Month 12 was never created, so its lookup does not answer 200.
        assertThat(api.get("/api/exercicio-mes/consultar-competencia/12/2036").status()).isNotEqualTo(HttpStatus.OK);
    }
}
