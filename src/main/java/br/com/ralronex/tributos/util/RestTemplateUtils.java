package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.config.CustomResponseErrorHandler;
import br.com.ralronex.tributos.dto.integracaoboleto.DadosCertificadoDTO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.ssl.SSLContextBuilder;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

/**
 * Builds the RestTemplates used to talk to banks and outside services: with a client certificate
 * (mutual TLS), without server-certificate validation, or with timeouts. Every template turns HTTP
 * error responses into RestException through CustomResponseErrorHandler.
 */
public final class RestTemplateUtils {

    private static final String PKCS12 = "PKCS12";

    private static final String JKS = "JKS";

    private static final String PEM_INICIO = "-----BEGIN";

    private static final String ALIAS_CERTIFICADO = "certificado";

    /** Shared template without client certificate, for calls that need none. */
    public static final RestTemplate restTemplate = comTratamentoErro(new RestTemplate());

    private RestTemplateUtils() {
    }

    /**
     * A template that presents the client certificate and validates the server's certificate
     * against the JVM's trusted authorities. The certificate is a PKCS#12 (.pfx/.p12) file, a
     * JKS (.jks) file or a PEM bundle holding the certificate chain and the private key; the
     * password opens the file (a null password is taken as empty).
     */
    public static RestTemplate getRestTemplateComCertificado(byte[] certificado, String senhaCertificado, String nomeArquivo)
            throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException,
            UnrecoverableKeyException, KeyManagementException {
        char[] senha = senha(senhaCertificado);
        KeyStore keyStore = carregarKeyStore(certificado, senha, nomeArquivo);
        SSLContext sslContext = SSLContextBuilder.create()
                .loadKeyMaterial(keyStore, senha)
                .build();
        CloseableHttpClient httpClient = HttpClients.custom()
                .setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext))
                .build();
        return comTratamentoErro(new RestTemplate(new HttpComponentsClientHttpRequestFactory(httpClient)));
    }

    /**
     * Same as getRestTemplateComCertificado, taking certificate, password and file name from the DTO; without
     * certificate data (the negativação bureaus) the shared template, which presents none.
     */
    public static RestTemplate getHttpClientTemplate(DadosCertificadoDTO dadosCertificado)
            throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException,
            UnrecoverableKeyException, KeyManagementException {
        if (dadosCertificado == null) {
            return restTemplate;
        }
        return getRestTemplateComCertificado(dadosCertificado.getCertificado(), dadosCertificado.getSenhaCertificado(),
                dadosCertificado.getNomeArquivo());
    }

    /**
     * A template that presents the client certificate (PKCS#12 or PEM) but trusts any server
     * certificate and host name. Only for the bank endpoints whose test environments use
     * certificates no authority signed.
     */
    public static RestTemplate getRestTemplateNaoValidaCertificado(byte[] certificado, String senhaCertificado)
            throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException,
            UnrecoverableKeyException, KeyManagementException {
        char[] senha = senha(senhaCertificado);
        KeyStore keyStore = carregarKeyStore(certificado, senha, null);
        SSLContext sslContext = SSLContextBuilder.create()
                .loadKeyMaterial(keyStore, senha)
                .loadTrustMaterial(TrustAllStrategy.INSTANCE)
                .build();
        CloseableHttpClient httpClient = HttpClients.custom()
                .setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE))
                .build();
        return comTratamentoErro(new RestTemplate(new HttpComponentsClientHttpRequestFactory(httpClient)));
    }

    /** A template without client certificate whose connections time out after the given milliseconds. */
    public static RestTemplate getRestTemplateComTimeout(int connectTimeoutMs, int readTimeoutMs) {
        SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
        requestFactory.setConnectTimeout(connectTimeoutMs);
        requestFactory.setReadTimeout(readTimeoutMs);
        return comTratamentoErro(new RestTemplate(requestFactory));
    }

    /**
     * Posts the body as JSON and returns the PDF the server answers with. Errors are handled by the
     * template's own error handler.
     */
    public static byte[] postForPDFStream(String url, Object body, RestTemplate template) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.setAccept(List.of(MediaType.APPLICATION_PDF, MediaType.APPLICATION_OCTET_STREAM));
        return template.exchange(url, HttpMethod.POST, new HttpEntity<>(body, headers), byte[].class).getBody();
    }

    private static RestTemplate comTratamentoErro(RestTemplate template) {
        template.setErrorHandler(new CustomResponseErrorHandler());
        return template;
    }

    private static char[] senha(String senhaCertificado) {
        return Optional.ofNullable(senhaCertificado).orElse("").toCharArray();
    }

    private static KeyStore carregarKeyStore(byte[] certificado, char[] senha, String nomeArquivo)
            throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        if (Objects.isNull(certificado) || certificado.length == 0) {
            throw new CertificateException("O certificado digital não foi informado.");
        }
        if (isPem(certificado)) {
            return carregarPem(certificado, senha);
        }
        String nome = Optional.ofNullable(nomeArquivo).orElse("").toLowerCase(Locale.ROOT);
        KeyStore keyStore = KeyStore.getInstance(nome.endsWith(".jks") ? JKS : PKCS12);
        keyStore.load(new ByteArrayInputStream(certificado), senha);
        return keyStore;
    }

    private static boolean isPem(byte[] certificado) {
        String inicio = new String(certificado, 0, Math.min(certificado.length, 1024), StandardCharsets.US_ASCII);
        return inicio.contains(PEM_INICIO);
    }

    /**
     * Reads a PEM bundle (certificates plus a plain, PKCS#8-encrypted or OpenSSL-encrypted private
     * key) into an in-memory PKCS#12 store protected by the same password.
     */
    private static KeyStore carregarPem(byte[] certificado, char[] senha)
            throws KeyStoreException, CertificateException, IOException, NoSuchAlgorithmException {
        List<Certificate> cadeia = new ArrayList<>();
        PrivateKey chavePrivada = null;
        JcaPEMKeyConverter conversorChave = new JcaPEMKeyConverter();
        JcaX509CertificateConverter conversorCertificado = new JcaX509CertificateConverter();
        try (Reader reader = new InputStreamReader(new ByteArrayInputStream(certificado), StandardCharsets.US_ASCII);
             PEMParser parser = new PEMParser(reader)) {
            Object objeto;
            while ((objeto = parser.readObject()) != null) {
                if (objeto instanceof X509CertificateHolder holder) {
                    X509Certificate x509 = conversorCertificado.getCertificate(holder);
                    cadeia.add(x509);
                } else if (objeto instanceof PEMKeyPair parChaves) {
                    chavePrivada = conversorChave.getKeyPair(parChaves).getPrivate();
                } else if (objeto instanceof PEMEncryptedKeyPair parCifrado) {
                    chavePrivada = conversorChave.getKeyPair(
                            parCifrado.decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(senha))).getPrivate();
                } else if (objeto instanceof PKCS8EncryptedPrivateKeyInfo infoCifrada) {
                    chavePrivada = conversorChave.getPrivateKey(
                            infoCifrada.decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().build(senha)));
                } else if (objeto instanceof PrivateKeyInfo info) {
                    chavePrivada = conversorChave.getPrivateKey(info);
                }
            }
        } catch (OperatorCreationException | PKCSException e) {
            throw new IOException("Não foi possível abrir a chave privada do certificado.", e);
        }
        if (Objects.isNull(chavePrivada) || cadeia.isEmpty()) {
            throw new CertificateException("O arquivo PEM deve conter o certificado e a chave privada.");
        }
        KeyStore keyStore = KeyStore.getInstance(PKCS12);
        keyStore.load(null, senha);
        keyStore.setKeyEntry(ALIAS_CERTIFICADO, chavePrivada, senha, cadeia.toArray(new Certificate[0]));
        return keyStore;
    }
}
