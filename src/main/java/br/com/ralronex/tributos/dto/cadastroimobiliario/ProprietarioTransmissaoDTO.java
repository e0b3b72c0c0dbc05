/*
 * Builds a read-only summary of one ITBI transfer party, giving the name, share percentage and
 * party type. The name and type come from the entity's composite id.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.ProprietarioItbi;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class ProprietarioTransmissaoDTO {

  private String nome;

  private BigDecimal percentual;

  private String tipo;

  public static ProprietarioTransmissaoDTO from(ProprietarioItbi proprietarioItbi) {

    ProprietarioTransmissaoDTO proprietarioTransmissaoDTO = new ProprietarioTransmissaoDTO();

    // The person is reached through the composite id, so both the id and its pessoa must be
    // present.
    proprietarioTransmissaoDTO.setNome(proprietarioItbi.getId().getPessoa().getNome());
    proprietarioTransmissaoDTO.setPercentual(proprietarioItbi.getPercentual());
    // Stores the party type's value string rather than the type itself.
    proprietarioTransmissaoDTO.setTipo(proprietarioItbi.getId().getTipoProprietarioItbi().getValue());

    return proprietarioTransmissaoDTO;
  }
}
