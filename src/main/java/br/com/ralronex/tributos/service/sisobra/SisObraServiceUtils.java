package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Certificado;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoSegmento;
import br.com.ralronex.tributos.domain.Utilizacao;
import br.com.ralronex.tributos.domain.projeto.TipoConstrucao;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemDTO;
import br.com.ralronex.tributos.dto.sisobra.TesteConexaoSisObraDTO;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaDestinacao;
import br.com.ralronex.tributos.enums.sisobra.AlvaraAreaTipoObra;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;
import br.com.ralronex.tributos.repository.CertificadoRepository;
import br.com.ralronex.tributos.repository.TipoConstrucaoRepository;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.xml.XMLConstants;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Shared SisObraPref helpers of the alvará, habite-se, DSM and situation-change services: the
 * document key, certificate lookup, XML signing, sending through {@link SisObraClient}, reading
 * the returned XML, and the area/destination/work-type values of document-based areas.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class SisObraServiceUtils {

    /** Version written on the sisobraPref root, as in every SisObra XML builder of util/sisobra. */
    private static final String VERSAO_SISOBRA_PREF = "1.03";
    /** Fixed element id, as the alvará, habite-se and situation-change builders use. */
    private static final String ID_DOCUMENTO = "id0000001";
    private static final String ATRIBUTO_ID = "Id";
    private static final String ENVIO_DESATIVADO = "Envio para o SisObra desativado";

    private final SisObraClient sisObraClient;
    private final ParametroGeralService parametroGeralService;
    private final CertificadoRepository certificadoRepository;
    private final TipoConstrucaoRepository tipoConstrucaoRepository;

    //-----------------------------------------------------------------------------------------------------------
    // results shared by the alvará and habite-se send services
    //-----------------------------------------------------------------------------------------------------------

    /** Stored ids in input order, one per document, and how many PROCESSANDO stubs were created. */
    public record DocumentosGarantidos(List<Long> ids, int novos) {
    }

    /** Stored id of every SisObra key of a first send, and how many stubs were saved for it. */
    public record ResultadoPrimeiroEnvio(Map<String, Long> idsPorChave, int novos) {
    }

    /** What one send returned: the service's XML, the resulting situation and any internal error. */
    public record ResultadoEnvioXml(String xmlRetorno, SituacaoEnvioSisobra situacao, String erroInterno) {
    }

    //-----------------------------------------------------------------------------------------------------------
    // keys and conversions
    //-----------------------------------------------------------------------------------------------------------

    /**
     * SisObra number of a document: the exercise followed by the type padded to 4 digits and the
     * number padded to 6, the same layout SisObraAlteraSituacaoService writes as the number of the
     * document whose situation it changes. Example: exercise E, type 3 and document 125 give
     * "E0003000125".
     */
    public static String montarChaveSisObra(Long exercicio, Long tipoDocumento, Long documento) {
        return exercicio + String.format("%04d", tipoDocumento) + String.format("%06d", documento);
    }

    /** UTF-8 bytes of an XML text; null stays null. */
    public static byte[] toBytes(String xml) {
        return xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
    }

    /** Message stored as internal error: the exception's message, or its class name when it has none. */
    public String resolverMensagemErroInterno(Exception e) {
        if (e == null) {
            return null;
        }
        return StringUtils.isNotBlank(e.getMessage()) ? e.getMessage() : e.getClass().getSimpleName();
    }

    //-----------------------------------------------------------------------------------------------------------
    // configuration and certificate
    //-----------------------------------------------------------------------------------------------------------

    /** Throws a validation error when the SisObra service URL parameter is blank. */
    public void validarUrlServicoConfigurada() {
        sisObraClient.getEndpointUrl();
    }

    /** The digital certificate stored for the entity (its id is the entity id). */
    public Certificado getCertificadoByEntidade(Long entidade) {
        if (entidade == null) {
            throw new EloValidationException("A entidade é obrigatória.");
        }
        return certificadoRepository.findById(entidade)
            .orElseThrow(() -> new EloValidationException(
                "Certificado digital não cadastrado para a entidade. Acesse Parâmetros > SisObra para enviar o certificado."));
    }

    private static char[] senha(Certificado certificado) {
        return Optional.ofNullable(certificado.getSenha()).orElse("").toCharArray();
    }

    /**
     * Checks the URL, the certificate and its validity, then opens a connection to the service
     * with the same TLS set-up as the sends (client certificate unless mTLS is switched off). Any
     * HTTP answer counts as a working connection.
     */
    public TesteConexaoSisObraDTO testarConexao(Long entidade) {
        try {
            String url = sisObraClient.getEndpointUrl();
            Certificado certificado = getCertificadoByEntidade(entidade);
            certificado.validarVigencia();

            var conexao = (HttpURLConnection) new URL(url).openConnection();
            if (conexao instanceof HttpsURLConnection https) {
                https.setSSLSocketFactory(buildSslContext(certificado).getSocketFactory());
            }
            conexao.setConnectTimeout(15000);
            conexao.setReadTimeout(15000);
            int status;
            try {
                status = conexao.getResponseCode();
            } finally {
                conexao.disconnect();
            }
            return TesteConexaoSisObraDTO.sucesso(String.format("Conexão com o SisObra estabelecida (HTTP %d).", status));
        } catch (Exception e) {
            log.warn("Falha no teste de conexão com o SisObra", e);
            return TesteConexaoSisObraDTO.falha("Falha na conexão com o SisObra: " + resolverMensagemErroInterno(e));
        }
    }

    private SSLContext buildSslContext(Certificado certificado) throws Exception {
        Boolean mtlsAtivo = parametroGeralService.getParamValueAsBoolean(
            ParametroGeralEnum.MTLS_SISOBRA_ATIVO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        SSLContext sc = SSLContext.getInstance("TLS");
        // As in SisObraClient: a parameter left unset means mTLS on.
        if (!Boolean.FALSE.equals(mtlsAtivo)) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(certificado.getKeyStore(), senha(certificado));
            sc.init(kmf.getKeyManagers(), new TrustManager[]{sisObraClient.buildServerTrustManager()}, new SecureRandom());
        } else {
            sc.init(null, new TrustManager[]{sisObraClient.buildServerTrustManager()}, new SecureRandom());
        }
        return sc;
    }

    //-----------------------------------------------------------------------------------------------------------
    // signing
    //-----------------------------------------------------------------------------------------------------------

    /**
     * Signs the element {@code tagAssinar} (its "Id" attribute is the reference) with an enveloped
     * XML-DSig signature placed as the last child of the element {@code tagPai}, e.g. infAlvara
     * inside Alvara, infDsm inside dsm. RSA-SHA256 over SHA-256 digests with inclusive C14N; the
     * signing certificate goes in KeyInfo. Returns the signed XML without XML declaration, like
     * the builders' output.
     */
    public String getXmlAssinado(String xml, String tagAssinar, String tagPai, Certificado certificado) {
        try {
            KeyStore keyStore = certificado.getKeyStore();
            if (keyStore == null || certificado.getAlias() == null) {
                throw new EloValidationException("Certificado digital não encontrado ou inválido.");
            }
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(certificado.getAlias(), senha(certificado));
            X509Certificate x509 = certificado.getX509Certificate();

            Document document = parse(xml);
            Element assinar = primeiroElemento(document, tagAssinar);
            Element pai = primeiroElemento(document, tagPai);
            if (assinar == null || pai == null) {
                throw new EloValidationException(String.format("Elemento %s/%s não encontrado no XML a assinar.", tagPai, tagAssinar));
            }
            String id = assinar.getAttribute(ATRIBUTO_ID);
            assinar.setIdAttribute(ATRIBUTO_ID, true);

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            List<Transform> transforms = List.of(
                fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
                fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
            Reference reference = fac.newReference("#" + id, fac.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null);
            SignedInfo signedInfo = fac.newSignedInfo(
                fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
                Collections.singletonList(reference));

            KeyInfoFactory kif = fac.getKeyInfoFactory();
            X509Data x509Data = kif.newX509Data(Collections.singletonList(x509));
            KeyInfo keyInfo = kif.newKeyInfo(Collections.singletonList(x509Data));

            XMLSignature signature = fac.newXMLSignature(signedInfo, keyInfo);
            signature.sign(new DOMSignContext(privateKey, pai));
            return toString(document);
        } catch (EloValidationException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Erro ao assinar o XML do SisObra: " + resolverMensagemErroInterno(e), e);
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // sending
    //-----------------------------------------------------------------------------------------------------------

    /**
     * Sends a signed alvará or habite-se when sending is switched on (ENVIO_DOCUMENTO_SISOBRA_ATIVO).
     * Switched off, nothing goes out and the result is ERRO with the same internal message that
     * SisObraAlteraSituacaoService records in that case.
     */
    public ResultadoEnvioXml enviar(String xmlAssinado, Certificado certificado) {
        Boolean envioAtivo = parametroGeralService.getParamValueAsBoolean(
            ParametroGeralEnum.ENVIO_DOCUMENTO_SISOBRA_ATIVO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        if (!Boolean.TRUE.equals(envioAtivo)) {
            return new ResultadoEnvioXml("", SituacaoEnvioSisobra.ERRO, ENVIO_DESATIVADO);
        }
        String xmlRetorno = enviarLoteXmlReceitaFederal(xmlAssinado, certificado);
        if (isXMLEnviadoComErro(xmlRetorno)) {
            return new ResultadoEnvioXml(xmlRetorno, SituacaoEnvioSisobra.ERRO, null);
        }
        return new ResultadoEnvioXml(xmlRetorno, SituacaoEnvioSisobra.ENVIADO, null);
    }

    /** Sends a signed lote (alvará, habite-se, situation change) and returns the service's XML. */
    public String enviarLoteXmlReceitaFederal(String xmlAssinado, Certificado certificado) {
        var response = sisObraClient.getRecepcaoResponse(xmlAssinado, certificado.getKeyStore(), senha(certificado));
        return response == null ? "" : StringUtils.defaultString(response.getXmlResultado());
    }

    /** Sends a signed DSM and returns the service's XML. */
    public String enviarDsmXmlReceitaFederal(String xmlAssinado, Certificado certificado) {
        var response = sisObraClient.getRecepcaoDsmResponse(xmlAssinado, certificado.getKeyStore(), senha(certificado));
        return response == null ? "" : StringUtils.defaultString(response.getXmlResultado());
    }

    /** Sends a document query and returns the service's XML. */
    public String consultarDocumentoReceita(String xml, Certificado certificado) {
        var response = sisObraClient.getConsultarDocumentoResponse(xml, certificado.getKeyStore(), senha(certificado));
        return response == null ? "" : StringUtils.defaultString(response.getXmlResultado());
    }

    /**
     * Query XML of one document: the sisobraPref root (version 1.03) holding an infDocumento with
     * the same elements the situation change uses for a document (tipoDocumento as the
     * TipoDocumento description "alvara"/"habitese", numero as the SisObra key, ano). The wrapper
     * element is named after the service operation (consultarDocumento), as AlteraSituacao is for
     * the situation change; check it against the service manual.
     */
    public String buildConsultaXml(String tipoDocumento, String numeroSisObra, int ano) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document document = dbf.newDocumentBuilder().newDocument();
            Element root = document.createElement("sisobraPref");
            root.setAttribute("versao", VERSAO_SISOBRA_PREF);
            document.appendChild(root);
            Element consulta = document.createElement("ConsultarDocumento");
            root.appendChild(consulta);
            Element inf = document.createElement("infDocumento");
            inf.setAttribute(ATRIBUTO_ID, ID_DOCUMENTO);
            consulta.appendChild(inf);
            adicionar(document, inf, "tipoDocumento", tipoDocumento);
            adicionar(document, inf, "numero", numeroSisObra);
            adicionar(document, inf, "ano", String.valueOf(ano));
            return toString(document);
        } catch (Exception e) {
            throw new IllegalStateException("Erro ao montar o XML de consulta do SisObra: " + resolverMensagemErroInterno(e), e);
        }
    }

    private static void adicionar(Document document, Element pai, String nome, String valor) {
        Element element = document.createElement(nome);
        element.setTextContent(StringUtils.defaultString(valor));
        pai.appendChild(element);
    }

    //-----------------------------------------------------------------------------------------------------------
    // reading the returned XML
    //
    // The tree holds no sample or schema of the service's answers. An answer counts as an error
    // when it is blank or not XML, or when it holds an element whose name contains "erro" (erro,
    // erros, codigoErro, mensagemErro...) with text in it; the texts of those elements make the
    // message. Check the element names against the service manual.
    //-----------------------------------------------------------------------------------------------------------

    /** True when the answer to a send is blank, not XML, or reports an error. */
    public boolean isXMLEnviadoComErro(String xmlRetorno) {
        Document document = parseOrNull(xmlRetorno);
        return document == null || !mensagensDeErro(document).isEmpty();
    }

    /** The protocol number an answer gives (its protocolo element), or null. */
    public String getNumeroProtocolo(String xmlRetorno) {
        Document document = parseOrNull(xmlRetorno);
        Element protocolo = document == null ? null : primeiroElemento(document, "protocolo");
        return protocolo == null ? null : StringUtils.trimToNull(protocolo.getTextContent());
    }

    /** True when the answer to a query is XML that reports no error. */
    public Boolean isXMLConsultaSucesso(String xmlRetorno) {
        Document document = parseOrNull(xmlRetorno);
        return document != null && mensagensDeErro(document).isEmpty();
    }

    /** True when the answer to a query is XML that reports an error. */
    public Boolean isXMLConsultaErroConhecido(String xmlRetorno) {
        Document document = parseOrNull(xmlRetorno);
        return document != null && !mensagensDeErro(document).isEmpty();
    }

    /**
     * Error message of a stored answer: the error texts joined with "; ". An answer that is not
     * XML is returned as text; an XML answer without error elements gives null.
     */
    public String getMensagemDeErro(byte[] xmlRetorno) {
        if (xmlRetorno == null || xmlRetorno.length == 0) {
            return null;
        }
        String texto = new String(xmlRetorno, StandardCharsets.UTF_8);
        Document document = parseOrNull(texto);
        if (document == null) {
            return StringUtils.trimToNull(texto);
        }
        List<String> mensagens = mensagensDeErro(document);
        return mensagens.isEmpty() ? null : String.join("; ", mensagens);
    }

    private List<String> mensagensDeErro(Document document) {
        List<String> mensagens = new ArrayList<>();
        coletarErros(document.getDocumentElement(), mensagens);
        return mensagens;
    }

    private void coletarErros(Element element, List<String> mensagens) {
        String nome = Optional.ofNullable(element.getLocalName()).orElse(element.getNodeName());
        if (nome.toLowerCase(Locale.ROOT).contains("erro")) {
            List<String> folhas = new ArrayList<>();
            textosFolha(element, folhas);
            if (!folhas.isEmpty()) {
                mensagens.add(String.join(" - ", folhas));
            }
            return;
        }
        NodeList filhos = element.getChildNodes();
        for (int i = 0; i < filhos.getLength(); i++) {
            if (filhos.item(i) instanceof Element filho) {
                coletarErros(filho, mensagens);
            }
        }
    }

    private void textosFolha(Element element, List<String> textos) {
        boolean temFilhoElemento = false;
        NodeList filhos = element.getChildNodes();
        for (int i = 0; i < filhos.getLength(); i++) {
            if (filhos.item(i) instanceof Element filho) {
                temFilhoElemento = true;
                textosFolha(filho, textos);
            }
        }
        if (!temFilhoElemento && StringUtils.isNotBlank(element.getTextContent())) {
            textos.add(element.getTextContent().trim());
        }
    }

    //-----------------------------------------------------------------------------------------------------------
    // areas of document-based alvarás and habite-ses
    //-----------------------------------------------------------------------------------------------------------

    /**
     * Covered area of a document item: the first positive of covered, approved covered and
     * covered still to finish (the order getAreaTotal of the send services uses), else zero.
     */
    public BigDecimal getAreaCoberta(DocumentoCertidaoItemDTO item) {
        return primeiraPositiva(item.getAreaCoberta(), item.getAreaCobertaAprovada(), item.getAreaCobertaAConcluir());
    }

    /** Uncovered area of a document item, chosen like {@link #getAreaCoberta}. */
    public BigDecimal getAreaDescoberta(DocumentoCertidaoItemDTO item) {
        return primeiraPositiva(item.getAreaDescoberta(), item.getAreaDescobertaAprovada(), item.getAreaDescobertaAConcluir());
    }

    private static BigDecimal primeiraPositiva(BigDecimal... valores) {
        return Arrays.stream(valores)
            .filter(Objects::nonNull)
            .filter(v -> v.compareTo(BigDecimal.ZERO) > 0)
            .findFirst()
            .orElse(BigDecimal.ZERO);
    }

    /**
     * SisObra destination (AlvaraAreaDestinacao id) of a segment. The tree keeps no table from
     * segment type or use to destination, so the descriptions of the segment type and of its use
     * are matched against the words of the destination codes (residencial, unifamiliar,
     * multifamiliar, comercial, salas, lojas, edificio, garagens, galpao, industrial, casa,
     * popular, conjunto, habitacional), compared by their first letters without accents. The
     * destination matching most words wins, the first declared on a tie; none matching is a
     * validation error.
     */
    public Long getDestinacao(TipoSegmento tipoSegmento, Utilizacao utilizacao) {
        String texto = normalizar(Stream.of(
                tipoSegmento != null ? tipoSegmento.getDescricao() : null,
                utilizacao != null ? utilizacao.getDescricao() : null)
            .filter(Objects::nonNull)
            .collect(Collectors.joining(" ")));

        AlvaraAreaDestinacao melhor = null;
        long melhorPontos = 0;
        for (AlvaraAreaDestinacao destinacao : AlvaraAreaDestinacao.values()) {
            long pontos = Arrays.stream(destinacao.getDescricao().split("_"))
                .map(SisObraServiceUtils::radical)
                .filter(texto::contains)
                .count();
            if (pontos > melhorPontos) {
                melhor = destinacao;
                melhorPontos = pontos;
            }
        }
        if (melhor == null) {
            throw new EloValidationException(String.format(
                "Não foi possível identificar a destinação SisObra do tipo de segmento '%s' com a utilização '%s'.",
                tipoSegmento != null ? tipoSegmento.getDescricao() : "",
                utilizacao != null ? utilizacao.getDescricao() : ""));
        }
        return melhor.getId();
    }

    /**
     * SisObra work type (AlvaraAreaTipoObra id) of a construction type, or null when the
     * construction type does not exist. Its acronym and description are matched against the
     * work-type codes (alvenaria, madeira, mista); both alvenaria and madeira present means mista.
     * A construction type matching none is a validation error.
     */
    public Long getTipoObra(Long idTipoConstrucao) {
        if (idTipoConstrucao == null) {
            return null;
        }
        Optional<TipoConstrucao> tipoConstrucao = tipoConstrucaoRepository.findById(idTipoConstrucao);
        if (tipoConstrucao.isEmpty()) {
            return null;
        }
        String texto = normalizar(StringUtils.defaultString(tipoConstrucao.get().getSigla()) + " "
            + StringUtils.defaultString(tipoConstrucao.get().getDescricao()));

        Set<AlvaraAreaTipoObra> encontrados = EnumSet.noneOf(AlvaraAreaTipoObra.class);
        for (AlvaraAreaTipoObra tipoObra : AlvaraAreaTipoObra.values()) {
            // Four letters, so "misto" also matches mista.
            if (texto.contains(radical(tipoObra.getDescricao()).substring(0, 4))) {
                encontrados.add(tipoObra);
            }
        }
        if (encontrados.contains(AlvaraAreaTipoObra.MISTA)
            || encontrados.containsAll(EnumSet.of(AlvaraAreaTipoObra.ALVENARIA, AlvaraAreaTipoObra.MADEIRA))) {
            return AlvaraAreaTipoObra.MISTA.getId();
        }
        if (encontrados.size() == 1) {
            return encontrados.iterator().next().getId();
        }
        throw new EloValidationException(String.format(
            "Não foi possível identificar o tipo de obra SisObra (alvenaria, madeira ou mista) da construção '%s'.",
            tipoConstrucao.get().getDescricao()));
    }

    /** First letters of a code word (plural s dropped), at most 5, lower case without accents. */
    private static String radical(String palavra) {
        String p = normalizar(palavra);
        if (p.length() > 4 && p.endsWith("s")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.length() > 5 ? p.substring(0, 5) : p;
    }

    private static String normalizar(String texto) {
        if (texto == null) {
            return "";
        }
        return Normalizer.normalize(texto, Normalizer.Form.NFD)
            .replaceAll("\\p{M}", "")
            .toLowerCase(Locale.ROOT);
    }

    //-----------------------------------------------------------------------------------------------------------
    // XML plumbing
    //-----------------------------------------------------------------------------------------------------------

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = dbf.newDocumentBuilder();
        // Silent on malformed input: the callers treat it as "not XML".
        builder.setErrorHandler(new DefaultHandler());
        return builder.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static Document parseOrNull(String xml) {
        if (StringUtils.isBlank(xml)) {
            return null;
        }
        try {
            return parse(xml.trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static Element primeiroElemento(Document document, String nome) {
        NodeList nodes = document.getElementsByTagNameNS("*", nome);
        if (nodes.getLength() == 0) {
            nodes = document.getElementsByTagName(nome);
        }
        Node node = nodes.getLength() > 0 ? nodes.item(0) : null;
        return node instanceof Element element ? element : null;
    }

    private static String toString(Document document) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }
}
