/*
 * Serves SOAP over HTTPS on the loopback address. start builds a fresh self-signed RSA certificate
 * for localhost, writes a PKCS12 trust store holding it to a temporary file, and requires a client
 * certificate on every connection; settings reads that file's path, so it needs start to have run
 * first. A POST body is parsed as a SOAP envelope, the first element inside Body picks the
 * operation, and the text of its xmlEntrada child is parsed again as the document. recepcaoLote
 * and recepcaoDsm first check the document's signature against the TLS client certificate, then
 * record it in recebidos and situacoes under a type:number key that consultarDocumento later
 * reads. Results and business errors come back escaped inside xmlResultado with status 200, while
 * an unknown operation or any exception gives a SOAP fault with status 500.
 */
package br.com.ralronex.stubs.sisobra;

import br.com.ralronex.stubs.StandIn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stand-in of the Receita Federal's SisObraPref web service (SOAP 1.1, namespace
 * http://ws.sisobrapref.receita.fazenda.gov.br/) that {@code SisObraClient} calls: operations recepcaoLote
 * (alvará, habite-se, situation change), recepcaoDSM and consultarDocumento. It answers over HTTPS only to a
 * client that presents a certificate (mutual TLS), with a server certificate it makes at start for localhost;
 * its trust store is written to a file, which the program's JVM names as javax.net.ssl.trustStore. Each document
 * sent must carry an enveloped XML signature that verifies with the certificate in its KeyInfo, and that
 * certificate must be the TLS client's; a habite-se must name an alvará received before. Received documents are
 * kept by their number with their situation (RECEBIDO; a situation change of a received document, e.g. cancelado,
 * replaces it, and one of an unknown document or to the situation it already has is refused) and answered by
 * consultarDocumento. Errors are answered as {@code <erro>} elements.
 */
public class SisObraStandIn extends StandIn {

    static final String NAMESPACE = "http://ws.sisobrapref.receita.fazenda.gov.br/";
    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final char[] SENHA = "sisobra".toCharArray();

    /** Documents received, by type and number (alvara:NNNN, habitese:NNNN). */
    private final Map<String, String> recebidos = new ConcurrentHashMap<>();
    /** Situation of each document received, by the same key. */
    private final Map<String, String> situacoes = new ConcurrentHashMap<>();
    private final AtomicLong protocolos = new AtomicLong(System.currentTimeMillis() % 1_000_000L * 1000);
    private HttpsServer https;
    private Path trustStore;

    @Override
    public String name() {
        return "sisobra";
    }

    @Override
    public int defaultPort() {
        return 8200;
    }

    @Override
    public Map<String, String> settings(String url) {
        // URLSERVICOSISOBRA is a general parameter (module 05) entered in Parâmetros > SisObra; the trust store
        // is a JVM system property of the program
        return Map.of("URLSERVICOSISOBRA", url + "/SisobraPrefService",
                "javax.net.ssl.trustStore", trustStore.toString(),
                "javax.net.ssl.trustStorePassword", new String(SENHA));
    }

