/*
 * Makes an avulso register through the test base and finds its number with the mobile search, then
 * checks the Branef endpoints against it. The failing requests exercise validation only, so they
 * need no register. The settings test posts once for the main entity and reads the settings back
 * by entity id.
 */
package br.com.ralronex.tributos.integracoes;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 66 (integração Branef): the partner finds a taxpayer's avulso register by CPF; an invalid CPF is refused
 * before any register is made (making one goes through the legacy AISE server, an outside server); only
 * mobiliário/avulso registers have debts for it; the entity's Branef access settings are kept per entity.
 */
class IntegracaoBranefTest extends IntegrationTest {

    private static final String CPF = "40050060007";

    @Test
    void partnerFindsAvulsoTaxpayersByCpf() {
        cadastroAvulso("Ana Branef Lima", CPF);
        // The number is taken from the mobile search, so the Branef answer is compared with a
        // number the test did not choose.
        long cadastroGeral = api.post("/api/mobile/cadastros/search", Map.of("cpfCnpj", CPF)).ok()
                .path("content").get(0).path("cadastroGeral").asLong();

        JsonNode cadastros = api.get("/api/integracao-branef/cadastros?cpfCnpj=" + CPF).ok().path("content");
        assertThat(values(cadastros, "cadastroGeral")).containsExactly(String.valueOf(cadastroGeral));
        // Keeping the first ten digits and ending in 1 changes the last check digit, and the
        // request is refused with 400 rather than answered with an empty list.
        assertThat(api.get("/api/integracao-branef/cadastros?cpfCnpj=" + CPF.substring(0, 10) + "1").status())
                .isEqualTo(HttpStatus.BAD_REQUEST);

        // Only the last digit differs from the valid CPF above, so this refusal comes from the
        // digit check alone.
        Api.Response invalido = api.post("/api/integracao-branef/cadastros-avulso", contribuinte("40050060008"));
        assertThat(invalido.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(invalido.body()).contains("CPF/CNPJ informado é inválido");
        // Kind 1 is refused on its kind, with a message naming the two kinds allowed.
        Api.Response imobiliario = api.get("/api/integracao-branef/debitos?tipoCadastro=1&cadastroGeral=1");
        assertThat(imobiliario.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(imobiliario.body()).contains("tipoCadastro deve ser Mobiliário (2) ou Avulso (9).");
    }

    @Test
    void accessSettingsAreKeptPerEntity() {
        long entidade = entidadePrincipal();
        // The read below checks urlBase, login and the retry limit; the password is not checked in
        // the answer.
        api.post("/api/branef-configuracao", Map.of("entidade", entidade, "urlBase", "http://branef.invalid/api",
                "login", "municipio", "senha", "segredo", "maxTentativasWebhook", 5)).ok();
        JsonNode lida = api.get("/api/branef-configuracao/" + entidade).ok();
        assertThat(lida.path("urlBase").asText()).isEqualTo("http://branef.invalid/api");
        assertThat(lida.path("login").asText()).isEqualTo("municipio");
        assertThat(lida.path("maxTentativasWebhook").asInt()).isEqualTo(5);

        Api.Response semEntidade = api.post("/api/branef-configuracao", Map.of("login", "x"));
        assertThat(semEntidade.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semEntidade.body()).contains("A entidade é obrigatória.");
    }

    private static Map<String, Object> contribuinte(String cpf) {
        Map<String, Object> pessoa = new HashMap<>();
        pessoa.put("cnpjCpf", cpf);
        pessoa.put("nome", "Ana Branef Lima");
        pessoa.put("logradouro", "Rua das Palmeiras");
        pessoa.put("numero", "100");
        pessoa.put("bairro", "Centro");
        pessoa.put("cidade", "Ponta Grossa");
        pessoa.put("uf", "PR");
        pessoa.put("cep", "84010000");
        return pessoa;
    }
}
