package br.com.ralronex.tributos.support;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * HTTP calls to the running application as a signed-in user of the realm of keycloak.json (a Bearer token
 * minted by the Keycloak stand-in), or anonymously. Bodies go as JSON; answers come back as {@link Response}.
 */
public final class Api {

    private static final ObjectMapper MAPPER = new ObjectMapper().findAndRegisterModules();

    private final TestRestTemplate rest;
    private final String token;
    private final HttpHeaders extraHeaders;

    public Api(TestRestTemplate rest, String token) {
        this(rest, token, new HttpHeaders());
    }

    private Api(TestRestTemplate rest, String token, HttpHeaders extraHeaders) {
        this.rest = rest;
        this.token = token;
        this.extraHeaders = extraHeaders;
    }

    /** The same calls without a token. */
    public Api anonymous() {
        return new Api(rest, null, extraHeaders);
    }

    /** The same calls with one more request header. */
    public Api withHeader(String name, String value) {
        HttpHeaders headers = new HttpHeaders();
        headers.addAll(extraHeaders);
        headers.add(name, value);
        return new Api(rest, token, headers);
    }

    public Response get(String path) {
        return exchange(HttpMethod.GET, path, null);
    }

    public Response post(String path, Object body) {
        return exchange(HttpMethod.POST, path, body);
    }

    public Response put(String path, Object body) {
        return exchange(HttpMethod.PUT, path, body);
    }

    public Response patch(String path, Object body) {
        return exchange(HttpMethod.PATCH, path, body);
    }

    public Response delete(String path) {
        return exchange(HttpMethod.DELETE, path, null);
    }

    /** Any call; a String body is sent as it is (JSON text), anything else is written as JSON. */
    public Response exchange(HttpMethod method, String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.addAll(extraHeaders);
        headers.setAccept(java.util.List.of(MediaType.APPLICATION_JSON, MediaType.ALL));
        if (token != null) {
            headers.setBearerAuth(token);
        }
        String json = null;
        if (body != null) {
            headers.setContentType(MediaType.APPLICATION_JSON);
            json = body instanceof String ? (String) body : write(body);
        }
        ResponseEntity<String> response = rest.exchange(path, method, new HttpEntity<>(json, headers), String.class);
        return new Response(method + " " + path, response.getStatusCode(), response.getBody());
    }

    /** A multipart POST of one file, in the form field "file". */
    public Response upload(String path, String fileName, byte[] content) {
        return upload(path, "file", fileName, content, java.util.Map.of());
    }

    /** A multipart POST of one file, in this form field, and of plain fields. */
    public Response upload(String path, String part, String fileName, byte[] content,
            java.util.Map<String, String> fields) {
        HttpHeaders headers = new HttpHeaders();
        headers.addAll(extraHeaders);
        headers.setBearerAuth(token);
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add(part, new ByteArrayResource(content) {
            @Override
            public String getFilename() {
                return fileName;
            }
        });
        fields.forEach(form::add);
        ResponseEntity<String> response = rest.exchange(path, HttpMethod.POST, new HttpEntity<>(form, headers),
                String.class);
        return new Response("POST " + path, response.getStatusCode(), response.getBody());
    }

    private static String write(Object body) {
        try {
            return MAPPER.writeValueAsString(body);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** A call whose answer is a file (a PDF, ...): its bytes; fails with the status unless it is 200 OK. */
    public byte[] bytes(HttpMethod method, String path, Object body) {
        HttpHeaders headers = new HttpHeaders();
        headers.addAll(extraHeaders);
        if (token != null) {
            headers.setBearerAuth(token);
        }
        headers.setContentType(MediaType.APPLICATION_JSON);
        ResponseEntity<byte[]> response = rest.exchange(path, method,
                new HttpEntity<>(body == null ? null : body instanceof String ? body : write(body), headers), byte[].class);
        if (response.getStatusCode() != HttpStatus.OK) {
            throw new AssertionError(method + " " + path + " answered " + response.getStatusCode() + ": "
                    + new String(response.getBody() == null ? new byte[0] : response.getBody(), java.nio.charset.StandardCharsets.UTF_8));
        }
        return response.getBody();
    }

    /** A multipart POST of one file part (application/octet-stream) with this name, file name and content. */
    public Response postFile(String path, String part, String fileName, byte[] content) {
        HttpHeaders headers = new HttpHeaders();
        headers.addAll(extraHeaders);
        if (token != null) {
            headers.setBearerAuth(token);
        }
        headers.setContentType(MediaType.MULTIPART_FORM_DATA);
        HttpHeaders fileHeaders = new HttpHeaders();
        fileHeaders.setContentType(MediaType.APPLICATION_OCTET_STREAM);
        fileHeaders.setContentDispositionFormData(part, fileName);
        org.springframework.util.LinkedMultiValueMap<String, Object> body = new org.springframework.util.LinkedMultiValueMap<>();
        body.add(part, new HttpEntity<>(content, fileHeaders));
        ResponseEntity<String> response = rest.exchange(path, HttpMethod.POST, new HttpEntity<>(body, headers), String.class);
        return new Response("POST " + path, response.getStatusCode(), response.getBody());
    }

    /** An answer: status and body (as text and as JSON). */
    public static final class Response {

        private final String call;
        private final HttpStatus status;
        private final String body;

        Response(String call, HttpStatus status, String body) {
            this.call = call;
            this.status = status;
            this.body = body;
        }

        public HttpStatus status() {
            return status;
        }

        public String body() {
            return body;
        }

        /** The body as JSON (a missing node when the body is empty). */
        public JsonNode json() {
            if (body == null || body.isBlank()) {
                return MAPPER.missingNode();
            }
            try {
                return MAPPER.readTree(body);
            } catch (JsonProcessingException e) {
                throw new AssertionError(call + " did not answer JSON: " + body, e);
            }
        }

        /** Fails with the call, status and body unless the status is the expected one; returns the JSON body. */
        public JsonNode expect(HttpStatus expected) {
            if (status != expected) {
                throw new AssertionError(call + " answered " + status + " instead of " + expected + ": " + body);
            }
            return json();
        }

        /** {@code expect(HttpStatus.OK)}. */
        public JsonNode ok() {
            return expect(HttpStatus.OK);
        }
    }
}
