/*
 * Parses each POST body as a SOAP envelope and dispatches on the local name of the body's first
 * element. Only Autenticar, EnviarTitulo and ConsultarTitulo produce a response wrapper. Every
 * other operation, and any exception, becomes a Client fault with HTTP 500. Tokens and titles live
 * only in memory for the life of this object, and tokens are never removed once expired. The WSDL
 * types each wrapper child as an optional, unbounded xsd:anyType, so it checks nothing beyond
 * element names.
 */
package br.com.ralronex.stubs.protesto;

import br.com.ralronex.stubs.StandIn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in of the CENPROT-MS protest web service (the JAX-WS client service/cenprotms/client/CenprotMSClient: SOAP 1.1,
 * document/literal wrapped, namespace http://grupobst.com.br/services, service "services", port type
 * ProtestoInterface). GET /services?wsdl serves the WSDL the client is built from (the eleven operations of the
 * port type, their wrapper elements and parts as the client's annotated types name them); POST /services answers
 * Autenticar (user, password and presenter: a token valid for eight hours, or a refusal), EnviarTitulo (each title is
 * kept by its nosso número when the token is valid and it has its number, value, debtors with their document and a
 * PDF of the CDA; one sent before is refused) and ConsultarTitulo (the status of a kept title, checked against its
 * debtor, with its occurrences; an unknown title is answered as such). Other operations are answered with a fault.
 * Its address is the general parameter CENPROTMS_URL_WEBSERVICE (a database row, URL of the WSDL): the setting below
 * only tells the tests where it answers.
 */
public class CenprotMsStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.protesto.cenprotms.url";
    public static final String USUARIO = "prefeitura";
    public static final String SENHA = "cenprot-stand-in";

    private static final String NS = "http://grupobst.com.br/services";
    private static final DateTimeFormatter VALIDADE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** Operations of ProtestoInterface: request wrapper children, then the child of the response wrapper. */
    private static final Map<String, String[]> OPERACOES = new LinkedHashMap<>();

    static {
        OPERACOES.put("EnviarTitulo", new String[] {"token titulo", "titulo"});
        OPERACOES.put("ConsultarApresentante", new String[] {"token apresentante", "resultado"});
        OPERACOES.put("CadastrarCedente", new String[] {"token cedente", "cedente"});
        OPERACOES.put("MovimentoDiario", new String[] {"token movimento", "movimento"});
        OPERACOES.put("ConsultarArquivo", new String[] {"token arquivo", "arquivo"});
        OPERACOES.put("PagarTitulo", new String[] {"token titulo", "titulo"});
        OPERACOES.put("CalcularBaixa", new String[] {"token titulo", "calculo"});
        OPERACOES.put("OperacaoTitulo", new String[] {"token titulo", "titulo"});
        OPERACOES.put("Autenticar", new String[] {"credenciais", "credenciais"});
        OPERACOES.put("ConsultarCedente", new String[] {"token cedente", "resultado"});
        OPERACOES.put("ConsultarTitulo", new String[] {"token completa instrumento anuencia titulo", "titulo"});
    }

    /** Tokens given by Autenticar, with their expiry. */
    private final Map<String, LocalDateTime> tokens = new ConcurrentHashMap<>();
    /** Titles received, by nosso número. */
    private final Map<String, Titulo> titulos = new ConcurrentHashMap<>();

    /** A title kept: its debtor's document, its debt as ConsultarTitulo answers it, its occurrences (date, status, text). */
    private record Titulo(String devedor, String dividaXml, List<String[]> ocorrencias) {
    }

    @Override
    public String name() {
        return "cenprotms";
    }

    @Override
    public int defaultPort() {
        return 8270;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url + "/services?wsdl");
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/services", this::services);
    }

    private void services(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod())) {
            // The WSDL always points at localhost on the port the request arrived on, whatever
            // host the client used.
            String endereco = "http://localhost:" + exchange.getLocalAddress().getPort() + "/services";
            send(exchange, 200, "text/xml; charset=utf-8", wsdl(endereco).getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            Element operacao = CraStandIn.primeiroFilho(CraStandIn.corpo(CraStandIn.xml(
                    exchange.getRequestBody().readAllBytes())));
            String nome = operacao.getLocalName();
            String resposta = switch (nome) {
                case "Autenticar" -> autenticar(filho(operacao, "credenciais"));
                case "EnviarTitulo" -> enviarTitulo(texto(operacao, "token"), filhos(operacao, "titulo"));
                case "ConsultarTitulo" -> consultarTitulo(texto(operacao, "token"), !"N".equals(texto(operacao, "completa")),
                        filhos(operacao, "titulo"));
                default -> null;
            };
            if (resposta == null) {
                falha(exchange, "Operação não atendida: " + nome);
                return;
            }
            String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + "<ns2:" + nome + "Response xmlns:ns2=\"" + NS + "\">" + resposta + "</ns2:" + nome + "Response>"
                    + "</S:Body></S:Envelope>";
            send(exchange, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            falha(exchange, String.valueOf(e.getMessage()));
        }
    }

    private String autenticar(Element credenciais) {
        if (credenciais == null || !USUARIO.equals(texto(credenciais, "usuario")) || !SENHA.equals(texto(credenciais, "senha"))
                || texto(credenciais, "apresentante").isBlank()) {
            return "<credenciais>" + status("401", false, "Usuário, senha ou apresentante inválidos") + "</credenciais>";
        }
        String token = UUID.randomUUID().toString();
        LocalDateTime validade = LocalDateTime.now().plusHours(8).withNano(0);
        tokens.put(token, validade);
        return "<credenciais>" + status("200", true, "Autenticado") + "<token>" + token + "</token><validade>"
                + validade.format(VALIDADE) + "</validade></credenciais>";
    }

    private boolean tokenValido(String token) {
        LocalDateTime validade = tokens.get(token);
        return validade != null && LocalDateTime.now().isBefore(validade);
    }

    private String enviarTitulo(String token, List<Element> pedidos) {
        StringBuilder resposta = new StringBuilder();
        for (Element pedido : pedidos) {
            Element divida = filho(pedido, "divida");
            List<Element> devedores = filhos(pedido, "devedor");
            String devedorXml = devedores.isEmpty() ? "" : serializa(devedores.get(0));
            String dividaXml = divida == null ? "" : serializa(semDocumentos(divida));
            String erro = validaEnvio(token, divida, devedores);
            String nossoNumero = divida == null ? "" : texto(divida, "nossoNumero");
            if (erro == null) {
                StringBuilder consulta = new StringBuilder("<divida>");
                for (String campo : List.of("numero", "nossoNumero", "especie", "vencimento", "emissao")) {
                    consulta.append('<').append(campo).append('>').append(escapar(texto(divida, campo))).append("</")
                            .append(campo).append('>');
                }
                Titulo titulo = new Titulo(texto(devedores.get(0), "documento"), consulta.append("</divida>").toString(),
                        new ArrayList<>());
                titulo.ocorrencias().add(new String[] {LocalDateTime.now().format(DATA_HORA), "ENVIADO",
                        "Título recebido pela central"});
                boolean alteracao = "S".equals(texto(pedido, "alteracao"));
                // A title with alteracao S replaces the one kept under its nosso número. Otherwise
                // a repeat is refused with code 409 and the first title stays.
                if (!alteracao && titulos.putIfAbsent(nossoNumero, titulo) != null) {
                    erro = status("409", false, "Título " + nossoNumero + " já enviado");
                } else if (alteracao) {
                    titulos.put(nossoNumero, titulo);
                }
            }
            resposta.append("<titulo>").append(devedorXml).append(dividaXml)
                    .append(erro != null ? erro : status("ENVIADO", true, "Título recebido")).append("</titulo>");
        }
        return resposta.toString();
    }

    /** The refusal (a resposta element) of a title that cannot be taken, or null. */
    private String validaEnvio(String token, Element divida, List<Element> devedores) {
        if (!tokenValido(token)) {
            return status("401", false, "Token inválido ou expirado");
        }
        if (divida == null || texto(divida, "numero").isBlank() || texto(divida, "nossoNumero").isBlank()) {
            return status("422", false, "Dívida sem número ou nosso número");
        }
        try {
            // A decimal comma is turned into a point, so 10,50 is read as 10.50.
            if (new BigDecimal(texto(divida, "valor").replace(",", ".")).signum() <= 0) {
                return status("422", false, "Valor da dívida deve ser positivo");
            }
        } catch (NumberFormatException e) {
            return status("422", false, "Valor da dívida inválido: " + texto(divida, "valor"));
        }
        if (devedores.isEmpty() || devedores.stream().anyMatch(d -> texto(d, "documento").isBlank()
                || texto(d, "nome").isBlank())) {
            return status("422", false, "Título sem devedor identificado");
        }
        List<Element> documentos = filhos(divida, "documento");
        if (documentos.isEmpty()) {
            return status("422", false, "Título sem o documento da dívida");
        }
        for (Element documento : documentos) {
            byte[] conteudo;
            try {
                conteudo = Base64.getDecoder().decode(texto(documento, "documentoBase64"));
            } catch (IllegalArgumentException e) {
                return status("422", false, "Documento em Base64 inválido");
            }
            // A document counts as a PDF only by its extensao and its first four decoded bytes.
            // The rest of the file is not checked.
            if (!"pdf".equalsIgnoreCase(texto(documento, "extensao")) || conteudo.length < 4
                    || !"%PDF".equals(new String(conteudo, 0, 4, StandardCharsets.ISO_8859_1))) {
                return status("422", false, "Documento da dívida não é um PDF");
            }
        }
        return null;
    }

    private String consultarTitulo(String token, boolean completa, List<Element> pedidos) {
        StringBuilder resposta = new StringBuilder();
        for (Element pedido : pedidos) {
            Element divida = filho(pedido, "divida");
            Element devedor = filho(pedido, "devedor");
            Titulo titulo = divida == null ? null : titulos.get(texto(divida, "nossoNumero"));
            resposta.append("<titulo>");
            if (!tokenValido(token)) {
                resposta.append(status("401", false, "Token inválido ou expirado"));
            } else if (titulo == null || devedor == null || !titulo.devedor().equals(texto(devedor, "documento"))) {
                resposta.append(status("INEXISTENTE", false, "Título não encontrado para este devedor"));
            } else {
                resposta.append("<devedor><documento>").append(escapar(titulo.devedor())).append("</documento></devedor>");
                resposta.append(titulo.dividaXml());
                // Each kept title has exactly one occurrence, ENVIADO, added when it was sent. So
                // the status answered is always that one.
                String[] ultima = titulo.ocorrencias().get(titulo.ocorrencias().size() - 1);
                if (completa) {
                    for (String[] ocorrencia : titulo.ocorrencias()) {
                        resposta.append("<ocorrencia><dataHora>").append(ocorrencia[0]).append("</dataHora><status>")
                                .append(ocorrencia[1]).append("</status><mensagem>").append(escapar(ocorrencia[2]))
                                .append("</mensagem></ocorrencia>");
                    }
                }
                resposta.append(status(ultima[1], true, ultima[2]));
            }
            resposta.append("</titulo>");
        }
        return resposta.toString();
    }

    private static String status(String codigo, boolean ok, String mensagem) {
        return "<resposta><codigo>" + escapar(codigo) + "</codigo><status>" + ok + "</status><mensagem>" + escapar(mensagem)
                + "</mensagem></resposta>";
    }

    /** The divida element without its documents (the CDA's PDF is not echoed back). */
    private static Element semDocumentos(Element divida) {
        Element copia = (Element) divida.cloneNode(true);
        for (Element documento : filhos(copia, "documento")) {
            copia.removeChild(documento);
        }
        return copia;
    }

    /** The element as XML, its children unqualified as the client's types read them. */
    private static String serializa(Element elemento) {
        StringBuilder xml = new StringBuilder("<").append(elemento.getLocalName()).append('>');
        boolean temFilho = false;
        for (Node filho = elemento.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
            if (filho instanceof Element) {
                xml.append(serializa((Element) filho));
                temFilho = true;
            }
        }
        if (!temFilho) {
            xml.append(escapar(elemento.getTextContent()));
        }
        return xml.append("</").append(elemento.getLocalName()).append('>').toString();
    }

    /** The WSDL of ProtestoInterface at this address: wrapper elements, messages, port type, binding and service. */
    private static String wsdl(String endereco) {
        StringBuilder tipos = new StringBuilder();
        StringBuilder mensagens = new StringBuilder();
        StringBuilder portType = new StringBuilder();
        StringBuilder binding = new StringBuilder();
        OPERACOES.forEach((operacao, partes) -> {
            tipos.append(elemento(operacao, partes[0])).append(elemento(operacao + "Response", partes[1]));
            for (String mensagem : List.of(operacao, operacao + "Response")) {
                mensagens.append("<wsdl:message name=\"").append(mensagem).append("\"><wsdl:part name=\"parameters\" element=\"tns:")
                        .append(mensagem).append("\"/></wsdl:message>");
            }
            portType.append("<wsdl:operation name=\"").append(operacao).append("\"><wsdl:input message=\"tns:").append(operacao)
                    .append("\"/><wsdl:output message=\"tns:").append(operacao).append("Response\"/></wsdl:operation>");
            binding.append("<wsdl:operation name=\"").append(operacao).append("\"><soap:operation soapAction=\"").append(NS)
                    .append('/').append(operacao).append("\"/><wsdl:input><soap:body use=\"literal\"/></wsdl:input>")
                    .append("<wsdl:output><soap:body use=\"literal\"/></wsdl:output></wsdl:operation>");
        });
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:tns=\"" + NS + "\" targetNamespace=\"" + NS + "\">"
                + "<wsdl:types><xsd:schema targetNamespace=\"" + NS + "\">" + tipos + "</xsd:schema></wsdl:types>"
                + mensagens + "<wsdl:portType name=\"ProtestoInterface\">" + portType + "</wsdl:portType>"
                + "<wsdl:binding name=\"ProtestoBinding\" type=\"tns:ProtestoInterface\">"
                + "<soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>" + binding
                + "</wsdl:binding><wsdl:service name=\"services\"><wsdl:port name=\"ProtestoPort\" binding=\"tns:ProtestoBinding\">"
                + "<soap:address location=\"" + endereco + "\"/></wsdl:port></wsdl:service></wsdl:definitions>";
    }

    /** A wrapper element with these unqualified children (their content is described by the client's types). */
    private static String elemento(String nome, String filhos) {
        StringBuilder xml = new StringBuilder("<xsd:element name=\"").append(nome).append("\"><xsd:complexType><xsd:sequence>");
        for (String filho : filhos.split(" ")) {
            xml.append("<xsd:element name=\"").append(filho).append("\" form=\"unqualified\" type=\"xsd:anyType\" minOccurs=\"0\"")
                    .append(" maxOccurs=\"unbounded\"/>");
        }
        return xml.append("</xsd:sequence></xsd:complexType></xsd:element>").toString();
    }

    private static void falha(HttpExchange exchange, String mensagem) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><S:Envelope "
                + "xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body><S:Fault>"
                + "<faultcode>S:Client</faultcode><faultstring>" + escapar(mensagem) + "</faultstring>"
                + "</S:Fault></S:Body></S:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    /** The child elements of this local name. */
    private static List<Element> filhos(Element pai, String nome) {
        List<Element> lista = new ArrayList<>();
        for (Node filho = pai.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
            if (filho instanceof Element && nome.equals(filho.getLocalName())) {
                lista.add((Element) filho);
            }
        }
        return lista;
    }

    private static Element filho(Element pai, String nome) {
        List<Element> lista = filhos(pai, nome);
        return lista.isEmpty() ? null : lista.get(0);
    }

    /** The trimmed text of the first child element of this local name ("" when there is none). */
    private static String texto(Element pai, String nome) {
        Element filho = filho(pai, nome);
        return filho == null ? "" : filho.getTextContent().trim();
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
