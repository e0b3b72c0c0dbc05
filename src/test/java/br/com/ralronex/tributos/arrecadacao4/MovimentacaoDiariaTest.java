/*
 * Walks the daily movement of the principal entity through one ordered sequence in which each step
 * relies on the state the previous ones left: two days are opened, a second opening of an open day
 * is refused, one day is closed, the month and each day's situation are read, a second closing is
 * refused, and the closed day is reopened.
 */
package br.com.ralronex.tributos.arrecadacao4;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 59 (movimentação diária da arrecadação): days of the principal entity are opened and closed for the
 * accounting; only a closed day may be reopened and only an open day may be closed; the month's days list their
 * situations.
 */
class MovimentacaoDiariaTest extends IntegrationTest {

    @Test
    void daysAreOpenedAndClosedInTurn() {
        long entidade = entidadePrincipal();
        // Two consecutive days of March 2019, opened together in one request so that the month
        // read later lists exactly these two.
        List<String> dias = List.of("2019-03-11", "2019-03-12");

        api.put("/api/movimentacao-diaria/abrir", dias).ok();
        // 2019-03-12 is already open from the previous call, so opening it again answers 400, and
        // the message gives the date as day/month/year, here 12/03/2019.
        Api.Response abertoDenovo = api.put("/api/movimentacao-diaria/abrir", List.of("2019-03-12"));
        assertThat(abertoDenovo.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(abertoDenovo.body()).contains("Só é permitido a abertura de data com situação Fechado na Tributação. "
                + "Verifique a data 12/03/2019.");

        api.put("/api/movimentacao-diaria/fechar", List.of("2019-03-11")).ok();
        // The month query takes the entity, the month and the year in the path, here 3 and 2019.
        JsonNode mes = api.get("/api/movimentacao-diaria/situacao/" + entidade + "/3/2019").ok();
        assertThat(values(mes, "data")).containsExactlyInAnyOrder("2019-03-11", "2019-03-12");
        JsonNode fechado = api.get("/api/movimentacao-diaria/situacao?dataMovimento=2019-03-11").ok();
        // The closed day reads situation "T" with a closing date filled, while 2019-03-12, never
        // closed, still reads "A".
        assertThat(fechado.path("codigoSituacao").asText()).isEqualTo("T");
        assertThat(fechado.path("dataFechamento").isNull()).isFalse();
        assertThat(api.get("/api/movimentacao-diaria/situacao?dataMovimento=2019-03-12").ok()
                .path("codigoSituacao").asText()).isEqualTo("A");

        // The same day closed a second time is refused because its situation is no longer "A".
        Api.Response fechadoDenovo = api.put("/api/movimentacao-diaria/fechar", List.of("2019-03-11"));
        assertThat(fechadoDenovo.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(fechadoDenovo.body()).contains("Só é permitido o fechamento de data com situação Aberto.");
        // a closed day may be reopened
        api.put("/api/movimentacao-diaria/abrir", List.of("2019-03-11")).ok();
        assertThat(api.get("/api/movimentacao-diaria/situacao?dataMovimento=2019-03-11").ok()
                .path("codigoSituacao").asText()).isEqualTo("A");
    }
}
