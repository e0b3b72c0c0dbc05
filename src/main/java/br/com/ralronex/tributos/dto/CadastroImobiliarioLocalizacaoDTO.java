/*
 * Builds a location summary of a CadastroImobiliario from its quadricula id, quadra text and lote
 * value.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;

import lombok.Data;

@Data
public class CadastroImobiliarioLocalizacaoDTO {

  private String quadriculaInscricaoCadastral;
  private String quadraDescr;
  private String loteInscricaoCadastral;
  private String loteDescr;

  public static CadastroImobiliarioLocalizacaoDTO from(CadastroImobiliario cadastroImobiliario) {
    CadastroImobiliarioLocalizacaoDTO dto = new CadastroImobiliarioLocalizacaoDTO();
    // Quadricula is optional here, so its field stays null when it is absent.
    if(cadastroImobiliario.getQuadriculaLocalizacao() != null) {
      dto.setQuadriculaInscricaoCadastral(cadastroImobiliario.getQuadriculaLocalizacao().getId());
    }
    // Quadra location has no null check, so it must be present.
    dto.setQuadraDescr(
        cadastroImobiliario.getQuadraLocalizacao().getQuadra());
    // Both lote fields get the same getLoteLocalizacao value.
    dto.setLoteInscricaoCadastral(cadastroImobiliario.getLoteLocalizacao());
    dto.setLoteDescr(cadastroImobiliario.getLoteLocalizacao());
    return dto;
  }
}
