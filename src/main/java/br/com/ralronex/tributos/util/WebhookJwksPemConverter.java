package br.com.ralronex.tributos.util;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.CefJwksResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.cef.WebhookConsultaCertificadoPemResponseDTO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Converte o JWKS retornado pela CEF para certificados em formato PEM,
 * individualmente e agrupados por chave (kid).
 *
 * <p>Cada entrada {@code x5c} do JWKS contém o certificado em formato DER
 * codificado em Base64 padrão. Este utilitário decodifica cada certificado
 * para bytes DER, monta o bloco PEM (BEGIN/END CERTIFICATE) e valida que o
 * conteúdo é um certificado X.509 válido.</p>
 *
 * <p>A saída inclui certificados intermediários e raiz quando presentes na
 * lista {@code x5c} de cada chave.</p>
 */
public final class WebhookJwksPemConverter {

    private static final String PEM_BEGIN = "-----BEGIN CERTIFICATE-----";
    private static final String PEM_END = "-----END CERTIFICATE-----";
    private static final int PEM_LINE_LENGTH = 64;

    private WebhookJwksPemConverter() {
    }

    /**
     * @param jwks resposta da API CEF (JSON já desserializado)
     * @return mesmo JWKS acompanhado de certificados PEM por chave
     */
    public static WebhookConsultaCertificadoPemResponseDTO converter(CefJwksResponseDTO jwks) {
        if (jwksNuloOuSemKeys(jwks)) {
            return WebhookConsultaCertificadoPemResponseDTO.builder()
                    .jwks(jwks)
                    .chaves(Collections.emptyList())
                    .build();
        }

        List<WebhookConsultaCertificadoPemResponseDTO.ChaveCertificadoPemDTO> chaves = new ArrayList<>();

        for (CefJwksResponseDTO.CefJwkKeyDTO key : jwks.getKeys()) {
            if (key == null || key.getX5c() == null || key.getX5c().isEmpty()) {
                continue;
            }

            List<String> pems = new ArrayList<>();
            for (String x5cBase64Der : key.getX5c()) {
                if (StringUtils.isBlank(x5cBase64Der)) {
                    continue;
                }
                pems.add(derBase64ParaPem(x5cBase64Der));
            }

            if (pems.isEmpty()) {
                continue;
            }

            String cadeia = pems.stream()
                    .map(pem -> pem.endsWith("\n") ? pem : pem + "\n")
                    .collect(Collectors.joining());

            chaves.add(WebhookConsultaCertificadoPemResponseDTO.ChaveCertificadoPemDTO.builder()
                    .kid(key.getKid())
                    .kty(key.getKty())
                    .certificadosPem(pems)
                    .cadeiaPem(cadeia)
                    .build());
        }

        return WebhookConsultaCertificadoPemResponseDTO.builder()
                .jwks(jwks)
                .chaves(chaves)
                .build();
    }

    /**
     * Converte um certificado DER em Base64 (conteúdo de um elemento {@code x5c}) para PEM.
     *
     * @param x5cBase64Der certificado X.509 em DER codificado em Base64
     * @return bloco PEM com cabeçalhos BEGIN/END CERTIFICATE
     */
    public static String derBase64ParaPem(String x5cBase64Der) {
        byte[] der = decodificarBase64Der(x5cBase64Der);
        validarCertificadoX509(der);

        String corpo = Base64.getEncoder().encodeToString(der);
        int estimated = PEM_BEGIN.length() + PEM_END.length() + corpo.length() + corpo.length() / PEM_LINE_LENGTH + 16;
        StringBuilder pem = new StringBuilder(estimated);
        pem.append(PEM_BEGIN).append('\n');

        for (int i = 0; i < corpo.length(); i += PEM_LINE_LENGTH) {
            int fim = Math.min(i + PEM_LINE_LENGTH, corpo.length());
            pem.append(corpo, i, fim).append('\n');
        }

        pem.append(PEM_END).append('\n');
        return pem.toString();
    }

    /**
     * Salva o conteúdo PEM em um arquivo {@code .pem}.
     *
     * @param pem           conteúdo PEM com certificados ou cadeia
     * @param caminhoArquivo caminho de destino (ex.: {@code /tmp/cef-cert.pem})
     * @return caminho absoluto do arquivo já normalizado
     */
    public static Path salvarPemEmArquivo(String pem, Path caminhoArquivo) {
        if (StringUtils.isBlank(pem)) {
            throw new EloValidationException("Conteúdo PEM vazio para salvar em arquivo.");
        }

        if (caminhoArquivo == null) {
            throw new EloValidationException("Caminho do arquivo PEM não informado.");
        }

        String caminhoStr = caminhoArquivo.toString();
        Path arquivoFinal = caminhoStr.toLowerCase().endsWith(".pem")
                ? caminhoArquivo
                : Paths.get(caminhoStr + ".pem");

        Path parent = arquivoFinal.getParent();

        try {
            if (parent != null) {
                Files.createDirectories(parent);
            }
            Files.writeString(
                    arquivoFinal,
                    pem,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE,
                    StandardOpenOption.TRUNCATE_EXISTING,
                    StandardOpenOption.WRITE);
            return arquivoFinal.toAbsolutePath().normalize();
        } catch (IOException e) {
            throw new EloValidationException("Erro ao salvar arquivo PEM em '" + arquivoFinal + "': " + e.getMessage());
        }
    }

    private static boolean jwksNuloOuSemKeys(CefJwksResponseDTO jwks) {
        return jwks == null
                || jwks.getKeys() == null
                || jwks.getKeys().isEmpty();
    }

    private static byte[] decodificarBase64Der(String base64) {
        String limpo = Objects.requireNonNull(base64, "x5c")
                .replaceAll("\\s", "");

        if (limpo.isEmpty()) {
            throw new EloValidationException("Elemento x5c vazio no JWKS.");
        }

        try {
            return Base64.getDecoder().decode(limpo);
        } catch (IllegalArgumentException e1) {
            try {
                return Base64.getMimeDecoder().decode(limpo);
            } catch (IllegalArgumentException e2) {
                throw new EloValidationException("Não foi possível decodificar Base64 do certificado (x5c).");
            }
        }
    }

    private static void validarCertificadoX509(byte[] der) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));

            if (cert == null) {
                throw new EloValidationException("Certificado X.509 inválido após parse.");
            }
        } catch (CertificateException e) {
            throw new EloValidationException("Conteúdo x5c não é um certificado X.509 DER válido: " + e.getMessage());
        }
    }
}
