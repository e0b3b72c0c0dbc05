package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Group 72 (GovDigital and other integrators): the registers of a taxpayer are searched by CPF and register kind,
 * listing the owner and the register's number.
 */
class GovDigitalTest extends IntegrationTest {

    private static final String CPF = "80090010078";

    @Test
    void registersAreSearchedByCpfAndKind() {
        cadastroAvulso("Rui Digital Prado", CPF);

        JsonNode porCpf = api.post("/api/gov-digital/cadastro-geral/search/v2", Map.of("cnpjCpf", List.of(CPF)))
                .ok().path("content");
        assertThat(porCpf).hasSize(1);
        assertThat(porCpf.get(0).path("nome").asText()).isEqualTo("Rui Digital Prado");
        assertThat(porCpf.get(0).path("tipoCadastro").asLong()).isEqualTo(9);
        long cadastroGeral = porCpf.get(0).path("cadastroGeral").asLong();

        JsonNode porCadastro = api.post("/api/gov-digital/cadastro-geral/search/v2",
                Map.of("tipoCadastro", List.of(9), "cadastroGeral", List.of(cadastroGeral))).ok().path("content");
        assertThat(values(porCadastro, "cnpjCpf")).containsExactly(CPF);
        // the CPF's avulso register is not of kind 1 (the kind alone lists the other imóveis: either filter qualifies)
        assertThat(values(api.post("/api/gov-digital/cadastro-geral/search/v2?size=1000", Map.of("cnpjCpf",
                List.of(CPF), "tipoCadastro", List.of(1))).ok().path("content"), "cnpjCpf")).doesNotContain(CPF);
    }
}
