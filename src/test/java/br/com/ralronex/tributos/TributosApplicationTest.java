package br.com.ralronex.tributos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Starts the whole application against PostgreSQL and talks to it over HTTP: the API is bearer-only.
 */
class TributosApplicationTest extends IntegrationTest {

    @Test
    void refusesAnonymousCallsWith401() {
        assertThat(api.anonymous().get("/api/tributos").status()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void answersSignedInCalls() {
        assertThat(api.get("/api/bancos").ok().path("content").isArray()).isTrue();
    }
}
