/*
 * Integration tests of bank convênios run through the REST API. Each test makes its convênios with
 * the Convenios helpers, which first create the bank, agency and account, and then checks search,
 * credential validation, refusal of online registration and Pix webhook logging. Webhooks are
 * posted with the anonymous client, and their logs are read back with the authenticated one.
 */
package br.com.ralronex.tributos.arrecadacao;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Jobs of groups 32 and 33 (bancos, agências, contas, convênios; Pix webhooks of the banks): a convênio of a bank
 * account is found by its description, its credential groups follow the bank and are all-or-nothing, online
 * registration is refused for a bank without it, and a bank's Pix webhook is logged (also for an unknown
 * convênio).
 */
class ConvenioBancarioTest extends IntegrationTest {

    @Test
    void convenioOfABankAccountIsFoundByDescription() {
        long entidade = entidadePrincipal();
        long convenio = novoConvenio(entidade, 756, "Sicoob", "Convênio Sicoob arrecadação", Map.of()).path("id").asLong();

        // The query is in upper case and holds only word fragments of "Convênio Sicoob
        // arrecadação", so the assertion below expects the search to ignore case and match partial
        // words.
        JsonNode encontrados = api.get("/api/convenios/autocomplete-simplificado?entidade=" + entidade
                + "&descricao=SICOOB ARREC&page=0&size=10").ok();
        // The convênio just made must be the only hit; values returns ids as text, hence
        // String.valueOf.
        assertThat(values(encontrados.path("content"), "id")).containsExactly(String.valueOf(convenio));
        assertThat(encontrados.path("content").path(0).path("idBanco").asLong()).isEqualTo(756);

        // The credential groups are read for bank code 748, not for the convênio above, and the
        // three labels must come in this order.
        assertThat(values(api.get("/api/grupos-credenciais-convenio/748").ok(), "label"))
                .containsExactly("Boleto Registrado com pix", "PIX Sicredi", "Boleto Registrado");
    }

    @Test
    void convenioRulesOnCredentialsAndOnlineRegistration() {
        long entidade = entidadePrincipal();
        // Per-convênio credentials are switched on but only one parameter is sent, an incomplete
        // group, so the save must fail; convenio() returns the raw response instead of failing on
        // it.
        Map<String, Object> incompleto = new HashMap<>();
        incompleto.put("credenciaisPorConvenio", true);
        incompleto.put("credenciais", List.of(Map.of("parametro", "BOLETO_BB_OAUTH_CLIENTID", "valor", "id-bb")));
        assertThat(convenio(entidade, 1, "Banco do Brasil", "Convênio BB", incompleto).status())
                .isNotEqualTo(HttpStatus.OK);

        // The refusal for bank 341 is checked through the message in the body.
        assertThat(convenio(entidade, 341, "Itaú", "Convênio Itaú online", Map.of("registraBoletoOnline", true)).body())
                .contains("Não é possível configurar o convênio para registrar boleto online");
    }

    @Test
    void pixWebhookOfTheBankIsLogged() {
        long entidade = entidadePrincipal();
        // No convênio has id 987654 and the pix list is empty; the call must fail, yet it still
        // leaves a log entry holding the error checked below.
        Api.Response desconhecido = api.anonymous().post("/api/integracao-boleto/987654/webhook/pix",
                Map.of("pix", List.of()));
        assertThat(desconhecido.status()).as(desconhecido.body()).isNotEqualTo(HttpStatus.OK);
        JsonNode logDesconhecido = api.get("/api/integracao-pix-pago-log?search=convenio==987654").ok();
        assertThat(values(logDesconhecido.path("content"), "erro")).as(desconhecido.body() + logDesconhecido).containsExactly("Convênio com id 987654 não encontrado");

        long convenio = novoConvenio(entidade, 756, "Sicoob", "Convênio Sicoob Pix",
                Map.of("utilizaPix", true, "webhookPixAtivo", true, "chavePix", "pix@municipio.gov.br")).path("id").asLong();
        // The txid matches no boleto, yet the webhook is accepted and counts the one payment it
        // received.
        JsonNode pix = api.anonymous().post("/api/integracao-boleto/" + convenio + "/webhook/pix", Map.of("pix", List.of(
                Map.of("endToEndId", "E7560000020260101", "txid", "TXIDDESCONHECIDO01", "valor", "10.00",
                        "horario", "2026-03-10T12:00:00.000Z")))).ok();
        assertThat(pix.path("quantidadeRegistros").asInt()).isEqualTo(1);
        // The reference date is the date part of the payment's horario.
        assertThat(pix.path("dataReferencia").asText()).isEqualTo("2026-03-10");

        JsonNode logs = api.get("/api/integracao-pix-pago-log?search=convenio==" + convenio).ok();
        assertThat(values(logs.path("content"), "quantidadeRegistros")).containsExactly("1");
    }

    private JsonNode novoConvenio(long entidade, long banco, String nomeBanco, String descricao,
            Map<String, Object> extras) {
        return Convenios.novo(api, entidade, banco, nomeBanco, descricao, extras);
    }

    /**
     * Unlike novoConvenio, which requires success and returns the body, this keeps the whole
     * response so that refusals can be asserted.
     */
    private Api.Response convenio(long entidade, long banco, String nomeBanco, String descricao,
            Map<String, Object> extras) {
        return Convenios.salvar(api, entidade, banco, nomeBanco, descricao, extras);
    }
}
