/*
 * A GET on the context returns a WSDL built from OPERACOES, with the request's Host header as its
 * address. Any other method is read as a SOAP envelope: the first element child of Body names the
 * operation, and the Chave header gives token and convênio. gerar checks each boleto on its own,
 * gathers refusals as "code|message" strings that erros turns into XML, and stores accepted titles
 * in titulos under an idWeb counted from 700001. baixar needs that idWeb under the same convênio
 * and operacao CANCELAMENTO, and marks it once with putIfAbsent. Answers are HTTP 200, while a
 * missing Chave, an unreadable envelope or another operation gives a SOAP Fault with HTTP 500.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in of Credisis's boleto web service (JAX-WS, RPC/literal, service WSDLCredisisBoleto of http://credisis.com.br)
 * that CredisisBoletoClient calls for a convênio of barcode type 23 (Credisis com registro) registering online. At
 * /credisis/boleto (general parameter BOLETOCREDISISURLAPI, a database row; the setting below only tells the tests
 * where it answers) it gives its WSDL (?wsdl, which the client loads on each call) and takes gerarBoletos (the titles
 * of the body: nosso número of 20 digits "097...", payer's CPF/CNPJ, value, due date; each registered under an idWeb,
 * answered with its bar code and linha digitável of bank 097) and baixarBoleto (cancels the title of an idWeb). The SOAP
 * header Chave must carry a token and the convênio; a title registered twice, one without payer or value, an unknown
 * or already cancelled idWeb are refused in the answer's erros (code and message).
 */
