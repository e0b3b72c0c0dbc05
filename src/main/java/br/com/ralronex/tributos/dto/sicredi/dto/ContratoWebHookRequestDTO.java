/*
 * Builds the JSON body that registers a webhook contract for a Convenio; its fields are left out
 * of the serialized output when null, so unset fields are not sent. from() derives cooperativa
 * from the account's agency, posto and codBeneficiario from the Convenio, and subscribes to the
 * single LIQUIDACAO event.
 */
package br.com.ralronex.tributos.dto.sicredi.dto;

import br.com.ralronex.tributos.domain.Convenio;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Builder
@Getter
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ContratoWebHookRequestDTO {

  private String idContrato;
  private String cooperativa;
  private String posto;
  private String codBeneficiario;
  private List<String> eventos;
  private String url;
  private String urlStatus;
  private String contratoStatus;
  private String nomeResponsavel;
  private String email;
  private String telefone;

  private static final String WEBHOOK_EVENTO = "LIQUIDACAO";

  /**
   * The one status argument fills both urlStatus and contratoStatus; idContrato, nomeResponsavel,
   * email and telefone stay null and are omitted. A null convenio, account or agency throws
   * NullPointerException.
   */
  public static ContratoWebHookRequestDTO from(final Convenio convenio, final String url, final String status) {
    return ContratoWebHookRequestDTO.builder()
      .cooperativa(convenio.getContaBancaria().getAgencia().getAgencia())
      .posto(convenio.getCodigoPosto())
      .codBeneficiario(convenio.getNumeroConvenio())
      .eventos(new ArrayList<>(Collections.singletonList(WEBHOOK_EVENTO)))
      .url(url)
      .urlStatus(status)
      .contratoStatus(status)
      .build();
  }

}
