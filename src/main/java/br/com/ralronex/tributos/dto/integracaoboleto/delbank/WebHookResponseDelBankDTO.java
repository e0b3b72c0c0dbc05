/*
 * Carries a webhook record read from JSON in the Delbank integration; every field, including the
 * timestamps, is kept as a raw string.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Unknown JSON properties are skipped on read, and null fields are left out when serialized.
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WebHookResponseDelBankDTO {

    private String id;

    private String bankAccount;

    private String eventType;

    private String url;

    private String authorization;

    private String createdAt;

    private String updatedAt;

    private String authorizationScheme;
}
