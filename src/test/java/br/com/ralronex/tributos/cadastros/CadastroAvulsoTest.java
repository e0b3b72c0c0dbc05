package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Job of group 11 (cadastro avulso): a taxpayer without property or business gets an avulso register made from
 * the person found by CPF, owned by that person, and the person's avulso status reports it.
 */
class CadastroAvulsoTest extends IntegrationTest {

    private static final String CPF = "11144477735";

    @Test
    void avulsoRegisterIsMadeForAPersonAndReported() {
        // the installation's general parameter (module 05, tributário) that allows a second avulso register
        api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", "PERMITECADASTROAVULSODUPLICADO",
                "valor", "S")).ok();
        assertThat(api.get("/api/cadastros-avulso/exists-by-cnpjCpf/" + CPF).ok().asBoolean()).isFalse();

        long id = cadastroAvulso("João Avulso", CPF);
        assertThat(id).isPositive();
        long pessoa = api.get("/api/pessoa?cnpjCpf=" + CPF).ok().path("id").asLong();

        assertThat(api.get("/api/cadastros-avulso/exists-by-cnpjCpf/" + CPF).ok().asBoolean()).isTrue();
        JsonNode status = api.get("/api/cadastros-avulso/status/by-pessoa?cnpjCpf=" + CPF).ok();
        assertThat(status.path("existeCadastro").asBoolean()).isTrue();
        assertThat(values(status.path("cadastros"), null)).containsExactly(String.valueOf(id));
        assertThat(status.path("permiteInserirNovo").asBoolean()).isTrue();

        JsonNode cadastro = api.get("/api/cadastros-avulso/" + id).ok();
        assertThat(cadastro.path("id").asLong()).isEqualTo(id);
        assertThat(cadastro.path("proprietarioPrincipal").path("id").asLong()).isEqualTo(pessoa);
    }
}
