/*
 * Signs print URLs with an HMAC-SHA256 token and later checks that token when the URL comes back.
 * anexarToken reads the URL's query parameters, adds an expiry instant in epoch milliseconds,
 * signs the sorted parameters prefixed by the current tenant id, and appends exp and assinatura to
 * the URL. validar checks presence and expiry, then repeats the same signing over the received
 * parameters minus assinatura, throwing TokenImpressaoInvalidoException on any failure. Signing
 * and validation agree only if both run under the same tenant in TenantContextHolder and the same
 * configured secret.
 */
package br.com.ralronex.tributos.service.ws.rest;

import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.config.TributosProperties;
import br.com.ralronex.tributos.exception.TokenImpressaoInvalidoException;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Base64;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

@Slf4j
@Service
@RequiredArgsConstructor
public class ImpressaoTokenService {

    public static final String PARAM_EXPIRACAO = "exp";
    public static final String PARAM_ASSINATURA = "assinatura";

    private static final String HMAC_ALGORITMO = "HmacSHA256";

    private final TributosProperties tributosProperties;

    /**
     * Without a due date the token lives only for the configured validity period.
     */
    public String anexarToken(String url) {
        return anexarToken(url, null);
    }

    /**
     * Query values are URL-decoded before signing, so validar must receive decoded values for the
     * signatures to match.
     */
    public String anexarToken(String url, LocalDate dataVencimento) {
        Map<String, String> dadosAssinados = extrairParametros(url);

        long expiracao = calcularExpiracao(dataVencimento).toEpochMilli();
        dadosAssinados.put(PARAM_EXPIRACAO, String.valueOf(expiracao));

        String assinatura = calcularAssinatura(dadosAssinados);

        return UriComponentsBuilder.fromUriString(url)
                .queryParam(PARAM_EXPIRACAO, expiracao)
                .queryParam(PARAM_ASSINATURA, assinatura)
                .build()
                .toUriString();
    }

    /**
     * Returns the later of now plus the configured validity and midnight after the due date in the
     * system zone. For example, with 3600 seconds and a due date of the 10th, the result is the
     * start of the 11th unless that is less than an hour away.
     */
    private Instant calcularExpiracao(LocalDate dataVencimento) {
        Instant expiracaoMinima = Instant.now()
                .plusSeconds(tributosProperties.getImpressao().getTokenValidadeSegundos());
        if (Objects.isNull(dataVencimento)) {
            return expiracaoMinima;
        }

        Instant fimDoDiaVencimento = dataVencimento.plusDays(1)
                .atStartOfDay(ZoneId.systemDefault())
                .toInstant();

        return fimDoDiaVencimento.isAfter(expiracaoMinima)
                ? fimDoDiaVencimento
                : expiracaoMinima;
    }

    /**
     * Expects every query parameter of the request, exp included, because only assinatura is
     * removed before re-signing. Checks run in this order: presence, numeric exp, expiry,
     * signature.
     */
    public void validar(Map<String, String> params) {
        String assinaturaRecebida = params.get(PARAM_ASSINATURA);
        String expiracaoRecebida = params.get(PARAM_EXPIRACAO);

        if (StringUtils.isBlank(assinaturaRecebida) || StringUtils.isBlank(expiracaoRecebida)) {
            throw new TokenImpressaoInvalidoException("Token de impressão ausente.");
        }

        long expiracao;
        try {
            expiracao = Long.parseLong(expiracaoRecebida);
        } catch (NumberFormatException e) {
            throw new TokenImpressaoInvalidoException("Token de impressão inválido.");
        }

        // A token whose exp equals the current millisecond is still accepted.
        if (Instant.now().toEpochMilli() > expiracao) {
            throw new TokenImpressaoInvalidoException("Token de impressão expirado.");
        }

        // Copies into a new map so the caller's map is not modified by the removal.
        Map<String, String> dadosAssinados = new TreeMap<>(params);
        dadosAssinados.remove(PARAM_ASSINATURA);
        String assinaturaEsperada = calcularAssinatura(dadosAssinados);

        if (!assinaturasIguais(assinaturaEsperada, assinaturaRecebida)) {
            log.warn("Tentativa de acesso ao /api/impressao com token inválido para o tenant {}.", tenantAtual());
            throw new TokenImpressaoInvalidoException("Token de impressão inválido.");
        }
    }

    /**
     * A blank secret raises IllegalStateException rather than a token error. The URL-safe,
     * unpadded Base64 output can sit in a query string without escaping.
     */
    private String calcularAssinatura(Map<String, String> dadosAssinados) {
        String secret = tributosProperties.getImpressao().getHmacSecret();
        if (StringUtils.isBlank(secret)) {
            throw new IllegalStateException(
                    "Chave HMAC de impressão não configurada (tributos.impressao.hmac-secret).");
        }

        String payload = montarPayload(dadosAssinados);
        try {
            Mac mac = Mac.getInstance(HMAC_ALGORITMO);
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), HMAC_ALGORITMO));
            byte[] hash = mac.doFinal(payload.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Falha ao gerar assinatura HMAC de impressão.", e);
        }
    }

    private String montarPayload(Map<String, String> dadosAssinados) {
        // Sorting makes the payload independent of parameter order. For example, tenant t1 with
        // id=5 and exp=99 gives "t1|exp=99&id=5", and a null value signs as "key=".
        TreeMap<String, String> ordenados = new TreeMap<>(dadosAssinados);
        String parametros = ordenados.entrySet().stream()
                .map(entry -> entry.getKey() + "=" + Optional.ofNullable(entry.getValue()).orElse(""))
                .collect(Collectors.joining("&"));
        return tenantAtual() + "|" + parametros;
    }

    /**
     * Any failure or absent tenant falls back to an empty string, so tokens made outside a tenant
     * context carry an empty prefix.
     */
    private String tenantAtual() {
        try {
            return Optional.ofNullable(TenantContextHolder.getCurrentTenantId()).orElse("");
        } catch (RuntimeException e) {
            log.debug("Tenant não disponível no contexto ao gerar/validar token de impressão.", e);
            return "";
        }
    }

    private Map<String, String> extrairParametros(String url) {
        Map<String, String> parametros = new TreeMap<>();
        UriComponentsBuilder.fromUriString(url).build().getQueryParams()
                .forEach((chave, valores) -> parametros.put(chave, decodificar(valores.get(0))));
        return parametros;
    }

    private String decodificar(String valor) {
        if (valor == null) {
            return "";
        }
        return URLDecoder.decode(valor, StandardCharsets.UTF_8);
    }

    /**
     * MessageDigest.isEqual compares in time independent of where the bytes differ. A null
     * received value is compared as an empty string.
     */
    private boolean assinaturasIguais(String esperada, String recebida) {
        return MessageDigest.isEqual(
                esperada.getBytes(StandardCharsets.UTF_8),
                Objects.requireNonNullElse(recebida, "").getBytes(StandardCharsets.UTF_8));
    }

}
