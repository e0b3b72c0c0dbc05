/*
 * Carries the ids needed to ask for a payment slip: a debit id, an optional installment-plan id
 * and a list of installment numbers. from builds one for a single ITBI debit, with installment
 * list [1] and no plan id. geraBoletoPorIdParcelamento tells whether the plan id should drive slip
 * generation.
 */
package br.com.ralronex.tributos.dto.mobile;

import br.com.ralronex.tributos.ws.rest.dto.DebitoItbiDTO;

import java.util.Arrays;
import java.util.List;

public class DebitoBloquetoMobileDTO {

  private Long idDebito;
  private Long idParcelamento;
  private List<Integer> parcelas;

  public static DebitoBloquetoMobileDTO from(DebitoItbiDTO debitoItbi) {
    DebitoBloquetoMobileDTO debitoBloqueto = new DebitoBloquetoMobileDTO();
    debitoBloqueto.setIdDebito(debitoItbi.getIdDebito());
    // Arrays.asList returns a fixed-size list, so adding an installment to it throws
    // UnsupportedOperationException.
    debitoBloqueto.setParcelas(Arrays.asList(1));
    return debitoBloqueto;
  }

  public boolean geraBoletoPorIdParcelamento() {
    // Returns true only for a positive plan id. A null, zero or negative id gives false.
    return idParcelamento != null && idParcelamento.intValue() > 0;
  }

  public Long getIdDebito() {
    return idDebito;
  }

  public void setIdDebito(Long idDebito) {
    this.idDebito = idDebito;
  }

  public Long getIdParcelamento() {
    return idParcelamento;
  }

  public void setIdParcelamento(Long idParcelamento) {
    this.idParcelamento = idParcelamento;
  }

  public List<Integer> getParcelas() {
    return parcelas;
  }

  public void setParcelas(List<Integer> parcelas) {
    this.parcelas = parcelas;
  }
}
