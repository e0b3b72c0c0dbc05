package br.com.ralronex.stubs.sicredi;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of Sicredi's boleto registration API of the transaction key (the "ecomm" cobrança API that
 * IntegracaoBoletoSicrediService calls for a convênio of barcode type 15 registering online, without Pix). Its three
 * routes, whose full addresses are the general parameters REMESSA_URL_SICREDI_LOGIN, REMESSA_URL_SICREDI_EMISSAO and
 * REMESSA_URL_SICREDI_COM_INST (database rows: the setting below only tells the tests where it answers):
 * autenticacao gives a transaction key for the master key of the header token; emissao registers the title of the
 * body (agência, posto, cedente, nosso número, value, due date) and answers its FEBRABAN bar code (bank 748) and
 * linha digitável; comandoInstrucao changes the due date of a registered title. A title registered twice, an
 * unknown or written-off title or key, and any other instruction are refused with a code, a message and the parameter
 * at fault. The titles are kept in the bank's book ({@link CarteiraSicredi}), where the API de Cobrança
 * ({@link SicrediCobrancaStandIn}) writes them off.
 */
public class SicrediStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.sicredi.url";

    public static final String BASE = "/sicredi-cobranca-ws-ecomm-api/ecomm/v1/boleto";

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private static final LocalDate BASE_FATOR = LocalDate.of(1997, 10, 7);

    /** Transaction keys given, to the time they expire. */
    private final Map<String, LocalDateTime> chaves = new ConcurrentHashMap<>();

    /** Registered titles: agência/posto/cedente/nosso número to their due date (the bank's book, shared). */
    private final Map<String, LocalDate> titulos = CarteiraSicredi.TITULOS;

    @Override
    public String name() {
        return "sicredi";
    }

    @Override
    public int defaultPort() {
        return 8240;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(BASE + "/autenticacao", this::autenticacao);
        server.createContext(BASE + "/emissao", this::emissao);
        server.createContext(BASE + "/comandoInstrucao", this::comandoInstrucao);
    }

    private void autenticacao(HttpExchange exchange) throws IOException {
        String master = exchange.getRequestHeaders().getFirst("token");
        if (master == null || master.isBlank()) {
            erro(exchange, 401, "E0001", "Chave master não informada", "token");
            return;
        }
        String chave = UUID.randomUUID().toString().replace("-", "");
        LocalDateTime expiracao = LocalDateTime.now().plusDays(1).truncatedTo(ChronoUnit.SECONDS);
        chaves.put(chave, expiracao);
        sendJson(exchange, 200, Map.of("chaveTransacao", chave, "dataExpiracao", expiracao.toString()));
    }

    private void emissao(HttpExchange exchange) throws IOException {
        if (!chaveValida(exchange)) {
            return;
        }
        JsonNode titulo = readJson(exchange);
        String nossoNumero = titulo.path("nossoNumero").asText();
        if (!nossoNumero.matches("\\d{9}")) {
            erro(exchange, 422, "E0005", "Nosso número inválido", "nossoNumero");
            return;
        }
        LocalDate vencimento = LocalDate.parse(titulo.path("dataVencimento").asText(), DATA);
        if (titulos.putIfAbsent(chave(titulo), vencimento) != null) {
            erro(exchange, 422, "E0006", "Título já cadastrado", "nossoNumero");
            return;
        }
        BigDecimal valor = titulo.path("valor").decimalValue();
        String campoLivre = "11" + nossoNumero + digitos(titulo.path("agencia").asText(), 4)
                + digitos(titulo.path("posto").asText(), 2) + digitos(titulo.path("cedente").asText(), 5)
                + (valor.signum() > 0 ? "1" : "0") + "0";
        campoLivre += mod11(campoLivre, false);
        String fatorValor = fator(vencimento) + String.format("%010d", valor.movePointRight(2).longValueExact());
        String semDv = "7489" + fatorValor + campoLivre;
        String dv = mod11(semDv, true);
        String codigoBarra = semDv.substring(0, 4) + dv + semDv.substring(4);
        String campo1 = "7489" + campoLivre.substring(0, 5);
        String campo2 = campoLivre.substring(5, 15);
        String campo3 = campoLivre.substring(15);
        String linha = campo1 + mod10(campo1) + campo2 + mod10(campo2) + campo3 + mod10(campo3) + dv + fatorValor;
        sendJson(exchange, 200, Map.of("linhaDigitavel", linha, "codigoBanco", "748",
                "nomeBeneficiario", titulo.path("nome").asText(), "dataVencimento", vencimento.format(DATA),
                "valorDocumento", valor, "nossoNumero", nossoNumero, "seuNumero", titulo.path("seuNumero").asText(),
                "codigoBarra", codigoBarra));
    }

    private void comandoInstrucao(HttpExchange exchange) throws IOException {
        if (!chaveValida(exchange)) {
            return;
        }
        JsonNode comando = readJson(exchange);
        String chave = chave(comando);
        if (!"ALTERACAO_VENCIMENTO".equals(comando.path("instrucaoComando").asText())) {
            erro(exchange, 422, "E0020", "Instrução não atendida", "instrucaoComando");
        } else if (!titulos.containsKey(chave)) {
            erro(exchange, 404, "E0010", "Título não encontrado", "nossoNumero");
        } else if (CarteiraSicredi.BAIXADOS.containsKey(chave)) {
            erro(exchange, 422, "E0011", "Título já baixado", "nossoNumero");
        } else {
            LocalDate vencimento = LocalDate.parse(comando.path("data1").asText(), DATA);
            LocalDate anterior = titulos.put(chave, vencimento);
            sendJson(exchange, 200, Map.of("codigo", "0000", "parametro", "", "mensagem",
                    "Vencimento alterado de " + anterior.format(DATA) + " para " + vencimento.format(DATA)));
        }
    }

    private boolean chaveValida(HttpExchange exchange) throws IOException {
        String chave = exchange.getRequestHeaders().getFirst("token");
        LocalDateTime expiracao = chave == null ? null : chaves.get(chave);
        if (expiracao == null || expiracao.isBefore(LocalDateTime.now())) {
            erro(exchange, 401, "E0002", "Chave de transação inválida ou expirada", "token");
            return false;
        }
        return true;
    }

    private static String chave(JsonNode titulo) {
        return CarteiraSicredi.chave(titulo.path("agencia").asText(), titulo.path("posto").asText(),
                titulo.path("cedente").asText(), titulo.path("nossoNumero").asText());
    }

    private static void erro(HttpExchange exchange, int status, String codigo, String mensagem, String parametro)
            throws IOException {
        sendJson(exchange, status, Map.of("codigo", codigo, "mensagem", mensagem, "parametro", parametro));
    }

    private static String digitos(String valor, int tamanho) {
        String numeros = valor.replaceAll("\\D", "");
        return String.format("%" + tamanho + "s", numeros.length() > tamanho ? numeros.substring(0, tamanho) : numeros)
                .replace(' ', '0');
    }

    /** FEBRABAN due-date factor: days since 1997-10-07, starting again at 1000 after 9999. */
    private static String fator(LocalDate vencimento) {
        long dias = ChronoUnit.DAYS.between(BASE_FATOR, vencimento);
        return String.format("%04d", dias < 10000 ? dias : (dias - 10000) % 9000 + 1000);
    }

    /** Module 11 (weights 2 to 9 from the right): of the bar code (0, 1, 10 and 11 give 1), or of the free field. */
    private static String mod11(String numero, boolean codigoBarras) {
        int soma = 0;
        for (int i = numero.length() - 1, peso = 2; i >= 0; i--, peso = peso == 9 ? 2 : peso + 1) {
            soma += (numero.charAt(i) - '0') * peso;
        }
        int dv = 11 - soma % 11;
        if (codigoBarras) {
            return String.valueOf(Set.of(0, 1, 10, 11).contains(dv) ? 1 : dv);
        }
        return String.valueOf(dv > 9 ? 0 : dv);
    }

    /** Module 10 of a field of the linha digitável. */
    private static String mod10(String campo) {
        int soma = 0;
        for (int i = campo.length() - 1, peso = 2; i >= 0; i--, peso = 3 - peso) {
            int produto = (campo.charAt(i) - '0') * peso;
            soma += produto / 10 + produto % 10;
        }
        return String.valueOf((10 - soma % 10) % 10);
    }
}
