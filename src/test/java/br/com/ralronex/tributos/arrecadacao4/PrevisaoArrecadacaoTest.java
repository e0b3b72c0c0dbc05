/*
 * Saves one revenue forecast for the principal entity and exercise 2018 with two months, reads it
 * back by entity, exercise and generated id, and posts the same body again to see the duplicate
 * refused. The request keys the forecast by entity and exercise, while the saved forecast returns
 * its generated number inside that same "id" object, and each month's own key carries that number.
 */
package br.com.ralronex.tributos.arrecadacao4;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 60 (relatório gerencial: previsão de arrecadação): one forecast per entity and exercise, with its months
 * keyed under the forecast and read back in month order; a second forecast for the same exercise is refused.
 */
class PrevisaoArrecadacaoTest extends IntegrationTest {

    private static final long EXERCICIO = 2018;

    @Test
    void oneForecastPerExerciseWithItsMonths() {
        long entidade = entidadePrincipal();
        JsonNode salva = api.post("/api/previsao-arrecadacao", previsao(entidade)).ok();
        // The generated number comes back nested inside the "id" object, next to the entity and
        // exercise sent.
        long id = salva.path("id").path("idPrevisaoArrecadacao").asLong();
        assertThat(id).isPositive();

        JsonNode lida = api.get("/api/previsao-arrecadacao/id/" + entidade + "/" + EXERCICIO + "/" + id).ok();
        assertThat(lida.path("lancamentoAnual").decimalValue()).isEqualByComparingTo("1200000.00");
        assertThat(values(lida.path("previsaoArrecadacaoMes"), null)).hasSize(2);
        // The months were sent as 2 then 1, so reading them back as 1 then 2 shows the read orders
        // them by month rather than by insertion.
        assertThat(lida.path("previsaoArrecadacaoMes").get(0).path("id").path("mes").asLong()).isEqualTo(1);
        assertThat(lida.path("previsaoArrecadacaoMes").get(1).path("id").path("mes").asLong()).isEqualTo(2);
        // The request gave each month only its number; the parent forecast's number is filled into
        // every month's key on saving.
        assertThat(lida.path("previsaoArrecadacaoMes").get(1).path("id").path("idPrevisaoArrecadacao").asLong())
                .isEqualTo(id);

        // Same entity and exercise as the first save, so the forecast is refused with 400 rather
        // than stored a second time.
        Api.Response outra = api.post("/api/previsao-arrecadacao", previsao(entidade));
        assertThat(outra.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(outra.body()).contains("Já existe um Previssão de Arrecadação para este período Exercício 2018.");
    }

    private static Map<String, Object> previsao(long entidade) {
        Map<String, Object> previsao = new HashMap<>();
        previsao.put("id", Map.of("entidade", entidade, "exercicio", EXERCICIO));
        previsao.put("lancamentoAnual", "1200000.00");
        previsao.put("valorArrecadar", "1100000.00");
        // Listed with month 2 first so that the ordering checks on the read-back can tell sorting
        // from insertion order.
        previsao.put("previsaoArrecadacaoMes", List.of(mes(2, "90000.00"), mes(1, "110000.00")));
        return previsao;
    }

    private static Map<String, Object> mes(long mes, String valor) {
        // A month's key holds only its number; the forecast part of the key is left for the save
        // to fill.
        return Map.of("id", Map.of("mes", mes), "arrecadacaoTotal", valor);
    }
}
