/*
 * Builds a short summary record of a negativação agreement, holding only its id, description,
 * company and integration environment, through the Lombok-generated builder.
 */
package br.com.ralronex.tributos.dto.negativacao;

import br.com.ralronex.tributos.domain.negativacao.ConvenioNegativacao;
import br.com.ralronex.tributos.enums.AmbienteIntegracaoEnum;
import br.com.ralronex.tributos.enums.negativacao.EmpresaNegativacao;

import lombok.Builder;

@Builder
public record ConvenioNegativacaoResumoDTO(
    Long id,
    String descricao,
    EmpresaNegativacao empresaNegativacao,
    AmbienteIntegracaoEnum ambienteIntegracao) {
  /**
   * Copies getEmpresa into empresaNegativacao; a null argument throws NullPointerException at the
   * first getter.
   */
  public static ConvenioNegativacaoResumoDTO from(ConvenioNegativacao convenioNegativacao) {
    return ConvenioNegativacaoResumoDTO.builder()
        .id(convenioNegativacao.getId())
        .descricao(convenioNegativacao.getDescricao())
        .empresaNegativacao(convenioNegativacao.getEmpresa())
        .ambienteIntegracao(convenioNegativacao.getAmbienteIntegracao())
        .build();
  }
}
