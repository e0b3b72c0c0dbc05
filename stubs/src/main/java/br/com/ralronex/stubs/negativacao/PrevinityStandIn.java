package br.com.ralronex.stubs.negativacao;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the Previnity negativação bureau (IntegracaoNegativacaoPrevinity): POST {base}/{api} with the headers
 * PREVKEY and PREVTOKEN and a debtor's record; the field controle says inclusion (1 person, 5 company) or removal
 * (2, 6). It keeps the registered contracts: an inclusion of a new contract of a valid CPF/CNPJ is registered and
 * answered with a protocol ("00 - INCLUSAO"), a contract already registered is refused ("22 - CONTRATO EM
 * DUPLICIDADE"), an invalid CPF or CNPJ too ("07"/"31"); a removal of a registered contract removes it ("00 -
 * EXCLUSAO"), else "44 - EXCLUSAO NAO ENCONTRADA". A call without the keys answers {"mensagem": ...}. Its address is
 * the convênio's parameter URL_BASE_HML (a database row): the setting below only tells the tests where it answers.
 */
public class PrevinityStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.negativacao.previnity.url";

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** Registered contracts: contract number to CPF/CNPJ. */
    private final Map<String, String> contratos = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "previnity";
    }

    @Override
    public int defaultPort() {
        return 8193;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/", this::registro);
    }

    private void registro(HttpExchange exchange) throws IOException {
        JsonNode body = readJson(exchange);
        if (isBlank(exchange.getRequestHeaders().getFirst("PREVKEY"))
                || isBlank(exchange.getRequestHeaders().getFirst("PREVTOKEN"))) {
            sendJson(exchange, 200, Map.of("mensagem", "Chave de acesso não informada"));
            return;
        }
        long controle = body.path("controle").asLong();
        boolean pessoaFisica = controle == 1 || controle == 2;
        String documento = body.path(pessoaFisica ? "cpf" : "cnpj").asText("");
        String contrato = body.path("contrato").asText("");
        String resultado;
        if (controle == 1 || controle == 5) {
            if (pessoaFisica ? !digitosValidos(documento, 11) : !digitosValidos(documento, 14)) {
                resultado = pessoaFisica ? "07 - CPF INVALIDO" : "31 - CNPJ INVALIDO";
            } else if (contratos.putIfAbsent(contrato, documento) != null) {
                resultado = "22 - CONTRATO EM DUPLICIDADE";
            } else {
                resultado = "00 - INCLUSAO";
            }
        } else if (controle == 2 || controle == 6) {
            resultado = documento.equals(contratos.get(contrato)) && contratos.remove(contrato, documento)
                    ? "00 - EXCLUSAO" : "44 - EXCLUSAO NAO ENCONTRADA";
        } else {
            sendJson(exchange, 200, Map.of("mensagem", "Controle inválido: " + controle));
            return;
        }
        sendJson(exchange, 200, List.of(Map.of("produtonome", "Negativação", "produtoreferencia", contrato,
                "data", LocalDateTime.now().format(DATA), "protocolo", UUID.randomUUID().toString(),
                "resultado", resultado)));
    }

    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    /** CPF (11 digits) or CNPJ (14) with both check digits right. */
    private static boolean digitosValidos(String documento, int tamanho) {
        if (!documento.matches("\\d{" + tamanho + "}") || documento.chars().distinct().count() == 1) {
            return false;
        }
        for (int digito = tamanho - 2; digito < tamanho; digito++) {
            int soma = 0;
            for (int i = 0; i < digito; i++) {
                int peso = tamanho == 11 ? digito + 1 - i : (digito - i - 1) % 8 + 2;
                soma += (documento.charAt(i) - '0') * peso;
            }
            int resto = soma % 11;
            if (documento.charAt(digito) - '0' != (resto < 2 ? 0 : 11 - resto)) {
                return false;
            }
        }
        return true;
    }
}
