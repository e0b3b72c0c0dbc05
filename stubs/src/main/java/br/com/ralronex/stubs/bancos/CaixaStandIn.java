/*
 * Serves one context on the JDK HttpServer. servico parses the body as namespace-aware XML and
 * checks that the SOAPAction header, with its quotes removed, equals HEADER/OPERACAO. It also
 * checks that AUTENTICACAO decodes from Base64 to 32 bytes, then hands INCLUI_BOLETO to incluir
 * and BAIXA_BOLETO to baixar. Both keep state in the concurrent titulos map keyed
 * "beneficiário/nosso número", and putIfAbsent makes a second registration or second cancellation
 * fail. Business outcomes pass through negocio, which puts CONTROLE_NEGOCIAL inside a bus-level
 * COD_RETORNO 00 built by responder, and every reply is sent with HTTP 200.
 */
package br.com.ralronex.stubs.bancos;

import br.com.ralronex.stubs.StandIn;

import static br.com.ralronex.stubs.bancos.Febraban.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in of Caixa's SIBAR "Manutenção de Cobrança Bancária - Boleto Externo" SOAP service that
 * ManutencaoBancariaCEFClient calls (Spring-WS, address: general parameter BOLETO_CEF_URLAPI, a database row; the
 * setting below only tells the tests where it answers) for a convênio of barcode type 11 (Caixa SIGCB registrada)
 * registering online. At /sibar/ManutencaoCobrancaBancaria/Boleto/Externo it takes SERVICO_ENTRADA with SOAPAction
 * and HEADER/OPERACAO INCLUI_BOLETO (registers the TITULO of CODIGO_BENEFICIARIO: nosso número of 17 digits "14..."
 * (SIGCB registrada, emitted by the beneficiary), due date, value, payer; answers its bar code and linha digitável of
 * bank 104, with a Pix QR code when TIPO is HIBRIDO) or BAIXA_BOLETO (cancels a registered title). The HEADER's
 * AUTENTICACAO must be a SHA-256 in Base64. A title registered twice, an unknown or cancelled one, and a nosso número
 * out of the SIGCB layout are refused in CONTROLE_NEGOCIAL (COD_RETORNO 1 and the message); an unknown operation or
 * a bad authentication at the bus level (COD_RETORNO X5).
 */
