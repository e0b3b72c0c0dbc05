/*
 * Posts monthly index data to calcular-valor-indice-mensal and checks the values it returns. It
 * also creates an entidade de correção and edits it through the PUT path, to show that the path's
 * key, not the body's, picks the row. mes builds the bodies for the first test; the second test
 * sets up the exercise's acréscimos through Dividas before posting.
 */
package br.com.ralronex.tributos.cobranca;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.Dividas;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Job of group 34 (índices de correção): the value of a month's index is worked out from the previous month's
 * value and the variation, and the variation from the two values; the first month (no previous value) keeps what
 * was typed. An entidade de correção is edited under the key of its path.
 */
class IndiceCorrecaoTest extends IntegrationTest {

    /**
     * Endpoint shared by the three calls of the first test.
     */
    private static final String CALCULAR = "/api/indice-correcao/calcular-valor-indice-mensal";

    @Test
    void monthlyIndexValueAndVariationAreWorkedOut() {
        // VALOR mode: 100 raised by 2.5% gives 100 * 1.025 = 102.5.
        JsonNode valor = api.post(CALCULAR, mes("VALOR", 100, null, 2.5)).ok();
        assertThat(valor.path("valor").decimalValue()).isEqualByComparingTo("102.5");

        // PERCENTUAL mode: from 200 to 210 the variation is (210 / 200 - 1) * 100 = 5.
        JsonNode percentual = api.post(CALCULAR, mes("PERCENTUAL", 200, 210, null)).ok();
        assertThat(percentual.path("valorPercentualVariacao").decimalValue()).isEqualByComparingTo("5");

        // With no previous value, the typed 210 comes back as is and the variation stays null.
        JsonNode semAnterior = api.post(CALCULAR, mes("PERCENTUAL", null, 210, null)).ok();
        assertThat(semAnterior.path("valor").decimalValue()).isEqualByComparingTo("210");
        assertThat(semAnterior.path("valorPercentualVariacao").isNull()).isTrue();
    }

    /**
     * Used only to build the Dividas helper.
     */
    @Autowired
    private JdbcTemplate jdbc;

    /** PUT /api/entidade-correcao/pk/{entidade}/{exercicio}/{sequencia} edits that row, whatever key the body holds. */
    @Test
    void entidadeCorrecaoIsEditedUnderTheKeyOfItsPath() {
        long entidade = entidadePrincipal();
        new Dividas(api, jdbc, () -> entidade).acrescimos();
        String pk = "/api/entidade-correcao/pk/" + entidade + "/" + Dividas.EXERCICIO + "/";
        Map<String, Object> indice = Map.of("emAberto", false, "dividaAtiva", false, "emJuizo", false);
        Map<String, Object> correcao = new HashMap<>(Map.of("formaCorrecao", Map.of("id", 1), "principal", false,
                "mesJuros", "C", "baseCorrecaoMonetaria", "A", "baseJuros", "A", "baseMulta", "A", "multaDias", "C",
                "entidadeCorrecaoIndiceCorrecao", indice, "entidadeCorrecaoIndiceJuros", indice,
                "entidadeCorrecaoIndiceMulta", indice));
        // Created under sequência 2 with juroMora 0.
        correcao.put("id", Map.of("entidade", entidade, "exercicio", Dividas.EXERCICIO, "sequencia", 2));
        correcao.put("juroMora", 0);
        api.post("/api/entidade-correcao", correcao).ok();

        // The body now holds sequência 3 and juroMora 2, but the PUT goes to the path of sequência
        // 2.
        correcao.put("id", Map.of("entidade", entidade, "exercicio", Dividas.EXERCICIO, "sequencia", 3));
        correcao.put("juroMora", 2);
        api.put(pk + 2, correcao).ok();

        // Sequência 2 took the new juroMora and no row exists under 3, so the key in the body was
        // not used.
        assertThat(api.get(pk + 2).ok().path("juroMora").decimalValue()).isEqualByComparingTo("2");
        assertThat(api.get(pk + 3).ok().isMissingNode()).isTrue();
    }

    private static Map<String, Object> mes(String tipo, Integer anterior, Integer valor, Double percentual) {
        // A HashMap because the previous value, value or percentage may be null, and Map.of
        // rejects null values.
        Map<String, Object> dto = new HashMap<>();
        dto.put("tipoCalculo", tipo);
        // Each request uses the same month; only tipoCalculo and the numbers change.
        dto.put("data", "2026-02-01");
        dto.put("valorIndiceMesAnterior", anterior);
        dto.put("valor", valor);
        dto.put("valorPercentualVariacao", percentual);
        return dto;
    }
}
