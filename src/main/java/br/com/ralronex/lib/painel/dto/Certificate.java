package br.com.ralronex.lib.painel.dto;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A digital certificate of a user kept by the painel, with the data needed to sign with it.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Certificate {

    private UUID id;

    private UUID userId;

    private String alias;

    private String subject;

    private String issuer;

    private String serialNumber;

    private LocalDateTime validFrom;

    private LocalDateTime validTo;

    private String publicKey;
}
