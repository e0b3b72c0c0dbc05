/*
 * Runs a local OpenID Connect server for tests that serves discovery, a one-key JWKS and
 * client_credentials tokens for any realm name, and also builds signed tokens directly. The
 * constructor makes one RSA key pair and its random key id, binds the HTTP server and starts it.
 * Every request goes through handle, which matches the path, then routes by endpoint and method to
 * discovery, jwks or tokenGrant. Those handlers, and the public TokenBuilder, share the key pair,
 * the key id and the registered client secrets. Tokens built here and the served JWKS use the same
 * key id, so a verifier that downloads the certs can check them.
 */
package br.com.ralronex.tributos.support;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.keycloak.common.crypto.CryptoIntegration;
import org.keycloak.jose.jwk.JSONWebKeySet;
import org.keycloak.jose.jwk.JWK;
import org.keycloak.jose.jwk.JWKBuilder;
import org.keycloak.jose.jws.JWSBuilder;
import org.keycloak.representations.AccessToken;

/**
 * Test stand-in of the Keycloak sign-in server (the real one is an outside service, not part of this
 * build). An embedded HTTP server on localhost, random port, one RS256 key pair made at start, that
 * answers for any realm: GET /realms/{realm}/.well-known/openid-configuration, GET
 * /realms/{realm}/protocol/openid-connect/certs (JWKS) and POST
 * /realms/{realm}/protocol/openid-connect/token (client_credentials of the registered clients). It
 * also mints signed access tokens for tests ({@link #token(String)}).
 *
 * <p>Use: {@code KeycloakStandIn keycloak = KeycloakStandIn.start().client("tributos-api", "secret");}
 * then set {@code keycloak.auth-server-url = keycloak.getUrl()} (and
 * {@code keycloak.credentials.secret}) before the application context starts; {@link #stop()} at
 * the end.</p>
 */
public final class KeycloakStandIn {

    /**
     * The realm group excludes '/', so "/realms/a/b/protocol/openid-connect/certs" does not match
     * and gets 404.
     */
    private static final Pattern PATH = Pattern.compile(
            "^/realms/([^/]+)/(\\.well-known/openid-configuration|protocol/openid-connect/certs|protocol/openid-connect/token)$");
    private static final String SERVICE_ACCOUNT_ROLE = "service_account";
    /**
     * Used both as a built token's exp minus iat and as expires_in of the token response, so the
     * two always agree.
     */
    private static final int TOKEN_LIFESPAN_SECONDS = 300;

    private final ObjectMapper mapper = new ObjectMapper();
    /**
     * A concurrent map because the HTTP server's handling reads it while tests may still be
     * registering clients.
     */
    private final Map<String, String> clientSecrets = new ConcurrentHashMap<>();
    private final KeyPair keyPair;
    /**
     * Random per instance; the same value goes into each JWS header and the JWKS entry.
     */
    private final String keyId = UUID.randomUUID().toString();
    private final HttpServer server;
    private final String url;

    private KeycloakStandIn() throws IOException, NoSuchAlgorithmException {
        // Loads Keycloak's crypto provider, which the JWK and JWS builders below depend on.
        CryptoIntegration.init(KeycloakStandIn.class.getClassLoader());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        InetAddress localhost = InetAddress.getByName("localhost");
        // Port 0 lets the system choose a free port, bound to the localhost address only; backlog
        // 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(localhost, 0), 0);
        server.createContext("/realms/", this::handle);
        server.start();
        url = "http://localhost:" + server.getAddress().getPort();
    }

    /** Starts a stand-in on a free port of localhost. */
    public static KeycloakStandIn start() throws IOException, NoSuchAlgorithmException {
        return new KeycloakStandIn();
    }