    @Override
    public String start(int port) throws IOException {
        try {
            https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters parameters = getSSLContext().getDefaultSSLParameters();
                    parameters.setNeedClientAuth(true);
                    params.setSSLParameters(parameters);
                }
            });
        } catch (GeneralSecurityException e) {
            throw new IOException("certificado do servidor", e);
        }
        routes(https);
        https.start();
        return url();
    }

    @Override
    public String url() {
        return "https://localhost:" + https.getAddress().getPort();
    }

    @Override
    public void stop() {
        if (https != null) {
            https.stop(0);
        }
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/", this::soap);
    }

    private void soap(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String resposta;
        String operacao;
        try {
            X509Certificate cliente = certificadoCliente(exchange);
            Element pedido = primeiroFilho(corpo(parse(exchange.getRequestBody().readAllBytes())));
            operacao = pedido.getLocalName();
            String xmlEntrada = texto(pedido, "xmlEntrada");
            resposta = switch (operacao) {
                case "recepcaoLote" -> recepcaoLote(xmlEntrada, cliente);
                case "recepcaoDSM" -> recepcaoDsm(xmlEntrada, cliente);
                case "consultarDocumento" -> consultarDocumento(xmlEntrada);
                default -> null;
            };
            if (resposta == null) {
                fault(exchange, "Operação desconhecida: " + operacao);
                return;
            }
        } catch (Exception e) {
            fault(exchange, "Requisição inválida: " + e.getMessage());
            return;
        }
        String envelope = "<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body><ns2:" + operacao + "Response xmlns:ns2=\""
                + NAMESPACE + "\"><xmlResultado>" + escape(resposta) + "</xmlResultado></ns2:" + operacao
                + "Response></soap:Body></soap:Envelope>";
        send(exchange, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private String recepcaoLote(String xml, X509Certificate cliente) throws Exception {
        Document documento = parse(xml.getBytes(StandardCharsets.UTF_8));
        String erro = verificarAssinatura(documento, cliente);
        if (erro != null) {
            return erro("retornoLote", "100", erro);
        }
        Element alvara = elemento(documento, "infAlvara");
        Element habitese = elemento(documento, "infHabitese");
        Element situacao = elemento(documento, "infDocumento");
        if (alvara != null) {
            return receber("alvara", texto(alvara, "numeroAlvara"), xml);
        }
        if (habitese != null) {
            String numeroAlvara = texto(habitese, "numeroAlvara");
            if (numeroAlvara == null || !recebidos.containsKey("alvara:" + numeroAlvara)) {
                return erro("retornoLote", "203", "Alvará " + numeroAlvara + " do habite-se não foi recebido.");
            }
            return receber("habitese", texto(habitese, "numeroHabitese"), xml);
        }
        if (situacao != null) {
            String chave = texto(situacao, "tipoDocumento") + ":" + texto(situacao, "numero");
            if (!recebidos.containsKey(chave)) {
                return erro("retornoLote", "204", "Documento " + chave + " não foi recebido.");
            }
            String nova = String.valueOf(texto(situacao, "situacao")).toUpperCase(Locale.ROOT);
            if (nova.equals(situacoes.get(chave))) {
                return erro("retornoLote", "205", "Documento " + chave + " já está na situação " + nova + ".");
            }
            situacoes.put(chave, nova);
            return protocolo("retornoLote", chave);
        }
        return erro("retornoLote", "101", "Nenhum documento (alvará, habite-se ou alteração de situação) no lote.");
    }

    private String receber(String tipo, String numero, String xml) {
        if (numero == null || numero.isBlank()) {
            return erro("retornoLote", "201", "Número do documento (" + tipo + ") não informado.");
        }
        recebidos.put(tipo + ":" + numero, xml);
        situacoes.put(tipo + ":" + numero, "RECEBIDO");
        return protocolo("retornoLote", tipo + ":" + numero);
    }

    private String recepcaoDsm(String xml, X509Certificate cliente) throws Exception {
        Document documento = parse(xml.getBytes(StandardCharsets.UTF_8));
        String erro = verificarAssinatura(documento, cliente);
        if (erro != null) {
            return erro("retornoDsm", "100", erro);
        }
        Element dsm = elemento(documento, "infDsm");
        if (dsm == null || texto(dsm, "ano") == null || texto(dsm, "mes") == null) {
            return erro("retornoDsm", "301", "Declaração sem movimento sem ano ou mês.");
        }
        String chave = "dsm:" + texto(dsm, "ano") + "/" + texto(dsm, "mes");
        recebidos.put(chave, xml);
        situacoes.put(chave, "RECEBIDO");
        return protocolo("retornoDsm", chave);
    }

    private String consultarDocumento(String xml) throws Exception {
        Element documento = elemento(parse(xml.getBytes(StandardCharsets.UTF_8)), "infDocumento");
        String chave = documento == null ? null : texto(documento, "tipoDocumento") + ":" + texto(documento, "numero");
        if (chave == null || !recebidos.containsKey(chave)) {
            return erro("retornoConsulta", "404", "Documento " + chave + " não encontrado na base do SisObra.");
        }
        return "<sisobraPref versao=\"1.03\"><retornoConsulta><documento>" + escape(chave)
                + "</documento><situacao>" + situacoes.get(chave) + "</situacao></retornoConsulta></sisobraPref>";
    }

    private String protocolo(String retorno, String chave) {
        return "<sisobraPref versao=\"1.03\"><" + retorno + "><protocolo>" + protocolos.incrementAndGet()
                + "</protocolo><documento>" + escape(chave) + "</documento><situacao>" + situacoes.get(chave) + "</situacao></" + retorno
                + "></sisobraPref>";
    }

    private static String erro(String retorno, String codigo, String mensagem) {
        return "<sisobraPref versao=\"1.03\"><" + retorno + "><erro><codigo>" + codigo + "</codigo><mensagem>"
                + escape(mensagem) + "</mensagem></erro></" + retorno + "></sisobraPref>";
    }

    /** Null when the document's enveloped signature verifies with the TLS client's certificate, else why not. */
    private static String verificarAssinatura(Document documento, X509Certificate cliente) throws Exception {
        NodeList assinaturas = documento.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
        if (assinaturas.getLength() == 0) {
            return "Documento sem assinatura digital.";
        }
        NodeList certificados = documento.getElementsByTagNameNS(XMLSignature.XMLNS, "X509Certificate");
        if (certificados.getLength() == 0) {
            return "Assinatura sem o certificado do signatário.";
        }
        X509Certificate signatario = (X509Certificate) java.security.cert.CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(java.util.Base64.getMimeDecoder()
                        .decode(certificados.item(0).getTextContent())));
        if (!signatario.equals(cliente)) {
            return "O certificado da assinatura não é o da conexão.";
        }
        // the signed element is referenced by its Id attribute
        NodeList todos = documento.getElementsByTagName("*");
        for (int i = 0; i < todos.getLength(); i++) {
            Element e = (Element) todos.item(i);
            if (e.hasAttribute("Id")) {
                e.setIdAttribute("Id", true);
            }
        }
        PublicKey chave = signatario.getPublicKey();
        DOMValidateContext contexto = new DOMValidateContext(chave, assinaturas.item(0));
        XMLSignature assinatura = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(contexto);
        return assinatura.validate(contexto) ? null : "Assinatura digital inválida.";
    }

    private static X509Certificate certificadoCliente(HttpExchange exchange) throws SSLPeerUnverifiedException {
        return (X509Certificate) ((HttpsExchange) exchange).getSSLSession().getPeerCertificates()[0];
    }

    private SSLContext sslContext() throws GeneralSecurityException, IOException {
        KeyPairGenerator geradorChaves = KeyPairGenerator.getInstance("RSA");
        geradorChaves.initialize(2048);
        KeyPair chaves = geradorChaves.generateKeyPair();
        long agora = System.currentTimeMillis();
        X500Name nome = new X500Name("CN=localhost, O=SisObraPref stand-in");
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(nome, BigInteger.valueOf(agora),
                new Date(agora - 86_400_000L), new Date(agora + 365 * 86_400_000L), nome, chaves.getPublic());
        X509Certificate certificado;
        try {
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(GeneralName.dNSName, "localhost")));
            certificado = new JcaX509CertificateConverter().getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(chaves.getPrivate())));
        } catch (Exception e) {
            throw new GeneralSecurityException(e);
        }
        KeyStore chaveServidor = KeyStore.getInstance("PKCS12");
        chaveServidor.load(null, null);
        chaveServidor.setKeyEntry("servidor", chaves.getPrivate(), SENHA, new X509Certificate[] {certificado});
        KeyStore confianca = KeyStore.getInstance("PKCS12");
        confianca.load(null, null);
        confianca.setCertificateEntry("sisobra", certificado);
        trustStore = Files.createTempFile("sisobra-stand-in-trust", ".p12");
        try (OutputStream out = Files.newOutputStream(trustStore)) {
            confianca.store(out, SENHA);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(chaveServidor, SENHA);
        SSLContext contexto = SSLContext.getInstance("TLS");
        // any client certificate opens the connection; the documents' signatures are checked against it
        contexto.init(kmf.getKeyManagers(), new TrustManager[] {new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        return contexto;
    }

    private static void fault(HttpExchange exchange, String mensagem) throws IOException {
        String envelope = "<soap:Envelope xmlns:soap=\"" + SOAP + "\"><soap:Body><soap:Fault><faultcode>soap:Client"
                + "</faultcode><faultstring>" + escape(mensagem) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
        send(exchange, 500, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element corpo(Document envelope) {
        return (Element) envelope.getElementsByTagNameNS(SOAP, "Body").item(0);
    }

    private static Element primeiroFilho(Element pai) {
        for (Node n = pai.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                return e;
            }
        }
        throw new IllegalArgumentException("corpo SOAP vazio");
    }

    private static Element elemento(Document documento, String nome) {
        NodeList lista = documento.getElementsByTagNameNS("*", nome);
        return lista.getLength() == 0 ? null : (Element) lista.item(0);
    }

    private static String texto(Element pai, String nome) {
        NodeList lista = pai.getElementsByTagNameNS("*", nome);
        return lista.getLength() == 0 ? null : lista.item(0).getTextContent().trim();
    }

    private static String escape(String texto) {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