public class CredisisStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.credisis.url";

    public static final String PATH = "/credisis/boleto";

    private static final String NS = "http://credisis.com.br";
    private static final List<String> OPERACOES = List.of("buscarBoleto", "buscarBoletos", "alterarBoleto", "gerarBoleto",
            "gerarBoletos", "baixarBoleto");

    /** Registered titles by idWeb: convênio, nosso número and whether cancelled. */
    private final Map<String, Map<String, Object>> titulos = new ConcurrentHashMap<>();
    private final AtomicLong idsWeb = new AtomicLong(700_000);

    @Override
    public String name() {
        return "credisis";
    }

    @Override
    public int defaultPort() {
        return 8264;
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
        if ("GET".equals(exchange.getRequestMethod())) {
            String endereco = "http://" + exchange.getRequestHeaders().getFirst("Host") + PATH;
            send(exchange, 200, "text/xml; charset=utf-8", wsdl(endereco).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Element corpo;
        Element chave;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody()
                    .readAllBytes())).getDocumentElement();
            corpo = primeiro((Element) envelope.getElementsByTagNameNS("*", "Body").item(0));
            chave = (Element) envelope.getElementsByTagNameNS("*", "Chave").item(0);
        } catch (Exception e) {
            falha(exchange, "Mensagem SOAP inválida: " + e.getMessage());
            return;
        }
        if (chave == null || texto(chave, "token").isBlank() || texto(chave, "convenio").isBlank()) {
            falha(exchange, "Chave (token e convênio) não informada no cabeçalho");
        } else if ("gerarBoletos".equals(corpo.getLocalName())) {
            gerar(exchange, corpo, texto(chave, "convenio"));
        } else if ("baixarBoleto".equals(corpo.getLocalName())) {
            baixar(exchange, corpo, texto(chave, "convenio"));
        } else {
            falha(exchange, "Operação não atendida: " + corpo.getLocalName());
        }
    }

    private void gerar(HttpExchange exchange, Element corpo, String convenio) throws IOException {
        List<String> erros = new ArrayList<>();
        StringBuilder itens = new StringBuilder();
        NodeList boletos = ((Element) corpo.getElementsByTagNameNS("*", "boletos").item(0)).getElementsByTagNameNS("*", "boleto");
        for (int i = 0; i < boletos.getLength(); i++) {
            Element boleto = (Element) boletos.item(i);
            String nossoNumero = texto(boleto, "nossonumero");
            String documento = texto((Element) boleto.getElementsByTagNameNS("*", "pagador").item(0), "cpfCnpj");
            String valorTexto = texto(boleto, "valor");
            if (!nossoNumero.matches("097\\d{17}")) {
                erros.add("E101|Nosso número inválido: " + nossoNumero);
            } else if (documento.replaceAll("\\D", "").isEmpty() || valorTexto.isBlank()
                    || new BigDecimal(valorTexto).signum() <= 0) {
                erros.add("E102|Pagador e valor são obrigatórios (" + nossoNumero + ")");
            } else if (titulos.values().stream().anyMatch(t -> nossoNumero.equals(t.get("nossoNumero")))) {
                erros.add("E103|Título com nosso número " + nossoNumero + " já registrado");
            } else {
                BigDecimal valor = new BigDecimal(valorTexto).setScale(2, java.math.RoundingMode.HALF_UP);
                LocalDate vencimento = LocalDate.parse(texto(boleto, "dataVencimento").substring(0, 10));
                String campoLivre = "1" + nossoNumero.substring(4, 8) + nossoNumero;
                String fatorValor = fator(vencimento) + String.format("%010d", valor.movePointRight(2).longValueExact());
                String semDv = "0979" + fatorValor + campoLivre;
                String dv = mod11(semDv);
                String codigoBarras = semDv.substring(0, 4) + dv + semDv.substring(4);
                String campo1 = "0979" + campoLivre.substring(0, 5);
                String campo2 = campoLivre.substring(5, 15);
                String campo3 = campoLivre.substring(15);
                String linha = campo1 + mod10(campo1) + campo2 + mod10(campo2) + campo3 + mod10(campo3) + dv + fatorValor;
                String idWeb = String.valueOf(idsWeb.incrementAndGet());
                titulos.put(idWeb, new ConcurrentHashMap<>(Map.of("convenio", convenio, "nossoNumero", nossoNumero)));
                itens.append("<item><idWeb>").append(idWeb).append("</idWeb><grupoParcela>").append(idWeb)
                        .append("</grupoParcela><numeroSequencial>").append(i + 1).append("</numeroSequencial><nossonumero>")
                        .append(nossoNumero).append("</nossonumero><linhaDigitavel>").append(linha)
                        .append("</linhaDigitavel><codigoBarras>").append(codigoBarras).append("</codigoBarras><documento>")
                        .append(texto(boleto, "documento")).append("</documento><dataVencimento>").append(vencimento)
                        .append("</dataVencimento><valor>").append(valor.toPlainString()).append("</valor></item>");
            }
        }
        responder(exchange, "gerarBoletos", "boletos", erros(erros) + (itens.length() == 0 ? "" : "<titulos>" + itens
                + "</titulos>"));
    }

    private void baixar(HttpExchange exchange, Element corpo, String convenio) throws IOException {
        String idWeb = texto(corpo, "idWeb");
        Map<String, Object> titulo = titulos.get(idWeb);
        String erro = null;
        if (titulo == null || !convenio.equals(titulo.get("convenio"))) {
            erro = "E201|Título " + idWeb + " não encontrado para o convênio";
        } else if (!"CANCELAMENTO".equals(texto(corpo, "operacao"))) {
            erro = "E202|Operação de baixa não atendida: " + texto(corpo, "operacao");
        } else if (titulo.putIfAbsent("baixa", LocalDate.now()) != null) {
            erro = "E203|Título " + idWeb + " já baixado";
        }
        responder(exchange, "baixarBoleto", "retorno", erro != null ? erros(List.of(erro))
                : "<operacao><operacao>CANCELAMENTO</operacao><valor>" + texto(corpo, "valor") + "</valor><sistema>CREDISIS"
                + "</sistema><status>EFETUADA</status><dataHora>" + java.time.LocalDateTime.now().withNano(0)
                + "</dataHora></operacao>");
    }

    private static String erros(List<String> erros) {
        if (erros.isEmpty()) {
            return "";
        }
        StringBuilder xml = new StringBuilder("<erros>");
        for (String erro : erros) {
            String[] partes = erro.split("\\|", 2);
            xml.append("<item><code>").append(partes[0]).append("</code><message>").append(escape(partes[1]))
                    .append("</message></item>");
        }
        return xml.append("</erros>").toString();
    }

    private static void responder(HttpExchange exchange, String operacao, String parte, String conteudo) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><NS1:" + operacao + "Response xmlns:NS1=\""
                + NS + "\"><" + parte + ">" + conteudo + "</" + parte + "></NS1:" + operacao
                + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void falha(HttpExchange exchange, String mensagem) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope xmlns:SOAP-ENV="
                + "\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:Client"
                + "</faultcode><faultstring>" + escape(mensagem) + "</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body>"
                + "</SOAP-ENV:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** The service's WSDL: its six RPC/literal operations (parts of the types of urn:CredisisBoletoInterface). */
    private static String wsdl(String endereco) {
        StringBuilder mensagens = new StringBuilder();
        StringBuilder operacoes = new StringBuilder();
        StringBuilder ligacoes = new StringBuilder();
        for (String operacao : OPERACOES) {
            String entrada = switch (operacao) {
                case "gerarBoletos" -> "<part name=\"layout\" type=\"xs:string\"/><part name=\"boletos\" type=\"ns1:TitulosRequest\"/>";
                case "baixarBoleto" -> "<part name=\"boleto\" type=\"ns1:BaixarBoletoRequest\"/>";
                default -> "<part name=\"boleto\" type=\"ns1:BoletoRequest\"/>";
            };
            String saida = switch (operacao) {
                case "gerarBoletos" -> "<part name=\"boletos\" type=\"ns1:BoletoResponse\"/>";
                case "baixarBoleto" -> "<part name=\"retorno\" type=\"ns1:BaixarBoletoResponse\"/>";
                default -> "<part name=\"boleto\" type=\"ns1:BoletoResponse\"/>";
            };
            mensagens.append("<message name=\"").append(operacao).append("Request\">").append(entrada).append("</message>")
                    .append("<message name=\"").append(operacao).append("Response\">").append(saida).append("</message>");
            operacoes.append("<operation name=\"").append(operacao).append("\"><input message=\"tns:").append(operacao)
                    .append("Request\"/><output message=\"tns:").append(operacao).append("Response\"/></operation>");
            ligacoes.append("<operation name=\"").append(operacao).append("\"><soap:operation soapAction=\"")
                    .append("urn:CredisisBoletoInterface-CredisisWebService#").append(operacao).append("\" style=\"rpc\"/>")
                    .append("<input><soap:body use=\"literal\" namespace=\"").append(NS).append("\"/></input>")
                    .append("<output><soap:body use=\"literal\" namespace=\"").append(NS).append("\"/></output></operation>");
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><definitions name=\"WSDLCredisisBoleto\" targetNamespace=\"" + NS
                + "\" xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
                + " xmlns:tns=\"" + NS + "\" xmlns:ns1=\"urn:CredisisBoletoInterface\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + mensagens + "<portType name=\"CredisisWebService\">" + operacoes + "</portType>"
                + "<binding name=\"CredisisWebServiceBinding\" type=\"tns:CredisisWebService\"><soap:binding style=\"rpc\""
                + " transport=\"http://schemas.xmlsoap.org/soap/http\"/>" + ligacoes + "</binding>"
                + "<service name=\"WSDLCredisisBoleto\"><port name=\"CredisisWebServicePort\" binding=\"tns:CredisisWebServiceBinding\">"
                + "<soap:address location=\"" + endereco + "\"/></port></service></definitions>";
    }

    private static Element primeiro(Element pai) {
        for (Node filho = pai.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
            if (filho instanceof Element elemento) {
                return elemento;
            }
        }
        throw new IllegalArgumentException("Corpo SOAP sem operação");
    }

    private static String texto(Element raiz, String nome) {
        NodeList nos = raiz == null ? null : raiz.getElementsByTagNameNS("*", nome);
        return nos == null || nos.getLength() == 0 ? "" : nos.item(0).getTextContent().trim();
    }

    private static String escape(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
