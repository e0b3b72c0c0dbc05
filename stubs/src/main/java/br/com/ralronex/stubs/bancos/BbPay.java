/*
 * Answers BB Pay calls from in-memory state. The checkout and arrecadação handlers dispatch on
 * method and path, check the JSON body, and keep payment requests, participants and card payment
 * requests in three maps that nothing ever empties while the instance lives. All three kinds take
 * their numbers from one counter starting after 880000, so their numbers interleave and none
 * repeats across kinds.
 */
package br.com.ralronex.stubs.bancos;

import static br.com.ralronex.stubs.bancos.Febraban.fator;
import static br.com.ralronex.stubs.bancos.Febraban.mod10;
import static br.com.ralronex.stubs.bancos.Febraban.mod11;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Banco do Brasil's BB Pay, answered by the Banco do Brasil stand-in under its token and gw-dev-app-key (see
 * {@link BancoDoBrasilStandIn}), as IntegracaoBoletoBBPayService, ParticipanteBBPayService,
 * ConsultaPagamentoBBPayService and IntegracaoCartaoCreditoBBService call it:
 * <ul>
 * <li>the checkout API (general parameter BOLETO_BB_PAY_URL = {@value #CHECKOUT}, with its final slash):
 * POST solicitacoes makes a payment request (geral: convênio, value, conciliation code; devedor: document type 1 CPF
 * or 2 CNPJ and number; vencimento.data; formasPagamento PIX and/or BLT) and answers its number and, per form, the Pix
 * copia-e-cola with its txid and the boleto's bank 001 bar code and linha digitável; GET solicitacoes?numeroConvenio=
 * lists the convênio's requests (numeroConvenio required), GET solicitacoes/{numero}?numeroConvenio= answers one;
 * POST participantes registers a receiver of the convênio's transfers (a document registered twice is refused) and
 * answers its numeroParticipante, PUT participantes/{numero}?numeroConvenio= changes it; GET
 * pagamentos?numeroConvenio=&dataPagamento= lists the payments of that day (a payment is made by a payer, none here,
 * so a day has none);</li>
 * <li>the arrecadação API (BOLETO_BB_PAY_ARRECADACAO_URL = {@value #ARRECADACAO}): POST /pagamentos/guia/cartao
 * (tipoPessoa, cpfCnpj, debitos with their 44- or 48-digit bar code and value) answers a card payment request's
 * codigoSolicitacao and the link the payer pays it at; GET /pagamentos?codigoSolicitacao= answers its state (ATIVA
 * until paid) and value.</li>
 * </ul>
 * A request it cannot take is refused with BB's error body (erros: codigo, versao, mensagem, ocorrencia); an unknown
 * one with 404.
 */
final class BbPay {

    static final String CHECKOUT = "/checkout/v2/";
    static final String ARRECADACAO = "/bbpay-arrecadacao/v1";

    private static final ObjectMapper JSON = new ObjectMapper();

    private final AtomicLong numeros = new AtomicLong(880_000);
    private final Map<Long, ObjectNode> solicitacoes = new ConcurrentHashMap<>();
    private final Map<Long, ObjectNode> participantes = new ConcurrentHashMap<>();
    private final Map<String, ObjectNode> cartoes = new ConcurrentHashMap<>();

    /** A call under /checkout/v2/. */
    void checkout(HttpExchange exchange) throws IOException {
        String[] recurso = exchange.getRequestURI().getPath().substring(CHECKOUT.length()).replaceAll("/$", "").split("/");
        Map<String, String> query = BancoDoBrasilStandIn.form(exchange.getRequestURI().getRawQuery());
        String metodo = exchange.getRequestMethod();
        String rota = metodo + " " + recurso[0] + (recurso.length > 1 ? "/{numero}" : "");
        switch (rota) {
            case "POST solicitacoes" -> solicitar(exchange, (ObjectNode) JSON.readTree(exchange.getRequestBody().readAllBytes()));
            case "GET solicitacoes" -> {
                if (!query.getOrDefault("numeroConvenio", "").matches("\\d+")) {
                    BancoDoBrasilStandIn.erro(exchange, 400, "5001", "numeroConvenio é obrigatório");
                    return;
                }
                List<ObjectNode> lista = new ArrayList<>();
                solicitacoes.values().stream().filter(s -> query.get("numeroConvenio").equals(s.path("geral").path("numeroConvenio").asText()))
                        .forEach(s -> lista.add(JSON.createObjectNode().put("numeroSolicitacao", s.path("numeroSolicitacao").asLong())
                                .put("descricaoSolicitacao", s.path("geral").path("descricaoSolicitacao").asText())
                                .put("codigoEstadoSolicitacao", s.path("codigoEstadoSolicitacao").asLong())
                                .put("codigoConciliacaoSolicitacao", s.path("geral").path("codigoConciliacaoSolicitacao").asText())
                                .put("timestampCriacaoSolicitacao", s.path("timestampCriacaoSolicitacao").asText())
                                .put("indicadorPagamentoUnico", s.path("geral").path("pagamentoUnico").asBoolean())
                                .put("valorSolicitacao", s.path("geral").path("valorSolicitacao").decimalValue())));
                BancoDoBrasilStandIn.send(exchange, 200, Map.of("totalRegistros", lista.size(), "listaSolicitacoes", lista));
            }
            case "GET solicitacoes/{numero}" -> {
                ObjectNode solicitacao = recurso[1].matches("\\d{1,18}") ? solicitacoes.get(Long.parseLong(recurso[1])) : null;
                if (solicitacao == null || !solicitacao.path("geral").path("numeroConvenio").asText().equals(query.get("numeroConvenio"))) {
                    BancoDoBrasilStandIn.erro(exchange, 404, "5004", "Solicitação " + recurso[1] + " não encontrada no convênio");
                    return;
                }
                ObjectNode resposta = JSON.createObjectNode();
                resposta.setAll((ObjectNode) solicitacao.deepCopy().get("geral"));
                resposta.setAll((ObjectNode) solicitacao.deepCopy().without(List.of("geral", "devedor", "formasPagamento",
                        "informacoesPIX")));
                if (solicitacao.has("informacoesPIX")) {
                    resposta.set("informacoesPix", solicitacao.get("informacoesPIX"));
                }
                BancoDoBrasilStandIn.send(exchange, 200, resposta);
            }
            case "POST participantes" -> participante(exchange, null, JSON.readTree(exchange.getRequestBody().readAllBytes()));
            case "PUT participantes/{numero}" -> participante(exchange, recurso[1], JSON.readTree(exchange.getRequestBody().readAllBytes()));
            case "GET pagamentos" -> {
                if (!query.getOrDefault("numeroConvenio", "").matches("\\d+") || query.get("dataPagamento") == null) {
                    BancoDoBrasilStandIn.erro(exchange, 400, "5001", "numeroConvenio e dataPagamento são obrigatórios");
                    return;
                }
                BancoDoBrasilStandIn.send(exchange, 200, Map.of("totalRegistros", 0, "listaPagamentos", List.of()));
            }
            default -> BancoDoBrasilStandIn.erro(exchange, 404, "4040", "Recurso não encontrado: " + rota);
        }
    }

    private void solicitar(HttpExchange exchange, ObjectNode pedido) throws IOException {
        JsonNode geral = pedido.path("geral");
        JsonNode devedor = pedido.path("devedor");
        List<String> formas = pedido.path("formasPagamento").findValuesAsText("codigoTipoPagamento");
        BigDecimal valor = geral.path("valorSolicitacao").decimalValue();
        String documento = devedor.path("numeroDocumento").asText("");
        String erro = geral.path("numeroConvenio").asLong() <= 0 ? "Número do convênio não informado"
                : valor.signum() <= 0 ? "Valor da solicitação deve ser maior que zero"
                : !(devedor.path("tipoDocumento").asInt() == 1 && documento.matches("\\d{11}")
                        || devedor.path("tipoDocumento").asInt() == 2 && documento.matches("\\d{14}")) ? "Documento do devedor inválido"
                : !pedido.path("vencimento").path("data").asText("").matches("\\d{4}-\\d{2}-\\d{2}") ? "Data de vencimento inválida"
                : formas.isEmpty() || !List.of("PIX", "BLT").containsAll(formas) ? "Formas de pagamento inválidas" : null;
        if (erro != null) {
            BancoDoBrasilStandIn.erro(exchange, 400, "5002", erro);
            return;
        }
        long numero = numeros.incrementAndGet();
        ObjectNode solicitacao = pedido.deepCopy().put("numeroSolicitacao", numero).put("codigoEstadoSolicitacao", 1)
                .put("timestampCriacaoSolicitacao", LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString())
                .put("urlSolicitacao", "https://checkout.bb.com.br/solicitacoes/" + numero);
        long centavos = valor.movePointRight(2).longValueExact();
        if (formas.contains("PIX")) {
            String txid = String.format("BBPAY%010d%015d", geral.path("numeroConvenio").asLong(), numero);
            solicitacao.putObject("informacoesPIX").put("txId", txid).put("textoQrCode",
                    Febraban.pix("bbpay@bb.com.br", centavos, txid));
        }
        if (formas.contains("BLT")) {
            String campoLivre = "000000" + String.format("%07d%010d", geral.path("numeroConvenio").asLong() % 10_000_000, numero) + "17";
            String fatorValor = fator(LocalDate.parse(pedido.path("vencimento").path("data").asText())) + String.format("%010d", centavos);
            String semDv = "0019" + fatorValor + campoLivre;
            String dv = mod11(semDv);
            String campo1 = "0019" + campoLivre.substring(0, 5);
            String campo2 = campoLivre.substring(5, 15);
            String campo3 = campoLivre.substring(15);
            solicitacao.putObject("informacoesBoleto").put("textoCodigoBarras", semDv.substring(0, 4) + dv + semDv.substring(4))
                    .put("linhaDigitavel", campo1 + mod10(campo1) + campo2 + mod10(campo2) + campo3 + mod10(campo3) + dv + fatorValor);
        }
        solicitacoes.put(numero, solicitacao);
        ObjectNode resposta = JSON.createObjectNode().put("numeroSolicitacao", numero)
                .put("timestampCriacaoSolicitacao", solicitacao.path("timestampCriacaoSolicitacao").asText())
                .put("urlSolicitacao", solicitacao.path("urlSolicitacao").asText());
        for (String campo : List.of("informacoesPIX", "informacoesBoleto")) {
            if (solicitacao.has(campo)) {
                resposta.set(campo, solicitacao.get(campo));
            }
        }
        BancoDoBrasilStandIn.send(exchange, 201, resposta);
    }

    private void participante(HttpExchange exchange, String numero, JsonNode pedido) throws IOException {
        String documento = pedido.path("numeroDocumento").asText("");
        String erro = pedido.path("numeroConvenio").asLong() <= 0 ? "Número do convênio não informado"
                : pedido.path("nomeParticipante").asText("").isBlank() ? "Nome do participante não informado"
                : !documento.matches("\\d{11}|\\d{14}") ? "Documento do participante inválido" : null;
        if (erro != null) {
            BancoDoBrasilStandIn.erro(exchange, 400, "5002", erro);
            return;
        }
        synchronized (participantes) {
            if (numero != null) {
                Long chave = numero.matches("\\d{1,18}") ? Long.valueOf(numero) : null;
                if (chave == null || !participantes.containsKey(chave)) {
                    BancoDoBrasilStandIn.erro(exchange, 404, "5004", "Participante " + numero + " não encontrado");
                    return;
                }
                participantes.put(chave, ((ObjectNode) pedido.deepCopy()).put("numeroParticipante", chave));
                BancoDoBrasilStandIn.send(exchange, 200, Map.of("numeroParticipante", chave));
                return;
            }
            if (participantes.values().stream().anyMatch(p -> p.path("numeroConvenio").asLong() == pedido.path("numeroConvenio").asLong()
                    && documento.equals(p.path("numeroDocumento").asText()))) {
                BancoDoBrasilStandIn.erro(exchange, 400, "5003", "Participante já cadastrado no convênio");
                return;
            }
            long novo = numeros.incrementAndGet();
            participantes.put(novo, ((ObjectNode) pedido.deepCopy()).put("numeroParticipante", novo));
            BancoDoBrasilStandIn.send(exchange, 201, Map.of("numeroParticipante", novo));
        }
    }

    /** A call under /bbpay-arrecadacao/v1. */
    void arrecadacao(HttpExchange exchange) throws IOException {
        String caminho = exchange.getRequestURI().getPath().substring(ARRECADACAO.length()).replaceAll("/$", "");
        if ("POST".equals(exchange.getRequestMethod()) && "/pagamentos/guia/cartao".equals(caminho)) {
            JsonNode pedido = JSON.readTree(exchange.getRequestBody().readAllBytes());
            BigDecimal total = BigDecimal.ZERO;
            boolean debitosValidos = pedido.path("debitos").size() > 0;
            for (JsonNode debito : pedido.path("debitos")) {
                debitosValidos &= debito.path("codigoBarra").asText("").matches("\\d{44}|\\d{48}") && debito.path("valor").decimalValue().signum() > 0;
                total = total.add(debito.path("valor").decimalValue());
            }
            if (!pedido.path("cpfCnpj").asText("").matches("\\d{11}|\\d{14}") || !debitosValidos) {
                BancoDoBrasilStandIn.erro(exchange, 400, "6002", "CPF/CNPJ e débitos (código de barras e valor) são obrigatórios");
                return;
            }
            String codigo = String.valueOf(numeros.incrementAndGet());
            Map<String, Object> solicitacao = new LinkedHashMap<>();
            solicitacao.put("codigoSolicitacao", codigo);
            solicitacao.put("estadoSolicitacao", "ATIVA");
            solicitacao.put("dataSolicitacao", LocalDate.now().toString());
            solicitacao.put("valorPagamentoTotal", total);
            solicitacao.put("dadosPagador", Map.of("cpfCnpj", pedido.path("cpfCnpj").asText()));
            cartoes.put(codigo, JSON.valueToTree(solicitacao));
            BancoDoBrasilStandIn.send(exchange, 201, Map.of("codigoSolicitacao", codigo,
                    "linkCartao", "https://pagamento.bb.com.br/bbpay/cartao/" + codigo));
        } else if ("GET".equals(exchange.getRequestMethod()) && "/pagamentos".equals(caminho)) {
            ObjectNode solicitacao = cartoes.get(BancoDoBrasilStandIn.form(exchange.getRequestURI().getRawQuery()).getOrDefault("codigoSolicitacao", ""));
            if (solicitacao == null) {
                BancoDoBrasilStandIn.erro(exchange, 404, "6004", "Solicitação de pagamento não encontrada");
                return;
            }
            BancoDoBrasilStandIn.send(exchange, 200, solicitacao);
        } else {
            BancoDoBrasilStandIn.erro(exchange, 404, "4040", "Recurso não encontrado: " + exchange.getRequestMethod() + " " + caminho);
        }
    }
}
