package br.com.ralronex.tributos.dto.integracaoboleto.cef;

import java.io.Serializable;
import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * Resposta da consulta de certificados do webhook.
 * Contém:
 * - o JWKS consultado
 * - as chaves, cada uma com kid, kty, certificados PEM e cadeia PEM
 */

@Data
@Builder
public class WebhookConsultaCertificadoPemResponseDTO implements Serializable {

    private CefJwksResponseDTO jwks;
    private List<ChaveCertificadoPemDTO> chaves;

    /**
     * One entry per key, carrying its kid and kty alongside the PEM text.
     */
    @Data
    @Builder
    public static class ChaveCertificadoPemDTO implements Serializable {
        private String kid;
        private String kty;
        /**
         * Each certificate is a separate PEM string, while cadeiaPem holds the whole chain as one
         * string.
         */
        private List<String> certificadosPem;
        private String cadeiaPem;
    }

}
