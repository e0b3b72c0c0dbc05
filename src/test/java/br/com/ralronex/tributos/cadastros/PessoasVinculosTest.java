/*
 * Works the person and link routes over HTTP through the inherited api client, each test saving
 * its own rows by POST before reading them back. The person test stores two people under one CPF,
 * so the lookup has to pick the active one. It then tries the alvará check with the stored code
 * and with another code, and the address lookup with no address saved. The link test saves three
 * joint-debtor links that differ from the expected one in a single field each: the active flag or
 * the register type.
 */
package br.com.ralronex.tributos.cadastros;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of group 12 (pessoas and vínculos): a person is found by CPF/CNPJ (the active one), the alvará release
 * code of a person is checked, and the active "devedor solidário" links of the avulso register are listed.
 */
class PessoasVinculosTest extends IntegrationTest {

    private static final String CPF = "52998224725";

    @Test
    void personIsFoundByCpfAndItsAlvaraCodeChecked() {
        // Inactive person with the same CPF; the lookup below must not return it.
        api.post("/api/pessoa", Map.of("nome", "Maria Antiga", "cnpjCpf", CPF, "inativo", true)).ok();
        long ativa = api.post("/api/pessoa", Map.of("nome", "Maria da Silva", "cnpjCpf", CPF, "inativo", false,
                "codigoLiberacaoSgo", "ALV-123")).ok().path("id").asLong();

        JsonNode pessoa = api.get("/api/pessoa?cnpjCpf=" + CPF).ok();
        assertThat(pessoa.path("id").asLong()).isEqualTo(ativa);
        assertThat(pessoa.path("nome").asText()).isEqualTo("Maria da Silva");

        assertThat(api.get("/api/pessoa/validar-codigo-alvara/" + CPF + "/ALV-123").ok().asBoolean()).isTrue();
        // A code other than the stored ALV-123 answers OK with false, not an error status.
        assertThat(api.get("/api/pessoa/validar-codigo-alvara/" + CPF + "/ALV-999").ok().asBoolean()).isFalse();
        // no principal address registered
        assertThat(api.get("/api/pessoa/endereco?cnpjCpf=" + CPF).status()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    @Test
    void activeJointDebtorLinksOfTheAvulsoRegister() {
        long avulso = api.post("/api/vinculos", Map.of("descricao", "Devedor solidário (avulso)", "tipoVinculo", 5,
                "ativo", true, "tiposCadastro", List.of(9))).ok().path("id").asLong();
        // Same type and register type as the first link but inactive, so the listing leaves it
        // out.
        api.post("/api/vinculos", Map.of("descricao", "Devedor solidário inativo", "tipoVinculo", 5,
                "ativo", false, "tiposCadastro", List.of(9))).ok();
        // Active but bound to register type 1 instead of 9, so it is left out too.
        api.post("/api/vinculos", Map.of("descricao", "Devedor solidário (imobiliário)", "tipoVinculo", 5,
                "ativo", true, "tiposCadastro", List.of(1))).ok();

        // Only the first link is expected, being active and of register type 9.
        JsonNode vinculos = api.get("/api/vinculos/devedor-solidario").ok();
        assertThat(values(vinculos, "id")).containsExactly(String.valueOf(avulso));
        // With a null field name, values reads the elements of the tiposCadastro array of the
        // single link returned, which must hold only 9.
        assertThat(values(vinculos.path(0).path("tiposCadastro"), null)).containsExactly("9");
    }
}