public class CaixaStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.cef.url";

    public static final String PATH = "/sibar/ManutencaoCobrancaBancaria/Boleto/Externo";

    private static final String NS = "http://obletor.gov.br/sibar/manutencao_cobranca_bancaria/boleto/externo";
    private static final String NS_SIBAR = "http://obletor.gov.br/sibar";

    /** Registered titles by beneficiary and nosso número: their bar code; "baixado" once cancelled. */
    private final Map<String, Map<String, Object>> titulos = new ConcurrentHashMap<>();

    @Override
    public String name() {
        return "cef";
    }

    @Override
    public int defaultPort() {
        return 8261;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext(PATH, this::servico);
    }

    private void servico(HttpExchange exchange) throws IOException {
        Element entrada;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            entrada = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody()
                    .readAllBytes())).getElementsByTagNameNS(NS, "SERVICO_ENTRADA").item(0);
        } catch (Exception e) {
            entrada = null;
        }
        if (entrada == null) {
            responder(exchange, "", "X5", "Mensagem sem SERVICO_ENTRADA", null, null);
            return;
        }
        String operacao = texto(entrada, "OPERACAO");
        String soapAction = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
        String autenticacao = texto(entrada, "AUTENTICACAO");
        if (!operacao.equals(soapAction) || !sha256(autenticacao)) {
            responder(exchange, operacao, "X5", "Operação (" + soapAction + "/" + operacao + ") ou autenticação inválida",
                    null, null);
        } else if ("INCLUI_BOLETO".equals(operacao)) {
            incluir(exchange, entrada);
        } else if ("BAIXA_BOLETO".equals(operacao)) {
            baixar(exchange, entrada);
        } else {
            responder(exchange, operacao, "X5", "Operação não disponível: " + operacao, null, null);
        }
    }

    private void incluir(HttpExchange exchange, Element entrada) throws IOException {
        String beneficiario = texto(entrada, "CODIGO_BENEFICIARIO");
        String nossoNumero = texto(entrada, "NOSSO_NUMERO");
        String valorTexto = texto(entrada, "VALOR");
        String vencimentoTexto = texto(entrada, "DATA_VENCIMENTO");
        if (!nossoNumero.matches("14\\d{15}")) {
            negocio(exchange, "INCLUI_BOLETO", "(0029) NOSSO NUMERO FORA DA FAIXA DA MODALIDADE 14", null);
        } else if (valorTexto.isBlank() || new BigDecimal(valorTexto).signum() <= 0 || vencimentoTexto.isBlank()) {
            negocio(exchange, "INCLUI_BOLETO", "(0031) VALOR OU DATA DE VENCIMENTO INVALIDOS", null);
        } else if (texto(entrada, "CPF").isBlank() && texto(entrada, "CNPJ").isBlank()) {
            negocio(exchange, "INCLUI_BOLETO", "(0040) PAGADOR NAO INFORMADO", null);
        } else {
            BigDecimal valor = new BigDecimal(valorTexto);
            LocalDate vencimento = LocalDate.parse(vencimentoTexto.substring(0, 10));
            String codigo = String.format("%06d", Long.parseLong(beneficiario) % 1_000_000);
            String campoLivre = codigo + mod11(codigo, false) + nossoNumero.substring(2, 5) + nossoNumero.charAt(0)
                    + nossoNumero.substring(5, 8) + nossoNumero.charAt(1) + nossoNumero.substring(8);
            campoLivre += mod11(campoLivre, false);
            String fatorValor = fator(vencimento) + String.format("%010d", valor.movePointRight(2).longValueExact());
            String semDv = "1049" + fatorValor + campoLivre;
            String dv = mod11(semDv, true);
            String codigoBarras = semDv.substring(0, 4) + dv + semDv.substring(4);
            String campo1 = "1049" + campoLivre.substring(0, 5);
            String campo2 = campoLivre.substring(5, 15);
            String campo3 = campoLivre.substring(15);
            String linha = campo1 + mod10(campo1) + campo2 + mod10(campo2) + campo3 + mod10(campo3) + dv + fatorValor;
            if (titulos.putIfAbsent(beneficiario + "/" + nossoNumero, new ConcurrentHashMap<>(Map.of("codigoBarras",
                    codigoBarras))) != null) {
                negocio(exchange, "INCLUI_BOLETO", "(0048) NOSSO NUMERO JA CADASTRADO PARA O BENEFICIARIO", null);
                return;
            }
            String qrCode = "HIBRIDO".equals(texto(entrada, "TIPO")) ? brCode(codigoBarras, valor) : null;
            negocio(exchange, "INCLUI_BOLETO", null, "<INCLUI_BOLETO><CODIGO_BARRAS>" + codigoBarras
                    + "</CODIGO_BARRAS><LINHA_DIGITAVEL>" + linha + "</LINHA_DIGITAVEL>"
                    + (qrCode == null ? "" : "<QRCODE>" + qrCode + "</QRCODE>") + "</INCLUI_BOLETO>");
        }
    }

    private void baixar(HttpExchange exchange, Element entrada) throws IOException {
        Map<String, Object> titulo = titulos.get(texto(entrada, "CODIGO_BENEFICIARIO") + "/" + texto(entrada, "NOSSO_NUMERO"));
        if (titulo == null) {
            negocio(exchange, "BAIXA_BOLETO", "(0060) TITULO NAO CADASTRADO PARA O BENEFICIARIO", null);
        } else if (titulo.putIfAbsent("baixado", LocalDateTime.now()) != null) {
            negocio(exchange, "BAIXA_BOLETO", "(0061) TITULO JA BAIXADO", null);
        } else {
            negocio(exchange, "BAIXA_BOLETO", null, "");
        }
    }

    /** A business answer: accepted (erro null, with these DADOS) or refused in CONTROLE_NEGOCIAL. */
    private void negocio(HttpExchange exchange, String operacao, String erro, String dados) throws IOException {
        String controle = "<CONTROLE_NEGOCIAL><ORIGEM_RETORNO>SIGCB</ORIGEM_RETORNO><COD_RETORNO>" + (erro == null ? "0" : "1")
                + "</COD_RETORNO><MSG_RETORNO>" + (erro == null ? "OPERACAO EFETUADA" : "OPERACAO NAO EFETUADA")
                + "</MSG_RETORNO><MENSAGENS><RETORNO>" + (erro == null ? "(0) OPERACAO EFETUADA" : erro)
                + "</RETORNO></MENSAGENS></CONTROLE_NEGOCIAL>";
        responder(exchange, operacao, "00", "SUCESSO", controle, dados);
    }

    private static void responder(HttpExchange exchange, String operacao, String codigo, String mensagem, String controle,
            String dados) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope xmlns:soapenv="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><manutencaocobrancabancaria:SERVICO_SAIDA"
                + " xmlns:manutencaocobrancabancaria=\"" + NS + "\" xmlns:sibar_base=\"" + NS_SIBAR + "\"><sibar_base:HEADER>"
                + "<VERSAO>1.2</VERSAO><USUARIO_SERVICO>SGCBS02P</USUARIO_SERVICO><OPERACAO>" + operacao
                + "</OPERACAO><SISTEMA_ORIGEM>SIGCB</SISTEMA_ORIGEM><DATA_HORA>"
                + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + "</DATA_HORA></sibar_base:HEADER>"
                + "<COD_RETORNO>" + codigo + "</COD_RETORNO><ORIGEM_RETORNO>MANUTENCAO_COBRANCA_BANCARIA</ORIGEM_RETORNO>"
                + "<MSG_RETORNO>" + mensagem + "</MSG_RETORNO>"
                + (controle == null ? "" : "<DADOS>" + controle + (dados == null ? "" : dados) + "</DADOS>")
                + "</manutencaocobrancabancaria:SERVICO_SAIDA></soapenv:Body></soapenv:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String texto(Element raiz, String nome) {
        NodeList nos = raiz.getElementsByTagNameNS("*", nome);
        Node no = nos.getLength() == 0 ? null : nos.item(0);
        return no == null ? "" : no.getTextContent().trim();
    }

    private static boolean sha256(String base64) {
        try {
            return Base64.getDecoder().decode(base64).length == 32;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** The Pix BR Code (EMV, CRC16) of a hybrid boleto: Caixa's key, the value and the bar code as txid. */
    private static String brCode(String codigoBarras, BigDecimal valor) {
        String conta = emv("00", "BR.GOV.BCB.PIX") + emv("01", "pix.cobranca@caixa.gov.br");
        String payload = emv("00", "01") + emv("01", "12") + emv("26", conta) + emv("52", "0000") + emv("53", "986")
                + emv("54", valor.setScale(2).toPlainString()) + emv("58", "BR") + emv("59", "BENEFICIARIO SIGCB")
                + emv("60", "BRASILIA") + emv("62", emv("05", "CX" + codigoBarras.substring(21))) + "6304";
        return payload + crc16(payload);
    }
}
