package br.com.ralronex.tributos.contabilidade;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 59 (consultas de arrecadação): the collection of a period by kind of movement lists every kind, each with
 * its totals (none in a period without payments); the period and, for the detail, the kind are required.
 */
class ConsultasArrecadacaoTest extends IntegrationTest {

    @Test
    void collectionByKindListsEveryKindAndRequiresItsFilters() {
        entidadePrincipal();
        JsonNode porTipo = api.post("/api/arrecadacao/arrecadacao-por-tipo", Map.of("dataInicio", "2015-03-01",
                "dataFim", "2015-03-31")).ok().path("itens");
        assertThat(values(porTipo, "tipo")).contains("Créditos", "Estorno Créditos");
        porTipo.forEach(tipo -> assertThat(tipo.path("valorTotal").decimalValue()).isEqualByComparingTo("0"));

        Api.Response semTipo = api.post("/api/arrecadacao/arrecadacao-por-tipo-detalhe", Map.of("dataInicio",
                "2015-03-01", "dataFim", "2015-03-31"));
        assertThat(semTipo.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semTipo.body()).contains("O filtro informado deve conter o Tipo da arrecadação.");
        Api.Response semPeriodo = api.post("/api/arrecadacao-por-tributos/consulta", Map.of("dataFim", "2015-03-31"));
        assertThat(semPeriodo.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semPeriodo.body()).contains("É obrigatório o preenchimento da Data Início.");
    }
}
