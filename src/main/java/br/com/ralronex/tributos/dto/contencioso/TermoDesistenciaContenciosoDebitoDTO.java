/*
 * Flattens the composite id of a ContenciosoDebito into one debt line of a withdrawal term.
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.tributos.domain.ContenciosoDebito;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class TermoDesistenciaContenciosoDebitoDTO {

  private String tipoCadastroDescricao;
  private Long tipoCadastro;
  private Long cadastroGeral;
  private Long exercicio;
  private Long divida;
  private Long subDivida;


  public TermoDesistenciaContenciosoDebitoDTO(ContenciosoDebito debito) {
    // The cadastro type is kept twice, as its numeric value and as its description. Both
    // debito.getId() and getTipoCadastro() must be non-null.
    this.setTipoCadastro(debito.getId().getTipoCadastro().getValue());
    this.setTipoCadastroDescricao(debito.getId().getTipoCadastro().getDescricao());
    this.setCadastroGeral(debito.getId().getCadastroGeral());
    this.setExercicio(debito.getId().getExercicio());
    this.setDivida(debito.getId().getDivida());
    this.setSubDivida(debito.getId().getSubDivida());
  }
}
