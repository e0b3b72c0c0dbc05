package br.com.ralronex.tributos.arrecadacao;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Bank convênios of the tests: each on a new account of a new agency of the bank (made when missing). */
final class Convenios {

    private static final AtomicInteger AGENCIAS = new AtomicInteger(1000);

    private Convenios() {
    }

    /** Saves the convênio of the bank with these extra fields; the answer as it came. */
    static Api.Response salvar(Api api, long entidade, long banco, String nomeBanco, String descricao,
            Map<String, Object> extras) {
        if (api.get("/api/bancos/" + banco).json().path("id").isMissingNode()) {
            api.post("/api/bancos", Map.of("id", banco, "descricao", nomeBanco)).ok();
        }
        JsonNode agencia = api.post("/api/agencia", Map.of("banco", Map.of("id", banco), "agencia",
                String.valueOf(AGENCIAS.incrementAndGet()), "nomeAgencia", "Centro")).ok();
        JsonNode conta = api.post("/api/contas-bancarias", Map.of("entidade", entidade, "agencia",
                Map.of("id", agencia.path("id").asLong()), "conta", "12345", "descricao", "Arrecadação " + nomeBanco)).ok();
        Map<String, Object> convenio = new HashMap<>();
        convenio.put("entidade", entidade);
        convenio.put("descricao", descricao);
        convenio.put("tipoCodigoBarras", 1);
        convenio.put("contaBancaria", Map.of("id", conta.path("id").asLong()));
        convenio.put("banco", Map.of("id", banco));
        convenio.put("maximaDiferencaValor", 0);
        convenio.put("maximaDiferencaPercentual", 0);
        convenio.put("descontoMaximoPermitido", 0);
        convenio.putAll(extras);
        return api.post("/api/convenios", convenio);
    }

    /** A new convênio of the bank with these extra fields (saved). */
    static JsonNode novo(Api api, long entidade, long banco, String nomeBanco, String descricao,
            Map<String, Object> extras) {
        return salvar(api, entidade, banco, nomeBanco, descricao, extras).ok();
    }
}
