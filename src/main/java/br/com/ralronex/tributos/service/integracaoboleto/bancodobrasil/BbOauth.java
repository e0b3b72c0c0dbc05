/*
 * Carries the token endpoint, client credentials, scope and storage keys that BbTokenAccessService
 * uses to request and store a bank access token.
 */
package br.com.ralronex.tributos.service.integracaoboleto.bancodobrasil;

import br.com.ralronex.tributos.enums.IntegracaoTokenOperation;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class BbOauth {

  private String url;

  private String clientId;

  private String clientSecret;

  /**
   * A null scope is left out when Jackson serializes this object.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  private String scope;

  private long codBanco;

  private IntegracaoTokenOperation operacaoBanco;

  private Long idConvenio;

}
