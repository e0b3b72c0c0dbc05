package br.com.ralronex.stubs.protesto;

import br.com.ralronex.stubs.StandIn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in of the CRA protest web service (the Axis client service/integracaoprotestocra/servercra: SOAP 1.1,
 * rpc/encoded, string parameters and answers). Remessa(user_arq, user_dados) takes a remittance XML (remessa, one
 * comarca per municipality with its header hd, titles tr and trailer tl) and answers the report the program reads
 * (relatorio: per comarca the number of titles taken, code 0000); a file without name, or sent before, is refused
 * as a whole (codigo and ocorrencia, no comarca), a comarca without titles with code 0001. Consulta(nosso_numero,
 * numero_titulo) answers the situation of a title of a received remittance (awaiting its protocol, or with the notary
 * once its confirmation was handed out) or that it is not known; Confirmacao(user_arq) and
 * Retorno(user_arq) answer the confirmation and the return file of a received remittance (see confirmacaoOuRetorno).
 * Its address is the general parameter URLWEBSERVICEPROTESTO (a database row): the setting below only tells the tests
 * where it answers.
 */
public class CraStandIn extends StandIn {

    public static final String URL_SETTING = "stubs.protesto.cra.url";

    private static final DateTimeFormatter DATA_HORA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

    /** Received remittances: file name to its XML. */
    private final Map<String, Document> remessas = new ConcurrentHashMap<>();

    /** Names of the remittances whose confirmation file was handed out (their titles are then with the notary). */
    private final Set<String> confirmadas = ConcurrentHashMap.newKeySet();

    @Override
    public String name() {
        return "cra";
    }

