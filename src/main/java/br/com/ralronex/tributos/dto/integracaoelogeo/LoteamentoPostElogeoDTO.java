/*
 * Carries a validated subdivision request and maps it to a Loteamento, copying codigo and nome;
 * distrito and setor are checked but never copied.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import br.com.ralronex.tributos.domain.Loteamento;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LoteamentoPostElogeoDTO {

  @NotNull
  private String distrito;
  @NotNull
  private String setor;
  /**
   * Not required, so the entity's loteamento number may be null.
   */
  private Long codigo;
  @NotNull
  private String nome;

  public Loteamento toEntity() {
    Loteamento loteamento = new Loteamento();
    loteamento.setLoteamento(getCodigo());
    loteamento.setDescricao(getNome());
    return loteamento;
  }

}
