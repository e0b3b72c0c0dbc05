package br.com.ralronex.tributos.cobranca;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job of group 34 (índices de correção): the value of a month's index is worked out from the previous month's
 * value and the variation, and the variation from the two values; the first month (no previous value) keeps what
 * was typed.
 */
class IndiceCorrecaoTest extends IntegrationTest {

    private static final String CALCULAR = "/api/indice-correcao/calcular-valor-indice-mensal";

    @Test
    void monthlyIndexValueAndVariationAreWorkedOut() {
        JsonNode valor = api.post(CALCULAR, mes("VALOR", 100, null, 2.5)).ok();
        assertThat(valor.path("valor").decimalValue()).isEqualByComparingTo("102.5");

        JsonNode percentual = api.post(CALCULAR, mes("PERCENTUAL", 200, 210, null)).ok();
        assertThat(percentual.path("valorPercentualVariacao").decimalValue()).isEqualByComparingTo("5");

        JsonNode semAnterior = api.post(CALCULAR, mes("PERCENTUAL", null, 210, null)).ok();
        assertThat(semAnterior.path("valor").decimalValue()).isEqualByComparingTo("210");
        assertThat(semAnterior.path("valorPercentualVariacao").isNull()).isTrue();
    }

    private static Map<String, Object> mes(String tipo, Integer anterior, Integer valor, Double percentual) {
        Map<String, Object> dto = new HashMap<>();
        dto.put("tipoCalculo", tipo);
        dto.put("data", "2026-02-01");
        dto.put("valorIndiceMesAnterior", anterior);
        dto.put("valor", valor);
        dto.put("valorPercentualVariacao", percentual);
        return dto;
    }
}
