package br.com.ralronex.stubs;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The signed tokens (JWT, HS256) that the stand-ins of servers whose clients read a token's expiry from its "exp"
 * claim give out: made for a subject, valid for some seconds, checked against the stand-in's secret.
 */
public final class Jwt {

    private static final ObjectMapper JSON = new ObjectMapper();

    private Jwt() {
    }

    /** A token of this subject that expires in these seconds, signed with this secret. */
    public static String sign(String subject, long seconds, String secret) {
        long agora = Instant.now().getEpochSecond();
        try {
            String corpo = base64(JSON.writeValueAsBytes(Map.of("alg", "HS256", "typ", "JWT"))) + "."
                    + base64(JSON.writeValueAsBytes(Map.of("sub", subject, "iat", agora, "exp", agora + seconds)));
            return corpo + "." + assinatura(corpo, secret);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The subject of a token signed with this secret and not expired; null for any other token. */
    public static String subject(String token, String secret) {
        String[] partes = token == null ? new String[0] : token.replaceFirst("^Bearer ", "").split("\\.");
        if (partes.length != 3 || !MessageDigest.isEqual(assinatura(partes[0] + "." + partes[1], secret)
                .getBytes(StandardCharsets.UTF_8), partes[2].getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        try {
            var claims = JSON.readTree(Base64.getUrlDecoder().decode(partes[1]));
            return claims.path("exp").asLong() > Instant.now().getEpochSecond() ? claims.path("sub").asText() : null;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String assinatura(String corpo, String secret) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return base64(mac.doFinal(corpo.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
