/*
 * Holds client credentials and a base URL per entidade; Lombok's toString leaves out clientSecret
 * and baseUrl, while clientSecretConfigurado is set separately.
 */
package br.com.ralronex.tributos.dto;

import lombok.Data;
import lombok.ToString;

@Data
public class CibConfiguracaoDTO {
    private Long entidade;
    private String clientId;
    @ToString.Exclude
    private String clientSecret;
    private boolean clientSecretConfigurado;
    @ToString.Exclude
    private String baseUrl;
}
