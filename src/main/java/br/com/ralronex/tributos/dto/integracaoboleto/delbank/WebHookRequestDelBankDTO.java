/*
 * Builds the request body that subscribes a callback URL to the PIX-received webhook event without
 * authentication; NON_NULL leaves unset fields out of the serialized JSON.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.delbank;

import br.com.ralronex.tributos.dto.integracaoboleto.delbank.enums.EventTypeWebHookDelbank;

import com.fasterxml.jackson.annotation.JsonInclude;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@JsonInclude(JsonInclude.Include.NON_NULL)
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WebHookRequestDelBankDTO {

  private String eventType;
  private String url;
  private String authorization;
  private String authorizationScheme;

  private static final String SEM_AUTHORIZATION = "NONE";

  public static WebHookRequestDelBankDTO from(String url) {
    return WebHookRequestDelBankDTO
        .builder()
        .eventType(EventTypeWebHookDelbank.PIX_RECEBIDO.getValue())
        .url(url)
        .authorization("")
        .authorizationScheme(SEM_AUTHORIZATION)
        .build();
  }
}
