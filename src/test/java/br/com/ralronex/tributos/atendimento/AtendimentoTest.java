/*
 * Runs an atendimento's life through one client logged in as ATEND01: a register is created for a
 * CPF, the person made with it is looked up, and an atendimento is opened over that register. It
 * is then checked as the current one, a second opening is refused, it is finished, after which
 * there is no current one, and finishing it again or finishing an unknown id is refused.
 */
package br.com.ralronex.tributos.atendimento;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 57 (atendimento ao contribuinte): an attendant opens an atendimento over a taxpayer's register, it is their
 * current one and they cannot take another until it is finished; finishing twice is refused.
 */
class AtendimentoTest extends IntegrationTest {

    private static final String CPF = "50060070013";

    @Test
    void attendantHoldsOneOpenAtendimentoUntilFinished() throws IOException {
        long cadastro = cadastroAvulso("Paulo Atendido Rocha", CPF);
        // The person created along with the register is found by CPF to supply the codigoPessoa
        // the atendimento needs.
        long pessoa = api.get("/api/pessoa?cnpjCpf=" + CPF).ok().path("id").asLong();
        Api atendente = apiAs("ATEND01");
        Map<String, Object> atendimento = Map.of("tipoAtendimento", "PRESENCIAL", "tipoFiltro", "CADASTRO",
                "contribuinte", Map.of("codigoPessoa", pessoa, "cpfCnpj", CPF, "nome", "Paulo Atendido Rocha"),
                "cadastroGeral", Map.of("idCadastro", cadastro), "observacao", "Segunda via de carnê");

        JsonNode aberto = atendente.post("/api/atendimentos", atendimento).expect(HttpStatus.CREATED);
        long id = aberto.path("id").asLong();
        // The attendant is recorded from the login in lower case: ATEND01 comes back as atend01.
        assertThat(aberto.path("atendenteCpfCnpj").asText()).isEqualTo("atend01");
        assertThat(aberto.path("horarioInicio").isNull()).isFalse();

        assertThat(atendente.get("/api/atendimentos/current").ok().path("id").asLong()).isEqualTo(id);
        // The identical body is posted while the first atendimento is still open, so it answers
        // 400 instead of 201.
        Api.Response outro = atendente.post("/api/atendimentos", atendimento);
        assertThat(outro.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(outro.body()).contains("Usuário não pode assumir mais um atendimento até finalizar os antigos");

        atendente.put("/api/atendimentos/" + id + "/finalizar", null).ok();
        assertThat(atendente.get("/api/atendimentos/" + id).ok().path("horarioFim").isNull()).isFalse();
        // With the only atendimento finished, the current query answers 204 with no body.
        assertThat(atendente.get("/api/atendimentos/current").status()).isEqualTo(HttpStatus.NO_CONTENT);
        Api.Response denovo = atendente.put("/api/atendimentos/" + id + "/finalizar", null);
        assertThat(denovo.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(denovo.body()).contains("Não é possível finalizar um atendimento com situação já finalizada");
        // An id that does not exist answers 404, distinct from the 400 given for one already
        // finished.
        assertThat(atendente.put("/api/atendimentos/987654/finalizar", null).status()).isEqualTo(HttpStatus.NOT_FOUND);
    }
}
