package br.com.ralronex.tributos;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;
import org.springframework.test.context.ActiveProfiles;

/**
 * Starts the whole application against PostgreSQL and talks to it over HTTP.
 */
@ActiveProfiles("test")
@SpringBootTest(classes = TributosApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TributosApplicationTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void answersOverHttpAndRefusesAnonymousCalls() {
        ResponseEntity<String> response = rest.getForEntity("/api/tributos", String.class);

        assertThat(response.getStatusCode().is2xxSuccessful()).isFalse();
        assertThat(response.getStatusCode().is5xxServerError()).isFalse();
    }
}
