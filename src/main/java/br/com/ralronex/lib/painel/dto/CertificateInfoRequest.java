package br.com.ralronex.lib.painel.dto;

import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request for the signing information of a user certificate.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CertificateInfoRequest {

    private UUID userId;

    private UUID certificateId;

    private String content;
}
