package br.com.ralronex.stubs.aise;

import br.com.ralronex.stubs.StandIn;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in of the AISE legacy tax web service, the maker's own server that works on the municipality's database
 * beside the program. It answers both forms the program calls: SOAP at /soap/IIAiseServiceTributos (Login,
 * GeraBloqueto, GeraCarne, GetDebitosCpf) and DataSnap REST under /datasnap/rest (tauth/login; tdebitos emaberto,
 * emabertoporid, emabertoporidparcelamento, emabertoporcpf, emabertocarne, extrato, debitoautomatico (the open
 * debts of a register, which may go to automatic debit); tbloquetos/gerar (see AiseBloquetos); tcarnes/gerar,
 * gerarPorFormaPagamento; tcertidao/gerarLaudoAvaliacao (see AiseLaudos); tpessoas/incluir, the person of a CPF/CNPJ written to the people's table), and, at its
 * external address, the PDFs the program then hands out (imprimirbloqueto, imprimirbloquetoitbi,
 * imprimircarne, imprimirdebitos, imprimirdocumento, imprimirsituacaocadastral) and the generic reports (imprimirrelatoriogenerico). Debts are read from the database
 * (jdbc URL: system property aise.db.url, else AISE_DB_URL, SPRING_DATASOURCE_URL or TRIBUTOS_DB_URL); the bloquetos
 * and carnês it issues are numbered from the database's sequences and kept here with the debts they were issued for
 * (a REST bloqueto is also written to tribbloqueto, a carnê to tribcarne); the program's own bloquetos and carnês are printed from their tables.
 */
public class AiseStandIn extends StandIn {

    static final String USERNAME = "tributos";
    static final String PASSWORD = "aise-stand-in";

    private static final String NS = "urn:uAiseServiceTributosIntf-IIAiseServiceTributos";
    private static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Issued documents by kind and number: the lines printed on their PDF. */
    private final Map<String, List<String>> issued = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "aise";
    }

    @Override
    public int defaultPort() {
        return 8160;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of("tributos.aise.base-url", url, "tributos.aise.external-url", url,
                "tributos.aise.username", USERNAME, "tributos.aise.password", PASSWORD);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/soap/IIAiseServiceTributos", exchange -> answer(exchange, this::soap));
        server.createContext("/datasnap/rest/", exchange -> answer(exchange, this::rest));
        for (String pdf : List.of("/imprimirbloqueto", "/imprimirbloquetoitbi", "/imprimircarne", "/imprimirdebitos", "/imprimirdocumento",
                "/imprimirsituacaocadastral")) {
            server.createContext(pdf, exchange -> answer(exchange, this::pdf));
        }
        server.createContext("/imprimirrelatoriogenerico", exchange -> answer(exchange, this::relatorioGenerico));
    }

    /**
     * A report of the legacy report register (table relatorio, by module and number) printed for the documents its
     * filter selects (the filter names the document table td or DOC), with the parameters it is given.
     */
    private void relatorioGenerico(HttpExchange exchange) throws Exception {
        if (!tokens.contains(parameters(exchange.getRequestURI().getRawQuery()).get("uid"))) {
            send(exchange, 401, "text/plain", "Chave de usuário inválida".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonNode pedido = readJson(exchange);
        List<Map<String, Object>> relatorio = query("select descricao from relatorio where modulo = ? and relatorio = ?",
                pedido.path("modulo").asText(), pedido.path("relatorio").asInt());
        if (relatorio.isEmpty()) {
            send(exchange, 404, "text/plain", ("Relatório " + pedido.path("relatorio").asText() + " não encontrado")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        List<String> lines = new ArrayList<>(List.of(pedido.path("listParametros").asText("").split("\\R")));
        lines.removeIf(String::isBlank);
        String filtro = pedido.path("filtro").asText("").replaceAll("(?i)\\bDOC\\.", "td.");
        // the register mirrors (ImpressaoEspelhoCadastrosService): the filter names the register (cg) or the business
        // register (tcm); the report prints each register it selects
        if (filtro.matches("(?s).*\\b(cg|tcm)\\..*")) {
            List<Map<String, Object>> cadastros = query("select cg.tipocadastro, cg.cadastrogeral, p.nome, p.cnpj_cpf,"
                    + " tci.inscricaocadastral from tribcadastrogeral cg left join pessoa p on p.pessoa = cg.pessoa"
                    + " left join tribcadastroimobiliario tci on tci.tribcadastrogeral_idkey = cg.idkey"
                    + " left join tribcadastromobiliario tcm on tcm.tribcadastrogeral_idkey = cg.idkey where " + filtro);
            if (cadastros.isEmpty()) {
                send(exchange, 404, "text/plain", ("Nenhum cadastro para " + filtro).getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Map<String, Object> row : cadastros) {
                lines.add("Cadastro " + row.get("tipocadastro") + "/" + row.get("cadastrogeral") + " " + row.get("nome") + " "
                        + row.get("cnpj_cpf") + (row.get("inscricaocadastral") == null ? "" : " inscrição " + row.get("inscricaocadastral")));
            }
        }
        if (filtro.contains("td.")) {
            List<Map<String, Object>> documentos = query("select * from tribdocumento td where " + filtro);
            if (documentos.isEmpty()) {
                send(exchange, 404, "text/plain", ("Nenhum documento para " + filtro).getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (Map<String, Object> row : documentos) {
                lines.add("Documento " + row.get("documento") + "/" + row.get("exercicio") + " tipo " + row.get("tipodocumento")
                        + " do cadastro " + row.get("tipocadastro") + "/" + row.get("cadastrogeral"));
            }
        }
        send(exchange, 200, "application/pdf", pdf(String.valueOf(relatorio.get(0).get("descricao")), lines));
    }

    private interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    private static void answer(HttpExchange exchange, Handler handler) throws IOException {
        try {
            handler.handle(exchange);
        } catch (Exception e) {
            sendJson(exchange, 500, Map.of("error", String.valueOf(e)));
        }
    }

    // ---------------------------------------------------------------- SOAP

    private void soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder()
                .parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes()))
                .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
        Element operation = firstElement(body);
        String name = operation.getLocalName();
        Map<String, String> in = new HashMap<>();
        for (Node child = operation.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                in.put(child.getLocalName(), child.getTextContent());
            }
        }
        Map<String, String> out = new LinkedHashMap<>();
        if ("Login".equals(name)) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            out.put("return", "true");
            out.put("AUserKey", token);
        } else if (!tokens.contains(in.get("AUserKey"))) {
            soapFault(exchange, "Chave de usuário inválida");
            return;
        } else if ("GeraBloqueto".equals(name)) {
            out.put("return", "Bloqueto: " + issue("bloqueto", items(JSON.readTree(in.get("AListaBloqueto")))));
        } else if ("GeraCarne".equals(name)) {
            out.put("return", String.valueOf(issue("carne", items(JSON.readTree(in.get("AListaDebitos"))))));
        } else if ("GetDebitosCpf".equals(name)) {
            out.put("return", JSON.writeValueAsString(transport(abertos("pe.cnpj_cpf = ?", in.get("Cpf")))));
        } else {
            soapFault(exchange, "Operação desconhecida: " + name);
            return;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><NS1:" + name + "Response xmlns:NS1=\"" + NS + "\">");
        out.forEach((key, value) -> xml.append('<').append(key).append('>').append(escape(value)).append("</").append(key).append('>'));
        xml.append("</NS1:").append(name).append("Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        send(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void soapFault(HttpExchange exchange, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode><faultstring>" + escape(message)
                + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstElement(Node parent) {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        throw new IllegalArgumentException("SOAP body without an operation");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------- REST

    private void rest(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/datasnap/rest/".length());
        if (path.startsWith("tauth/login")) {
            JsonNode login = readJson(exchange);
            if (!USERNAME.equals(login.path("username").asText()) || !PASSWORD.equals(login.path("password").asText())) {
                sendJson(exchange, 401, Map.of("erro", "Usuário ou senha inválidos"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            sendJson(exchange, 200, Map.of("id_token", token, "entidade", 1, "nomeEntidade", "AISE"));
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            sendJson(exchange, 401, Map.of("erro", "Não autenticado"));
            return;
        }
        String[] part = path.replaceAll("/+$", "").split("/");
        switch (part[0] + "/" + part[1]) {
            case "tdebitos/emaberto" -> sendJson(exchange, 200, transport(abertos(
                    "d.tipocadastro = ? and d.cadastrogeral = ?", Long.valueOf(part[2]), Long.valueOf(part[3]))));
            case "tdebitos/debitoautomatico" -> sendJson(exchange, 200, transport(abertos(
                    "d.tipocadastro = ? and d.cadastrogeral = ?", Long.valueOf(part[2]), Long.valueOf(part[3]))));
            case "tdebitos/emabertoporid" -> sendJson(exchange, 200, transport(abertos("d.iddebito = ?", Long.valueOf(part[2]))));
            case "tdebitos/emabertoporidparcelamento" -> sendJson(exchange, 200,
                    transport(abertos("d.idparcelamento = ?", Long.valueOf(part[2]))));
            case "tdebitos/emabertoporcpf" -> sendJson(exchange, 200, transport(abertos("pe.cnpj_cpf = ?", part[2])));
            case "tdebitos/emabertocarne" -> sendJson(exchange, 200, carneTransport(abertos(
                    "d.tipocadastro = ? and d.cadastrogeral = ?", Long.valueOf(part[2]), Long.valueOf(part[3]))));
            case "tdebitos/extrato" -> sendJson(exchange, 200, extrato(readJson(exchange)));
            case "tbloquetos/gerar" -> {
                JsonNode pedido = readJson(exchange);
                List<JsonNode> debitos = items(pedido);
                sendJson(exchange, 200, AiseBloquetos.gerar(pedido, debitos, issue("bloqueto", debitos)));
            }
            // a debt's bloqueto in one payment form of its dívida (AiseCotaUnica)
            case "tbloquetos/gerarBloquetoCotaUnica" -> sendJson(exchange, 200, AiseCotaUnica.gerar(readJson(exchange)));
            case "tcarnes/gerar", "tcarnes/gerarPorFormaPagamento" -> {
                JsonNode pedido = readJson(exchange);
                List<JsonNode> debitos = pedido.has("list") ? items(pedido) : items(transport(abertos("d.entidade = ? and"
                        + " d.exercicio = ? and d.tipocadastro = ? and d.cadastrogeral = ? and d.guiarecolhimento = ? and d.subdivida = ?",
                        pedido.path("entidade").asLong(), pedido.path("exercicio").asLong(), pedido.path("tipoCadastro").asLong(),
                        pedido.path("cadastroGeral").asLong(), pedido.path("divida").asLong(), pedido.path("subDivida").asLong())));
                List<Long> semCarne = "gerar".equals(part[1]) ? AiseCarnes.semCarne(debitos) : List.of();
                long numero = issue("carne", debitos);
                AiseCarnes.vincular(semCarne, debitos.get(0).path("Entidade").asLong(), numero);
                sendJson(exchange, 200, Map.of("entidade", debitos.get(0).path("Entidade").asLong(), "exercicio",
                        LocalDate.now().getYear(), "numeroCarne", numero));
            }
            case "tparcelamentos/buscarvalorentrada" -> sendJson(exchange, 200, valorEntrada(readJson(exchange)));
            case "tparcelamentos/simularparcelamento" -> sendJson(exchange, 200, parcelamento(readJson(exchange), null));
            case "tparcelamentos/gerarparcelamento" -> sendJson(exchange, 200, parcelamento(readJson(exchange),
                    exchange.getRequestHeaders().getFirst("usuario-aise")));
            case "titbi/transferir" -> {
                AiseItbi.transferir(readJson(exchange));
                sendJson(exchange, 200, null);
            }
            case "titbi/cancelar" -> {
                AiseItbi.cancelar(readJson(exchange));
                sendJson(exchange, 200, null);
            }
            case "tcertidao/gerarCertidaoQuitacaoITBI" -> sendJson(exchange, 200, AiseItbi.certidaoQuitacao(readJson(exchange)));
            case "tcertidao/gerar" -> sendJson(exchange, 200, AiseCertidoes.gerar(readJson(exchange)));
            // the laudo de avaliação of a register (LaudoAvaliacaoServiceImpl.geraViaWebService)
            case "tcertidao/gerarLaudoAvaliacao" -> sendJson(exchange, 200, AiseLaudos.gerar(readJson(exchange)));
            case "tdebitos/gerar" -> sendJson(exchange, 200, AiseItbi.gerarDebito(readJson(exchange)));
            case "tparcelamentos/DebitosPassiveisParcelamento" -> sendJson(exchange, 200, AiseParcelamentos.debitosPassiveis(readJson(exchange)));
            case "tparcelamentos/ParcelamentosPassiveisQuitacao" -> sendJson(exchange, 200,
                    AiseParcelamentos.parcelamentosPassiveisQuitacao(readJson(exchange)));
            case "tparcelamentos/SimularQuitarContrato" -> sendJson(exchange, 200, AiseParcelamentos.simularQuitacao(readJson(exchange)));
            case "tparcelamentos/QuitarContrato" -> sendJson(exchange, 200, AiseParcelamentos.quitar(readJson(exchange),
                    exchange.getRequestHeaders().getFirst("usuario-aise")));
            case "tparcelamentos/BuscarNumeroParcelaImpressao" -> sendJson(exchange, 200,
                    AiseParcelamentos.numeroParcelasImpressao(readJson(exchange)));
            case "tparcelamentos/ImprimirBoleto" -> send(exchange, 200, "application/pdf", AiseParcelamentos.imprimirBoleto(readJson(exchange),
                    exchange.getRequestHeaders().getFirst("usuario-aise")));
            case "tparcelamentos/ImprimirSimulacaoQuitarContrato" -> send(exchange, 200, "application/pdf",
                    AiseParcelamentos.imprimirSimulacaoQuitacao(readJson(exchange)));
            case "tEstornoParcelamento/simular" -> sendJson(exchange, 200, AiseParcelamentos.simularEstorno(readJson(exchange)));
            case "tEstornoParcelamento/executar" -> sendJson(exchange, 200, AiseParcelamentos.estornar(readJson(exchange),
                    exchange.getRequestHeaders().getFirst("usuario-aise")));
            case "tEstornoParcelamento/desfazer" -> sendJson(exchange, 200, AiseParcelamentos.desfazerEstorno(readJson(exchange)));
            case "tpessoas/incluir" -> sendJson(exchange, 200, Map.of("pessoa", incluirPessoa(readJson(exchange))));
            case "tpagamentos/ImportarArquivoBancario" -> sendJson(exchange, 200,
                    AisePagamentos.importarArquivoBancario(readJson(exchange)));
            default -> sendJson(exchange, 404, Map.of("erro", "Rota desconhecida: " + path));
        }
    }

    /**
     * The entrada of a simulation and the most parcels its parameter (tribparamparcelamento) allows for the total: no
     * more than its numeroparcela, none below its valorminimoparcela; the entrada is the one given, else an equal part.
     */
    private static Map<String, Object> valorEntrada(JsonNode simulacao) throws SQLException {
        Map<String, Object> parametro = query("select numeroparcela, valorminimoparcela from tribparamparcelamento"
                + " where idparametroparcelamento = ?", simulacao.path("idParametroParcelamento").asLong()).stream().findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Parâmetro de parcelamento não encontrado"));
        BigDecimal total = simulacao.path("totalSelecionado").decimalValue();
        long maximo = parametro.get("numeroparcela") == null ? 1 : number(parametro, "numeroparcela");
        BigDecimal minimo = parametro.get("valorminimoparcela") == null ? BigDecimal.ZERO : (BigDecimal) parametro.get("valorminimoparcela");
        if (minimo.signum() > 0) {
            maximo = Math.max(1, Math.min(maximo, total.divide(minimo, 0, RoundingMode.DOWN).longValue()));
        }
        BigDecimal entrada = simulacao.path("valorEntrada").decimalValue();
        if (entrada.signum() == 0) {
            entrada = total.divide(BigDecimal.valueOf(Math.max(1, simulacao.path("numeroParcelas").asLong(1))), 2, RoundingMode.HALF_EVEN);
        }
        return Map.of("valorEntrada", entrada, "numeroParcela", maximo);
    }

    /**
     * Simulates (usuario null) or makes the parcelamento of the open parcels of the debts given: each debt's open
     * values, by receita, split in equal parcels (the first takes what rounding leaves), the first due at the entrada
     * and the others monthly. Made, it is written as the program reads it: the contract (tribparcelamento, open
     * (situação 1), numbered from the database's sequences), one new debt a debt parcelled (the next subdívida of its
     * dívida, with its open parcels, tribparcelamentodebito and tribparcelamentodebitoorigem), and the parcelled parcels
     * set to Parcelado.
     */
    private static synchronized ObjectNode parcelamento(JsonNode simulacao, String usuario) throws SQLException {
        List<Long> ids = new ArrayList<>();
        simulacao.path("debitos").forEach(id -> ids.add(id.asLong()));
        int parcelas = Math.max(1, simulacao.path("numeroParcelas").asInt(1));
        LocalDate entrada = simulacao.hasNonNull("dataEntrada") ? LocalDate.parse(simulacao.path("dataEntrada").asText()) : LocalDate.now();
        LocalDate data = simulacao.hasNonNull("dataParcelamento") ? LocalDate.parse(simulacao.path("dataParcelamento").asText()) : LocalDate.now();
        ObjectNode resposta = JSON.createObjectNode();
        ArrayNode debitos = resposta.putArray("debitos");
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            Long id = null;
            int ano = simulacao.path("anoContrato").asInt(data.getYear());
            Long contrato = null;
            if (usuario != null) {
                id = next(connection, "s05idparcelamento", "tribparcelamento", "idparcelamento");
                contrato = next(connection, "s05contratoparcelamento_" + ano, "tribparcelamento", "numerocontrato");
                Map<String, Object> linha = new LinkedHashMap<>();
                linha.putAll(Map.of("idparcelamento", id, "tipo", simulacao.path("tipo").asText("P"),
                        "anocontrato", (long) ano, "numerocontrato", contrato, "dataparcelamento", data, "datainclusao", LocalDate.now(),
                        "dataentrada", entrada, "numeroparcela", (long) parcelas, "valorentrada", BigDecimal.ZERO));
                linha.putAll(Map.of("idparametroparcelamento", simulacao.path("idParametroParcelamento").asLong(), "estornado", "N",
                        "usuario", usuario, "situacao", 1L, "tipocadastro", simulacao.path("tipoCadastro").asLong(),
                        "cadastrogeral", simulacao.path("cadastroGeral").asLong(), "requerente", simulacao.path("requerente").asLong(),
                        "entidade", number(query("select entidade from tribdebito where iddebito = ?", ids.get(0)).get(0), "entidade")));
                if (simulacao.hasNonNull("observacao")) {
                    linha.put("observacao", simulacao.path("observacao").asText());
                }
                insert(connection, "tribparcelamento", linha);
            }
            long entidade = 0;
            for (Long idDebito : ids) {
                List<Map<String, Object>> receitas = query("select d.*, r.receita, sum(r.valor) valor, sum(coalesce(r.valorjuros, 0)) juros,"
                        + " sum(coalesce(r.valormulta, 0)) multa, sum(coalesce(r.valorcorrecao, 0)) correcao"
                        + " from tribdebito d join tribdebitoparcela p on p.entidade = d.entidade and p.exercicio = d.exercicio"
                        + "  and p.tipocadastro = d.tipocadastro and p.cadastrogeral = d.cadastrogeral and p.guiarecolhimento = d.guiarecolhimento"
                        + "  and p.subdivida = d.subdivida"
                        + " join tribsituacaoparcela s on s.situacaoparcela = p.situacaodebito and s.tiposituacaoparcela = 1"
                        + " join tribdebitoparcelareceita r on r.entidade = p.entidade and r.exercicio = p.exercicio"
                        + "  and r.tipocadastro = p.tipocadastro and r.cadastrogeral = p.cadastrogeral and r.guiarecolhimento = p.guiarecolhimento"
                        + "  and r.subdivida = p.subdivida and r.parcela = p.parcela"
                        + " where d.iddebito = ? group by d.iddebito, r.receita order by r.receita", idDebito);
                if (receitas.isEmpty()) {
                    throw new IllegalArgumentException("Débito " + idDebito + " sem parcelas em aberto");
                }
                Map<String, Object> origem = receitas.get(0);
                entidade = number(origem, "entidade");
                ObjectNode debito = debitos.addObject();
                for (String campo : List.of("entidade", "exercicio", "tipocadastro", "cadastrogeral", "guiarecolhimento", "subdivida", "iddebito")) {
                    debito.put(campo, number(origem, campo));
                }
                ArrayNode partes = debito.putArray("parcelareceita");
                BigDecimal total = BigDecimal.ZERO;
                Long novo = null;
                long subdivida = 0;
                if (usuario != null) {
                    novo = next(connection, "s05iddebito", "tribdebito", "iddebito");
                    subdivida = query("select max(subdivida) + 1 m from tribdebito where entidade = ? and exercicio = ? and tipocadastro = ?"
                            + " and cadastrogeral = ? and guiarecolhimento = ?", origem.get("entidade"), origem.get("exercicio"),
                            origem.get("tipocadastro"), origem.get("cadastrogeral"), origem.get("guiarecolhimento")).get(0).get("m") instanceof Number n
                            ? n.longValue() : 1;
                    Map<String, Object> linha = new LinkedHashMap<>(query("select * from tribdebito where iddebito = ?", idDebito).get(0));
                    linha.putAll(Map.of("iddebito", novo, "subdivida", subdivida, "idparcelamento", id, "numeroparcela", (long) parcelas,
                            "datalancamento", data, "datainclusao", data, "dataprimeiraparcela", entrada));
                    linha.put("usuario", usuario);
                    insert(connection, "tribdebito", linha);
                    execute(connection, "insert into tribparcelamentodebito (idparcelamento, iddebito) values (?, ?)", id, novo);
                    execute(connection, "insert into tribparcelamentodebitoorigem (iddebito, iddebitonovo, idparcelamento) values (?, ?, ?)",
                            idDebito, novo, id);
                }
                for (int parcela = 1; parcela <= parcelas; parcela++) {
                    LocalDate vencimento = entrada.plusMonths(parcela - 1L);
                    if (novo != null) {
                        Map<String, Object> linha = new LinkedHashMap<>(query("select * from tribdebitoparcela where entidade = ? and exercicio = ?"
                                + " and tipocadastro = ? and cadastrogeral = ? and guiarecolhimento = ? and subdivida = ? order by parcela limit 1",
                                origem.get("entidade"), origem.get("exercicio"), origem.get("tipocadastro"), origem.get("cadastrogeral"),
                                origem.get("guiarecolhimento"), origem.get("subdivida")).get(0));
                        linha.putAll(Map.of("subdivida", subdivida, "parcela", (long) parcela, "datavencimento", vencimento,
                                "datalancamento", data, "situacaodebito", 1L,
                                "iddebitoparcela", next(connection, "s05iddebitoparcela", "tribdebitoparcela", "iddebitoparcela")));
                        insert(connection, "tribdebitoparcela", linha);
                    }
                    for (Map<String, Object> receita : receitas) {
                        ObjectNode parte = partes.addObject();
                        parte.put("iddebito", idDebito).put("parcela", parcela).put("datavencimento", vencimento.toString())
                                .put("receita", String.valueOf(receita.get("receita")));
                        Map<String, BigDecimal> valores = new LinkedHashMap<>();
                        for (String campo : List.of("valor", "juros", "multa", "correcao")) {
                            BigDecimal inteiro = (BigDecimal) receita.get(campo);
                            BigDecimal parte1 = inteiro.divide(BigDecimal.valueOf(parcelas), 2, RoundingMode.DOWN);
                            BigDecimal valor = parcela == 1 ? inteiro.subtract(parte1.multiply(BigDecimal.valueOf(parcelas - 1L))) : parte1;
                            valores.put(campo, valor);
                            parte.put("valor".equals(campo) ? campo : "valor" + campo, valor);
                            total = total.add(valor);
                        }
                        parte.put("valoravista", valores.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add));
                        if (novo != null) {
                            execute(connection, "insert into tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro,"
                                    + " cadastrogeral, guiarecolhimento, subdivida, parcela, receita, valor, valororiginal, valorjuros, valormulta,"
                                    + " valorcorrecao, valordesconto) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)",
                                    next(connection, "s05debitoparcelareceitaid", "tribdebitoparcelareceita", "iddebitoparcelareceita"),
                                    origem.get("entidade"), origem.get("exercicio"), origem.get("tipocadastro"), origem.get("cadastrogeral"),
                                    origem.get("guiarecolhimento"), subdivida, (long) parcela, receita.get("receita"), valores.get("valor"),
                                    valores.get("valor"), valores.get("juros"), valores.get("multa"), valores.get("correcao"));
                        }
                    }
                }
                debito.put("valordebito", total);
                if (novo != null) {
                    execute(connection, "update tribdebitoparcela p set situacaodebito = 28, datasituacao = ? from tribsituacaoparcela s"
                            + " where s.situacaoparcela = p.situacaodebito and s.tiposituacaoparcela = 1 and p.entidade = ? and p.exercicio = ?"
                            + " and p.tipocadastro = ? and p.cadastrogeral = ? and p.guiarecolhimento = ? and p.subdivida = ?", data,
                            origem.get("entidade"), origem.get("exercicio"), origem.get("tipocadastro"), origem.get("cadastrogeral"),
                            origem.get("guiarecolhimento"), origem.get("subdivida"));
                }
            }
            BigDecimal valorEntrada = BigDecimal.ZERO;
            BigDecimal demais = BigDecimal.ZERO;
            for (JsonNode debito : debitos) {
                for (JsonNode parte : debito.path("parcelareceita")) {
                    BigDecimal valor = parte.path("valoravista").decimalValue();
                    valorEntrada = parte.path("parcela").asInt() == 1 ? valorEntrada.add(valor) : valorEntrada;
                    demais = parte.path("parcela").asInt() == 2 ? demais.add(valor) : demais;
                }
            }
            if (id != null) {
                execute(connection, "update tribparcelamento set valorentrada = ? where idparcelamento = ?", valorEntrada, id);
                resposta.put("idparcelamento", id).put("numerocontrato", contrato).put("usuario", usuario).put("estornado", false);
            }
            connection.commit();
            resposta.put("entidade", entidade).put("tipo", simulacao.path("tipo").asText("P")).put("anocontrato", ano)
                    .put("tipocadastro", simulacao.path("tipoCadastro").asLong()).put("cadastrogeral", simulacao.path("cadastroGeral").asLong())
                    .put("requerente", simulacao.path("requerente").asLong()).put("numeroparcela", parcelas)
                    .put("valorentrada", valorEntrada).put("valordemaisparcelas", demais).put("dataentrada", entrada.toString())
                    .put("dataparcelamento", data.toString()).put("datainclusao", LocalDate.now().toString())
                    .put("datacorrecao", simulacao.path("dataCorrecao").asText(data.toString()));
            return resposta;
        }
    }

    /** The next value of the sequence, made (after the column's highest value) when the database has none yet. */
    private static long next(Connection connection, String sequence, String table, String column) throws SQLException {
        ResultSet existe = connection.createStatement().executeQuery("select to_regclass('" + sequence + "') is not null");
        existe.next();
        if (!existe.getBoolean(1)) {
            ResultSet maior = connection.createStatement().executeQuery("select coalesce(max(" + column + "), 0) + 1 from " + table);
            maior.next();
            connection.createStatement().execute("create sequence if not exists " + sequence + " start with " + maior.getLong(1));
        }
        ResultSet valor = connection.createStatement().executeQuery("select nextval('" + sequence + "')");
        valor.next();
        return valor.getLong(1);
    }

    private static void insert(Connection connection, String table, Map<String, Object> row) throws SQLException {
        execute(connection, "insert into " + table + " (" + String.join(", ", row.keySet()) + ") values ("
                + String.join(", ", java.util.Collections.nCopies(row.size(), "?")) + ")", row.values().toArray());
    }

    private static void execute(Connection connection, String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            statement.executeUpdate();
        }
    }

    /**
     * The people's register: the person of the CPF/CNPJ gets the name sent (a new one is numbered from the program's
     * sequence of people, s05pessoa, else after the highest code); answers the person's code.
     */
    private static synchronized long incluirPessoa(JsonNode pessoa) throws SQLException {
        String cnpjCpf = pessoa.path("cnpjCpf").asText();
        if (cnpjCpf.isBlank()) {
            throw new IllegalArgumentException("CNPJ/CPF não informado");
        }
        try (Connection connection = connection()) {
            PreparedStatement update = connection.prepareStatement("update pessoa set nome = ?, dataalteracao = ?"
                    + " where cnpj_cpf = ? returning pessoa");
            update.setString(1, pessoa.path("nome").asText(null));
            update.setObject(2, LocalDate.now());
            update.setString(3, cnpjCpf);
            ResultSet existente = update.executeQuery();
            if (existente.next()) {
                return existente.getLong(1);
            }
            ResultSet sequencia = connection.createStatement().executeQuery("select to_regclass('s05pessoa') is not null");
            sequencia.next();
            ResultSet codigo = connection.createStatement().executeQuery(sequencia.getBoolean(1)
                    ? "select nextval('s05pessoa')" : "select coalesce(max(pessoa), 0) + 1 from pessoa");
            codigo.next();
            PreparedStatement insert = connection.prepareStatement("insert into pessoa (pessoa, nome, nomefantasia,"
                    + " cnpj_cpf, tipopessoa, inativo, contribuinte, estrangeiro, datainclusao, dataalteracao)"
                    + " values (?, ?, ?, ?, ?, 'N', 'S', 'N', ?, ?)");
            insert.setLong(1, codigo.getLong(1));
            insert.setString(2, pessoa.path("nome").asText(null));
            insert.setString(3, pessoa.path("nomeFantasia").asText(null));
            insert.setString(4, cnpjCpf);
            insert.setString(5, pessoa.path("tipoPessoa").asText(cnpjCpf.length() > 11 ? "J" : "F"));
            insert.setObject(6, LocalDate.now());
            insert.setObject(7, LocalDate.now());
            insert.executeUpdate();
            return codigo.getLong(1);
        }
    }

    private static List<JsonNode> items(JsonNode transport) {
        List<JsonNode> items = new ArrayList<>();
        transport.path("list").path("items").forEach(items::add);
        return items;
    }

    /**
     * Numbers a new document of this kind from the database's sequence of the entity and year (the one the program
     * numbers its own bloquetos and carnês from), keeping its debts' lines; a carnê is also written to tribcarne, where
     * the program associates it with the debt.
     */
    private synchronized long issue(String kind, List<JsonNode> debitos) throws SQLException {
        if (debitos.isEmpty()) {
            throw new IllegalArgumentException("Nenhum débito informado");
        }
        String sequence = String.format("s05%s_%d_%d", kind, debitos.get(0).path("Entidade").asLong(1), LocalDate.now().getYear());
        long numero;
        try (Connection connection = connection()) {
            connection.createStatement().execute("create sequence if not exists " + sequence);
            ResultSet next = connection.createStatement().executeQuery("select nextval('" + sequence + "')");
            next.next();
            numero = next.getLong(1);
            if ("carne".equals(kind)) {
                JsonNode debito = debitos.get(0);
                try (PreparedStatement carne = connection.prepareStatement("insert into tribcarne (entidade, exercicio, carne,"
                        + " numero, tipocadastro, cadastrogeral, data, usuario) values (?, ?, ?, ?, ?, ?, current_date, 'AISE')")) {
                    carne.setLong(1, debito.path("Entidade").asLong());
                    carne.setLong(2, LocalDate.now().getYear());
                    carne.setLong(3, numero);
                    carne.setLong(4, numero);
                    carne.setLong(5, debito.path("TipoCadastro").asLong());
                    carne.setLong(6, debito.path("CadastroGeral").asLong());
                    carne.executeUpdate();
                }
            }
        }
        List<String> lines = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        for (JsonNode debito : debitos) {
            BigDecimal valor = debito.path("Valor").decimalValue();
            total = total.add(valor);
            lines.add(String.format("Débito %s/%s-%s cadastro %s/%s parcela %s vencimento %s valor %s",
                    debito.path("Exercicio").asText(), debito.path("GuiaRecolhimento").asText(), debito.path("SubDivida").asText(),
                    debito.path("TipoCadastro").asText(), debito.path("CadastroGeral").asText(),
                    debito.has("Parcelas") ? values(debito.path("Parcelas").path("items"), "Parcela") : debito.path("Parcela").asText(),
                    debito.path("Vencimento").asText(), money(valor)));
        }
        lines.add("Total " + money(total));
        issued.put(kind + numero, lines);
        return numero;
    }

    private static String values(JsonNode array, String field) {
        List<String> values = new ArrayList<>();
        array.forEach(item -> values.add(item.path(field).asText()));
        return String.join(",", values);
    }

    // ---------------------------------------------------------------- debts from the database

    /** The open parcels (situation of type Aberto) of the debts that match the condition, one row a parcel. */
    private List<Map<String, Object>> abertos(String condition, Object... args) throws SQLException {
        return query("select d.iddebito, d.entidade, d.exercicio, d.tipocadastro, d.cadastrogeral, d.guiarecolhimento, d.subdivida,"
                + " d.datalancamento, d.idparcelamento, p.parcela, p.datavencimento, p.situacaolegal, s.situacaoparcela,"
                + " s.descricao situacao, dv.descricao descricaoguia, pe.pessoa, pe.nome,"
                + " coalesce(sum(r.valor), 0) valor, coalesce(sum(r.valorjuros), 0) juros, coalesce(sum(r.valormulta), 0) multa,"
                + " coalesce(sum(r.valorcorrecao), 0) correcao, coalesce(sum(r.valordesconto), 0) desconto"
                + " from tribdebito d"
                + " join tribdebitoparcela p on p.entidade = d.entidade and p.exercicio = d.exercicio and p.tipocadastro = d.tipocadastro"
                + "  and p.cadastrogeral = d.cadastrogeral and p.guiarecolhimento = d.guiarecolhimento and p.subdivida = d.subdivida"
                + " join tribsituacaoparcela s on s.situacaoparcela = p.situacaodebito"
                + " left join tribguiarecolhimento dv on dv.entidade = d.entidade and dv.exercicio = d.exercicio and dv.guiarecolhimento = d.guiarecolhimento"
                + " left join tribcadastrogeral cg on cg.tipocadastro = d.tipocadastro and cg.cadastrogeral = d.cadastrogeral"
                + " left join pessoa pe on pe.pessoa = cg.pessoa"
                + " left join tribdebitoparcelareceita r on r.entidade = p.entidade and r.exercicio = p.exercicio"
                + "  and r.tipocadastro = p.tipocadastro and r.cadastrogeral = p.cadastrogeral and r.guiarecolhimento = p.guiarecolhimento"
                + "  and r.subdivida = p.subdivida and r.parcela = p.parcela"
                + " where s.tiposituacaoparcela = 1 and " + condition
                + " group by d.iddebito, d.entidade, d.exercicio, d.tipocadastro, d.cadastrogeral, d.guiarecolhimento, d.subdivida,"
                + " d.datalancamento, d.idparcelamento, p.parcela, p.datavencimento, p.situacaolegal, s.situacaoparcela, s.descricao,"
                + " dv.descricao, pe.pessoa, pe.nome"
                + " order by d.exercicio, d.guiarecolhimento, d.subdivida, p.parcela", args);
    }

    private static ObjectNode debito(Map<String, Object> row, String className) {
        ObjectNode item = JSON.createObjectNode();
        item.put("ClassName", className);
        item.put("CadastroGeral", number(row, "cadastrogeral"));
        item.put("DescricaoGuia", (String) row.get("descricaoguia"));
        item.put("Entidade", number(row, "entidade"));
        item.put("Exercicio", number(row, "exercicio"));
        item.put("GuiaRecolhimento", number(row, "guiarecolhimento"));
        item.put("Nome", (String) row.get("nome"));
        item.put("Pessoa", number(row, "pessoa"));
        item.put("SubDivida", number(row, "subdivida"));
        item.put("TipoCadastro", number(row, "tipocadastro"));
        return item;
    }

    private static ObjectNode transport(List<Map<String, Object>> rows) {
        ObjectNode transport = JSON.createObjectNode();
        ArrayNode items = transport.putObject("list").putArray("items");
        for (Map<String, Object> row : rows) {
            ObjectNode item = debito(row, "TDebitosEmAbertosVO");
            BigDecimal principal = (BigDecimal) row.get("valor");
            BigDecimal juros = (BigDecimal) row.get("juros");
            BigDecimal multa = (BigDecimal) row.get("multa");
            BigDecimal correcao = (BigDecimal) row.get("correcao");
            BigDecimal desconto = (BigDecimal) row.get("desconto");
            LocalDate vencimento = date(row, "datavencimento");
            item.put("Valor", principal.add(juros).add(multa).add(correcao).subtract(desconto));
            item.put("DescricaoSituacao", (String) row.get("situacao"));
            item.put("Parcela", number(row, "parcela"));
            item.put("Situacao", String.valueOf(row.get("situacaoparcela")));
            item.put("Vencimento", vencimento == null ? null : vencimento.format(DMY));
            item.put("IDParcelamento", number(row, "idparcelamento"));
            item.put("IDDebito", number(row, "iddebito"));
            LocalDate lancamento = date(row, "datalancamento");
            item.put("DataLancamento", lancamento == null ? null : lancamento.format(DMY));
            item.put("ValorPrincipal", principal);
            item.put("ValorJuros", juros);
            item.put("ValorMulta", multa);
            item.put("ValorCorrecao", correcao);
            item.put("ValorDesconto", desconto);
            item.put("SituacaoLegal", number(row, "situacaolegal"));
            items.add(item);
        }
        transport.put("dataReferencia", LocalDate.now().format(DMY));
        return transport;
    }

    /** The open debts of a register for a carnê: one item a debt, with its open parcels. */
    private static ObjectNode carneTransport(List<Map<String, Object>> rows) {
        ObjectNode transport = JSON.createObjectNode();
        ArrayNode items = transport.putObject("list").putArray("items");
        Map<Object, ObjectNode> porDebito = new LinkedHashMap<>();
        for (Map<String, Object> row : rows) {
            ObjectNode item = porDebito.computeIfAbsent(row.get("iddebito"), id -> {
                ObjectNode debito = debito(row, "TDebitosEmAbertosCarneVO");
                debito.put("Valor", BigDecimal.ZERO);
                debito.putObject("Parcelas").putArray("items");
                items.add(debito);
                return debito;
            });
            item.put("Valor", item.path("Valor").decimalValue().add((BigDecimal) row.get("valor")));
            ((ArrayNode) item.path("Parcelas").path("items")).addObject()
                    .put("ClassName", "TDebitosEmAbertosCarneParcelasVO").put("Parcela", number(row, "parcela"));
        }
        return transport;
    }

    /** Every parcel of the register (any situation), optionally of one exercise and dívida, with what was paid. */
    private List<Map<String, Object>> extrato(JsonNode params) throws SQLException {
        JsonNode tipo = params.path("tipoCadastro");
        long tipoCadastro = tipo.isNumber() ? tipo.asLong() : tipo.path("value").asLong(tipo.asLong());
        List<Object> args = new ArrayList<>(List.of(tipoCadastro, params.path("cadastroGeral").asLong()));
        String filtro = "";
        if (params.hasNonNull("exercicio")) {
            filtro += " and d.exercicio = ?";
            args.add(params.path("exercicio").asLong());
        }
        if (params.hasNonNull("guiaRecolhimento")) {
            filtro += " and d.guiarecolhimento = ?";
            args.add(params.path("guiaRecolhimento").asLong());
        }
        List<Map<String, Object>> extrato = new ArrayList<>();
        for (Map<String, Object> row : query("select d.iddebito, d.entidade, d.exercicio, d.tipocadastro, d.cadastrogeral,"
                + " d.guiarecolhimento, d.subdivida, p.parcela, dv.descricao guiarecolhimento_descr, pe.pessoa, pe.nome, s.sigla,"
                + " s.descricao situacaodebito_descr, d.datalancamento, p.datavencimento, coalesce(sum(r.valor), 0) valorprincipal,"
                + " coalesce(sum(r.valormulta), 0) valormulta, coalesce(sum(r.valorjuros), 0) valorjuros,"
                + " coalesce(sum(r.valorcorrecao), 0) valorcorrecao"
                + " from tribdebito d"
                + " join tribdebitoparcela p on p.entidade = d.entidade and p.exercicio = d.exercicio and p.tipocadastro = d.tipocadastro"
                + "  and p.cadastrogeral = d.cadastrogeral and p.guiarecolhimento = d.guiarecolhimento and p.subdivida = d.subdivida"
                + " join tribsituacaoparcela s on s.situacaoparcela = p.situacaodebito"
                + " left join tribguiarecolhimento dv on dv.entidade = d.entidade and dv.exercicio = d.exercicio and dv.guiarecolhimento = d.guiarecolhimento"
                + " left join tribcadastrogeral cg on cg.tipocadastro = d.tipocadastro and cg.cadastrogeral = d.cadastrogeral"
                + " left join pessoa pe on pe.pessoa = cg.pessoa"
                + " left join tribdebitoparcelareceita r on r.entidade = p.entidade and r.exercicio = p.exercicio"
                + "  and r.tipocadastro = p.tipocadastro and r.cadastrogeral = p.cadastrogeral and r.guiarecolhimento = p.guiarecolhimento"
                + "  and r.subdivida = p.subdivida and r.parcela = p.parcela"
                + " where d.tipocadastro = ? and d.cadastrogeral = ?" + filtro
                + " group by d.iddebito, d.entidade, d.exercicio, d.tipocadastro, d.cadastrogeral, d.guiarecolhimento, d.subdivida,"
                + " p.parcela, dv.descricao, pe.pessoa, pe.nome, s.sigla, s.descricao, d.datalancamento, p.datavencimento"
                + " order by d.exercicio, d.guiarecolhimento, d.subdivida, p.parcela", args.toArray())) {
            Map<String, Object> item = new LinkedHashMap<>(row);
            item.put("valor", ((BigDecimal) row.get("valorprincipal")).add((BigDecimal) row.get("valormulta"))
                    .add((BigDecimal) row.get("valorjuros")).add((BigDecimal) row.get("valorcorrecao")));
            item.replaceAll((key, value) -> value instanceof java.sql.Date ? ((java.sql.Date) value).toLocalDate().toString() : value);
            extrato.add(item);
        }
        return extrato;
    }

    // ---------------------------------------------------------------- PDFs

    private void pdf(HttpExchange exchange) throws Exception {
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        query.values().removeIf(String::isEmpty);
        if (!tokens.contains(query.get("uid"))) {
            send(exchange, 401, "text/plain", "Chave de usuário inválida".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String route = exchange.getRequestURI().getPath().substring(1);
        String title;
        List<String> lines = new ArrayList<>();
        switch (route) {
            case "imprimirbloqueto", "imprimircarne" -> {
                String kind = route.substring("imprimir".length());
                title = ("bloqueto".equals(kind) ? "Bloqueto " : "Carnê ") + query.get("value");
                for (String numero : query.get("value").split(",")) {
                    List<String> debitos = issued.get(kind + numero);
                    if (debitos == null) {
                        debitos = "bloqueto".equals(kind) ? bloquetoDoBanco(numero, query.get("exercicio")) : carneDoBanco(numero, query.get("exercicio"));
                    }
                    if (debitos.isEmpty()) {
                        send(exchange, 404, "text/plain", (title + " não encontrado").getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    lines.addAll(debitos);
                }
            }
            case "imprimirbloquetoitbi" -> {
                title = "Boleto do ITBI " + query.get("idsequencia");
                lines.addAll(AiseBloquetos.doItbi(Long.parseLong(query.get("bloqueto")), Long.parseLong(query.get("idsequencia"))));
            }
            case "imprimirdebitos" -> {
                title = "Extrato de débitos em aberto do cadastro " + query.get("tipocadastro") + "/" + query.get("cadastrogeral");
                BigDecimal total = BigDecimal.ZERO;
                for (Map<String, Object> row : abertos("d.tipocadastro = ? and d.cadastrogeral = ?",
                        Long.valueOf(query.get("tipocadastro")), Long.valueOf(query.get("cadastrogeral")))) {
                    total = total.add((BigDecimal) row.get("valor"));
                    lines.add(String.format("%s %s/%s-%s parcela %s vencimento %s valor %s", row.get("descricaoguia"), row.get("exercicio"),
                            row.get("guiarecolhimento"), row.get("subdivida"), row.get("parcela"), date(row, "datavencimento").format(BR),
                            money((BigDecimal) row.get("valor"))));
                }
                lines.add("Total " + money(total));
            }
            case "imprimirsituacaocadastral" -> {
                boolean porCadastro = !"0".equals(query.get("cadastrogeral"));
                String condition = porCadastro ? "d.tipocadastro = ? and d.cadastrogeral = ?" : "pe.cnpj_cpf = ?";
                Object[] args = porCadastro ? new Object[] {Long.valueOf(query.get("tipocadastro")), Long.valueOf(query.get("cadastrogeral"))}
                        : new Object[] {query.get("cnpjcpf")};
                List<Map<String, Object>> abertos = abertos(condition + " and p.datavencimento < current_date", args);
                title = "Situação cadastral de " + (porCadastro ? query.get("tipocadastro") + "/" + query.get("cadastrogeral") : query.get("cnpjcpf"));
                lines.add(abertos.isEmpty() ? "Situação: regular, sem débitos vencidos" : "Situação: irregular, " + abertos.size() + " parcela(s) vencida(s) em aberto");
            }
            default -> {
                title = "Documento " + query.get("value") + "/" + query.get("valueexercicio") + " tipo " + query.get("valuetipo");
                for (Map<String, Object> row : query("select * from tribdocumento where documento = ? and tipodocumento = ?"
                        + " and exercicio = ?", Long.valueOf(query.get("value")), Long.valueOf(query.get("valuetipo")),
                        Long.valueOf(query.get("valueexercicio")))) {
                    lines.add("Cadastro " + row.get("tipocadastro") + "/" + row.get("cadastrogeral") + " emitido em "
                            + date(row, "dataemissao").format(BR) + " código de validação " + row.get("codigovalidacao"));
                }
                if (lines.isEmpty()) {
                    send(exchange, 404, "text/plain", (title + " não encontrado").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
        }
        send(exchange, 200, "application/pdf", pdf(title, lines));
    }

    private List<String> bloquetoDoBanco(String numero, String exercicio) throws SQLException {
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> row : query("select * from tribbloqueto where bloqueto = ?"
                + (exercicio == null ? "" : " and exerciciobloqueto = ?"), exercicio == null ? new Object[] {Long.valueOf(numero)}
                        : new Object[] {Long.valueOf(numero), Long.valueOf(exercicio)})) {
            BigDecimal valor = BigDecimal.ZERO;
            for (String parte : List.of("valorprincipal", "valorjuros", "valormulta", "valorcorrecao", "valorhonorario")) {
                valor = valor.add(row.get(parte) == null ? BigDecimal.ZERO : (BigDecimal) row.get(parte));
            }
            valor = valor.subtract(row.get("valordesconto") == null ? BigDecimal.ZERO : (BigDecimal) row.get("valordesconto"));
            lines.add("Cadastro " + row.get("tipocadastro") + "/" + row.get("cadastrogeral") + " vencimento "
                    + date(row, "datavencimento").format(BR) + " valor " + money(valor));
            lines.add("Código de barras " + row.get("codigobarras"));
        }
        return lines;
    }

    private List<String> carneDoBanco(String numero, String exercicio) throws SQLException {
        List<String> lines = new ArrayList<>();
        for (Map<String, Object> row : query("select * from tribcarne where carne = ?" + (exercicio == null ? "" : " and exercicio = ?"),
                exercicio == null ? new Object[] {Long.valueOf(numero)} : new Object[] {Long.valueOf(numero), Long.valueOf(exercicio)})) {
            lines.add("Carnê " + row.get("carne") + "/" + row.get("exercicio") + " cadastro " + row.get("tipocadastro") + "/" + row.get("cadastrogeral"));
        }
        return lines;
    }

    private static byte[] pdf(String title, List<String> lines) throws IOException {
        try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream text = new PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(PDType1Font.HELVETICA_BOLD, 12);
                text.newLineAtOffset(40, 750);
                text.showText(title);
                text.setFont(PDType1Font.HELVETICA, 9);
                for (String line : lines) {
                    text.newLineAtOffset(0, -14);
                    text.showText(line);
                }
                text.endText();
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    // ---------------------------------------------------------------- database

    private static Connection connection() throws SQLException {
        String url = System.getProperty("aise.db.url");
        for (String env : List.of("AISE_DB_URL", "SPRING_DATASOURCE_URL", "TRIBUTOS_DB_URL")) {
            url = url != null ? url : System.getenv(env);
        }
        String user = System.getenv().getOrDefault("TRIBUTOS_DB_USER", "postgres");
        return DriverManager.getConnection(url != null ? url : "jdbc:postgresql://localhost:5432/tributos", user,
                System.getenv().getOrDefault("TRIBUTOS_DB_PASSWORD", ""));
    }

    private static List<Map<String, Object>> query(String sql, Object... args) throws SQLException {
        try (Connection connection = connection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int column = 1; column <= result.getMetaData().getColumnCount(); column++) {
                        row.put(result.getMetaData().getColumnLabel(column), result.getObject(column));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static Long number(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value == null ? null : ((Number) value).longValue();
    }

    private static LocalDate date(Map<String, Object> row, String column) {
        Object value = row.get(column);
        return value == null ? null : value instanceof java.sql.Date ? ((java.sql.Date) value).toLocalDate() : (LocalDate) value;
    }
}
