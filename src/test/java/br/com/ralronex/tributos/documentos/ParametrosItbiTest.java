/*
 * Checks one ITBI parameter through create, read and edit over HTTP: a new tax type, tax and
 * dívida are made first, and the parameter embeds the dívida and tax exactly as read back from the
 * API. Turning on both transfer switches is refused when creating and again when editing, while
 * each switch alone is accepted and kept.
 */
package br.com.ralronex.tributos.documentos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Year;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 48 (ITBI): the ITBI parameters keep their dívida, tax, rates and transfer switches; transferring all units
 * and all grouped units cannot both be on, neither on creation nor on edition.
 */
class ParametrosItbiTest extends IntegrationTest {

    /**
     * The current year, used as the exercise of the tax and the dívida.
     */
    private static final long EXERCICIO = Year.now().getValue();

    @Test
    void parametersKeepRatesAndRefuseBothTransferModes() {
        long entidade = entidadePrincipal();
        long tipoTributo = api.post("/api/tipos-tributo", Map.of("descricao", "Impostos")).ok().path("id").asLong();
        Map<String, Object> novoTributo = new HashMap<>();
        novoTributo.put("entidade", entidade);
        novoTributo.put("exercicio", EXERCICIO);
        // This code is what the read-back parameter's default tax must show.
        novoTributo.put("tributo", "ITBIU");
        novoTributo.put("tipoTributo", Map.of("id", tipoTributo));
        novoTributo.put("descricao", "ITBI urbano");
        long tributo = api.post("/api/tributos", novoTributo).ok().path("id").asLong();
        Map<String, Object> novaDivida = new HashMap<>();
        novaDivida.put("entidade", entidade);
        novaDivida.put("exercicio", EXERCICIO);
        novaDivida.put("divida", 948);
        novaDivida.put("descricao", "ITBI");
        novaDivida.put("apelido", "ITBI");
        novaDivida.put("tipoDivida", "I");
        // The dívida is made with no taxes; the parameter's default tax is given separately.
        novaDivida.put("tributos", List.of());
        long divida = api.post("/api/divida", novaDivida).ok().path("id").asLong();

        Map<String, Object> parametro = new HashMap<>();
        parametro.put("descricao", "ITBI urbano");
        // The parameter embeds the dívida and tax as the JSON the API returns for them.
        parametro.put("divida", api.get("/api/divida/" + divida).ok());
        parametro.put("tributoPadrao", api.get("/api/tributos/" + tributo).ok());
        parametro.put("aliquotaPadrao", "2.00");
        parametro.put("aliquotaFinanciado", "0.50");
        parametro.put("prazoPagamento", 30);
        parametro.put("transfereTodasUnidades", true);
        parametro.put("transfereUnidadesEnglobadas", true);
        // With both switches on, creation is refused with 400 and a message about them being on
        // together.
        Api.Response ambos = api.post("/api/parametros-itbi", parametro);
        assertThat(ambos.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(ambos.body()).contains("não podem estar habilitados simultaneamente");

        // Only the second switch changes, so the accepted create differs from the refused one by
        // that flag alone.
        parametro.put("transfereUnidadesEnglobadas", false);
        long id = api.post("/api/parametros-itbi", parametro).ok().path("id").asLong();
        JsonNode lido = api.get("/api/parametros-itbi/" + id).ok();
        assertThat(lido.path("descricao").asText()).isEqualTo("ITBI urbano");
        // isEqualByComparingTo ignores scale, so 2.0 and 2.00 both pass.
        assertThat(lido.path("aliquotaPadrao").decimalValue()).isEqualByComparingTo("2.00");
        assertThat(lido.path("aliquotaFinanciado").decimalValue()).isEqualByComparingTo("0.50");
        assertThat(lido.path("transfereTodasUnidades").asBoolean()).isTrue();
        assertThat(lido.path("tributoPadrao").path("tributo").asText()).isEqualTo("ITBIU");

        // The id goes into the body as well as the path for the edit.
        parametro.put("id", id);
        parametro.put("transfereUnidadesEnglobadas", true);
        // Editing with both switches on is refused in the same way as creating.
        assertThat(api.put("/api/parametros-itbi/" + id, parametro).status()).isEqualTo(HttpStatus.BAD_REQUEST);
        // With the first switch off the edit goes through, and the read-back shows the switches
        // swapped.
        parametro.put("transfereTodasUnidades", false);
        api.put("/api/parametros-itbi/" + id, parametro).ok();
        JsonNode editado = api.get("/api/parametros-itbi/" + id).ok();
        assertThat(editado.path("transfereTodasUnidades").asBoolean()).isFalse();
        assertThat(editado.path("transfereUnidadesEnglobadas").asBoolean()).isTrue();
    }
}