    public void stop() {
        // A delay of 0 stops at once without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** The auth-server-url of this stand-in, e.g. http://localhost:41234. */
    public String getUrl() {
        return url;
    }

    public String issuer(String realm) {
        return url + "/realms/" + realm;
    }

    /** Registers a confidential client allowed to take client_credentials tokens (in every realm). */
    public KeycloakStandIn client(String clientId, String secret) {
        clientSecrets.put(clientId, secret);
        return this;
    }

    /** Starts a signed access token of the realm: typ Bearer, a random UUID subject, valid for 5 minutes. */
    public TokenBuilder token(String realm) {
        return new TokenBuilder(realm);
    }

    /** Fluent builder of a signed access token. */
    public final class TokenBuilder {

        /**
         * The builder mutates this one object, so sign() reflects every call made before it.
         */
        private final AccessToken accessToken = new AccessToken();

        private TokenBuilder(String realm) {
            // Seconds since the epoch, as JWT iat and exp expect.
            long now = System.currentTimeMillis() / 1000;
            accessToken.id(UUID.randomUUID().toString());
            accessToken.issuer(issuer(realm));
            accessToken.subject(UUID.randomUUID().toString());
            accessToken.type("Bearer");
            accessToken.iat(now);
            accessToken.exp(now + TOKEN_LIFESPAN_SECONDS);
            // Gives roles() an access object to add to.
            accessToken.setRealmAccess(new AccessToken.Access());
        }

        public TokenBuilder subject(UUID subject) {
            accessToken.subject(subject.toString());
            return this;
        }

        public TokenBuilder username(String preferredUsername) {
            accessToken.setPreferredUsername(preferredUsername);
            return this;
        }

        /** The client the token was issued for (azp). */
        public TokenBuilder azp(String clientId) {
            accessToken.issuedFor(clientId);
            return this;
        }

        public TokenBuilder roles(String... realmRoles) {
            for (String role : realmRoles) {
                accessToken.getRealmAccess().addRole(role);
            }
            return this;
        }

        /** Any other claim, e.g. "integracao-geo" = "true", "integracao-geo-tenant" = "cidade". */
        public TokenBuilder claim(String name, Object value) {
            accessToken.setOtherClaims(name, value);
            return this;
        }

        public TokenBuilder expiresIn(long seconds) {
            // Counted from the call, not from iat; a negative value gives an already expired
            // token, e.g. expiresIn(-60) sets exp 60 seconds in the past.
            accessToken.exp(System.currentTimeMillis() / 1000 + seconds);
            return this;
        }

        /** The compact JWS (RS256, signed with the stand-in's key). */
        public String sign() {
            return new JWSBuilder().type("JWT").kid(keyId).jsonContent(accessToken).rsa256(keyPair.getPrivate());
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        // Closing the exchange here ends each request even after an early return.
        try (exchange) {
            Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
            if (!matcher.matches()) {
                send(exchange, 404, Map.of("error", "not_found"));
                return;
            }
            String realm = matcher.group(1);
            String endpoint = matcher.group(2);
            String method = exchange.getRequestMethod();
            // Each branch checks both endpoint and method, so a GET on the token path or a POST on
            // certs gets 405. For example, POST /realms/tributos/protocol/openid-connect/token
            // yields realm "tributos" and reaches tokenGrant.
            if (endpoint.startsWith(".well-known") && "GET".equals(method)) {
                send(exchange, 200, discovery(realm));
            } else if (endpoint.endsWith("certs") && "GET".equals(method)) {
                send(exchange, 200, jwks());
            } else if (endpoint.endsWith("token") && "POST".equals(method)) {
                tokenGrant(exchange, realm);
            } else {
                send(exchange, 405, Map.of("error", "method_not_allowed"));
            }
        }
    }

    private Map<String, Object> discovery(String realm) {
        String oidc = issuer(realm) + "/protocol/openid-connect";
        // A LinkedHashMap keeps the keys in this order in the JSON.
        Map<String, Object> configuration = new LinkedHashMap<>();
        configuration.put("issuer", issuer(realm));
        configuration.put("authorization_endpoint", oidc + "/auth");
        configuration.put("token_endpoint", oidc + "/token");
        configuration.put("userinfo_endpoint", oidc + "/userinfo");
        configuration.put("end_session_endpoint", oidc + "/logout");
        configuration.put("jwks_uri", oidc + "/certs");
        configuration.put("grant_types_supported", Set.of("client_credentials"));
        configuration.put("id_token_signing_alg_values_supported", Set.of("RS256"));
        return configuration;
    }

    private JSONWebKeySet jwks() {
        JSONWebKeySet keySet = new JSONWebKeySet();
        // The kid matches the one in signed tokens, so a verifier picks this public key.
        keySet.setKeys(new JWK[] {JWKBuilder.create().kid(keyId).algorithm("RS256").rsa(keyPair.getPublic())});
        return keySet;
    }

    /** client_credentials: the client from HTTP Basic or from client_id/client_secret in the form. */
    private void tokenGrant(HttpExchange exchange, String realm) throws IOException {
        // The body is read and parsed before any check, so parameters sent in the form are
        // available to every branch below.
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String clientId = form.get("client_id");
        String secret = form.get("client_secret");
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        // Basic credentials replace any client_id and client_secret from the form. For example,
        // "Basic " plus the base64 of "tributos-api:secret" gives client "tributos-api" and secret
        // "secret". The split limit of 2 keeps a ':' inside the secret, and a value without ':'
        // leaves the secret null and ends in 401.
        if (authorization != null && authorization.startsWith("Basic ")) {
            String[] basic = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
            clientId = URLDecoder.decode(basic[0], StandardCharsets.UTF_8);
            secret = basic.length > 1 ? URLDecoder.decode(basic[1], StandardCharsets.UTF_8) : null;
        }
        // The grant type is checked before the credentials, so a wrong grant answers 400 even with
        // a bad secret.
        if (!"client_credentials".equals(form.get("grant_type"))) {
            send(exchange, 400, Map.of("error", "unsupported_grant_type"));
            return;
        }
        // An unknown client id gives a null stored secret, which never equals a non-null secret.
        if (clientId == null || secret == null || !secret.equals(clientSecrets.get(clientId))) {
            send(exchange, 401, Map.of("error", "unauthorized_client", "error_description", "Invalid client or Invalid client credentials"));
            return;
        }
        String accessToken = token(realm)
                .subject(UUID.nameUUIDFromBytes(clientId.getBytes(StandardCharsets.UTF_8)))
                .username("service-account-" + clientId)
                .azp(clientId)
                .roles(SERVICE_ACCOUNT_ROLE)
                .sign();
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("access_token", accessToken);
        response.put("expires_in", TOKEN_LIFESPAN_SECONDS);
        response.put("refresh_expires_in", 0);
        response.put("token_type", "Bearer");
        response.put("not-before-policy", 0);
        response.put("scope", "profile email");
        send(exchange, 200, response);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        // For example, "a=1&b&&c=x%20y" gives a="1", b="" and c="x y". Empty pairs are skipped, a
        // repeated key keeps its last value, and '+' decodes to a space.
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] parts = pair.split("=", 2);
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    private void send(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] json = mapper.writeValueAsBytes(body);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        // The exact byte length is sent as the fixed content length before the body is written.
        exchange.sendResponseHeaders(status, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }
}