    @Override
    public int defaultPort() {
        return 8191;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of(URL_SETTING, url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/", this::soap);
    }

    private void soap(HttpExchange exchange) throws IOException {
        try {
            Element operacao = primeiroFilho(corpo(xml(exchange.getRequestBody().readAllBytes())));
            String nome = operacao.getLocalName();
            String resposta = switch (nome) {
                case "Remessa" -> remessa(texto(operacao, "user_arq"), texto(operacao, "user_dados"));
                case "Consulta" -> consulta(texto(operacao, "nosso_numero"), texto(operacao, "numero_titulo"));
                case "Confirmacao" -> confirmacaoOuRetorno("confirmacao", texto(operacao, "user_arq"));
                case "Retorno" -> confirmacaoOuRetorno("retorno", texto(operacao, "user_arq"));
                default -> null;
            };
            if (resposta == null) {
                falha(exchange, "Operação não atendida: " + nome);
                return;
            }
            String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                    + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                    + "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><SOAP-ENV:Body>"
                    + "<ns1:" + nome + "Response xmlns:ns1=\"" + operacao.getNamespaceURI() + "\">"
                    + "<return xsi:type=\"xsd:string\">" + escapar(resposta) + "</return>"
                    + "</ns1:" + nome + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
            send(exchange, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            falha(exchange, String.valueOf(e.getMessage()));
        }
    }

    private String remessa(String nomeArquivo, String dados) throws Exception {
        Document remessa = xml(dados.getBytes(StandardCharsets.ISO_8859_1));
        String nome = texto(remessa.getDocumentElement(), "nome_arquivo");
        if (nome.isBlank() || !nome.equals(nomeArquivo)) {
            return relatorio(nomeArquivo, "<codigo>0002</codigo><ocorrencia>Nome do arquivo ausente ou divergente"
                    + "</ocorrencia>");
        }
        if (remessas.putIfAbsent(nome, remessa) != null) {
            return relatorio(nome, "<codigo>0003</codigo><ocorrencia>Arquivo já enviado</ocorrencia>");
        }
        StringBuilder comarcas = new StringBuilder();
        NodeList lista = remessa.getElementsByTagName("comarca");
        String agora = LocalDateTime.now().format(DATA_HORA);
        for (int i = 0; i < lista.getLength(); i++) {
            Element comarca = (Element) lista.item(i);
            int titulos = comarca.getElementsByTagName("tr").getLength();
            comarcas.append("<comarca CodMun=\"").append(comarca.getAttribute("CodMun")).append("\"><datahora>")
                    .append(agora).append("</datahora><dataoperacao>").append(agora, 0, 10).append("</dataoperacao>")
                    .append("<registro>").append(nome).append("</registro>")
                    .append(titulos > 0 ? "<codigo>0000</codigo><ocorrencia>Arquivo recebido com sucesso</ocorrencia>"
                            : "<codigo>0001</codigo><ocorrencia>Comarca sem títulos</ocorrencia>")
                    .append("<total_registros>").append(titulos).append("</total_registros></comarca>");
        }
        return relatorio(nome, comarcas.toString());
    }

    private String consulta(String nossoNumero, String numeroTitulo) {
        for (Document remessa : remessas.values()) {
            NodeList titulos = remessa.getElementsByTagName("tr");
            for (int i = 0; i < titulos.getLength(); i++) {
                Element titulo = (Element) titulos.item(i);
                for (int a = 0; a < titulo.getAttributes().getLength(); a++) {
                    String valor = titulo.getAttributes().item(a).getNodeValue().trim();
                    if (!valor.isEmpty() && (valor.equals(nossoNumero) || valor.equals(numeroTitulo))) {
                        boolean confirmada = confirmadas.contains(texto(remessa.getDocumentElement(), "nome_arquivo"));
                        return "<consulta><titulo><data_consulta>" + LocalDateTime.now().format(DATA_HORA)
                                + "</data_consulta><nosso_numero>" + escapar(nossoNumero) + "</nosso_numero><numero_titulo>"
                                + escapar(numeroTitulo) + "</numero_titulo><situacao>" + (confirmada
                                ? "Em processo de intimação" : "Aguardando protocolização") + "</situacao></titulo></consulta>";
                    }
                }
            }
        }
        return "<consulta><ocorrencia>Título não encontrado</ocorrencia></consulta>";
    }

    /**
     * The confirmation (C...) or return (R...) file of the remittance of the same name (B...): per comarca its header
     * and trailer, and each title with the notary (t31), a protocol number (t32), the occurrence (t33: none on
     * confirmation, 2 protested on return) and today's date (t34, t37); a file whose remittance was not received is
     * answered as not existing.
     */
    private String confirmacaoOuRetorno(String tipo, String nomeArquivo) {
        Document remessa = nomeArquivo.length() < 2 ? null : remessas.get("B" + nomeArquivo.substring(1));
        if (remessa == null) {
            return relatorio(nomeArquivo, "<codigo>0004</codigo><ocorrencia>Arquivo não existe</ocorrencia>");
        }
        if ("confirmacao".equals(tipo)) {
            confirmadas.add("B" + nomeArquivo.substring(1));
        }
        String hoje = LocalDateTime.now().format(DateTimeFormatter.ofPattern("ddMMyyyy"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + tipo + "><nome_arquivo>")
                .append(escapar(nomeArquivo)).append("</nome_arquivo>");
        NodeList comarcas = remessa.getElementsByTagName("comarca");
        long protocolo = 1;
        for (int c = 0; c < comarcas.getLength(); c++) {
            Element comarca = (Element) comarcas.item(c);
            xml.append("<comarca CodMun=\"").append(escapar(comarca.getAttribute("CodMun"))).append("\">");
            xml.append(copia(comarca, "hd", Map.of()));
            NodeList titulos = comarca.getElementsByTagName("tr");
            for (int t = 0; t < titulos.getLength(); t++) {
                xml.append(copia((Element) titulos.item(t), null, Map.of("t31", "1", "t32", String.valueOf(protocolo++),
                        "t33", "retorno".equals(tipo) ? "2" : "", "t34", hoje, "t37", hoje)));
            }
            xml.append(copia(comarca, "tl", Map.of())).append("</comarca>");
        }
        return xml.append("</").append(tipo).append(">").toString();
    }

    /** The element (or the first child element of this name) with its attributes, these ones put over them. */
    private static String copia(Element elemento, String filho, Map<String, String> valores) {
        Element origem = filho == null ? elemento : (Element) elemento.getElementsByTagName(filho).item(0);
        if (origem == null) {
            return "";
        }
        Map<String, String> atributos = new java.util.TreeMap<>();
        for (int a = 0; a < origem.getAttributes().getLength(); a++) {
            atributos.put(origem.getAttributes().item(a).getNodeName(), origem.getAttributes().item(a).getNodeValue());
        }
        atributos.putAll(valores);
        StringBuilder xml = new StringBuilder("<").append(origem.getTagName());
        atributos.forEach((nome, valor) -> xml.append(' ').append(nome).append("=\"").append(escapar(valor)).append('"'));
        return xml.append("/>").toString();
    }

    private static String relatorio(String nomeArquivo, String conteudo) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><relatorio><nome_arquivo>" + escapar(nomeArquivo)
                + "</nome_arquivo>" + conteudo + "</relatorio>";
    }

    private static void falha(HttpExchange exchange, String mensagem) throws IOException {
        String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope "
                + "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body><SOAP-ENV:Fault>"
                + "<faultcode>SOAP-ENV:Client</faultcode><faultstring>" + escapar(mensagem) + "</faultstring>"
                + "</SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    static Document xml(byte[] conteudo) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(conteudo));
    }

    static Element corpo(Document envelope) {
        return (Element) envelope.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
    }

    static Element primeiroFilho(Element elemento) {
        for (Node filho = elemento.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
            if (filho instanceof Element) {
                return (Element) filho;
            }
        }
        throw new IllegalArgumentException("Corpo SOAP vazio");
    }

    /** The text of the first child element of this local name ("" when there is none). */
    private static String texto(Element pai, String nome) {
        for (Node filho = pai.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
            if (filho instanceof Element && nome.equals(filho.getLocalName() == null ? filho.getNodeName()
                    : filho.getLocalName())) {
                return filho.getTextContent();
            }
        }
        return "";
    }

    private static String escapar(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
