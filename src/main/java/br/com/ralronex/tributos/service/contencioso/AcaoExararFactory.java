/*
 * Turns a parecer value into the action bean that applies it. There is one lookup for cancelling
 * and one for keeping debts, and each throws for a value it does not support. The four action
 * beans are injected through the Lombok constructor.
 */
package br.com.ralronex.tributos.service.contencioso;

import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Component;

@AllArgsConstructor
@Component
public class AcaoExararFactory {

  private AcaoDeferir acaoDeferir;
  private AcaoIndeferir acaoIndeferir;
  private AcaoDeferirParcial acaoDeferirParcial;
  private AcaoDesistir acaoDesistir;

  /**
   * Only DEFERIDO and DEFPARCIAL can cancel; INDEFERIDO, DESISTENCIA and every other value throw
   * IllegalArgumentException, and a null value makes the switch throw NullPointerException.
   */
  public AcaoExararCancelarDebito getExararCancelarDebito(SituacaoContenciosoDebito acaoExararEnum) {
    AcaoExararCancelarDebito acaoDeferir;
    switch (acaoExararEnum) {
      case DEFERIDO:
        acaoDeferir = this.acaoDeferir;
        break;
      case DEFPARCIAL:
        acaoDeferir = acaoDeferirParcial;
        break;
      default:
        throw new IllegalArgumentException("Ação para exarar é inválida " + acaoExararEnum);
    }

    return acaoDeferir;
  }

  /**
   * INDEFERIDO and DEFCONTENCIOSOPARCIAL share the same action; any value not listed throws
   * IllegalArgumentException.
   */
  public AcaoExararManterDebito getExararManterDebito(SituacaoContenciosoDebito acaoExararEnum) {
    AcaoExararManterDebito acaoDeferir;
    switch (acaoExararEnum) {
      case DEFERIDO:
        acaoDeferir = this.acaoDeferir;
        break;
      case DEFPARCIAL:
        acaoDeferir = acaoDeferirParcial;
        break;
      case INDEFERIDO:
      case DEFCONTENCIOSOPARCIAL:
        acaoDeferir = acaoIndeferir;
        break;
      case DESISTENCIA:
        acaoDeferir = acaoDesistir;
        break;
      default:
        throw new IllegalArgumentException("Ação para exarar é inválida" + acaoExararEnum);
    }

    return acaoDeferir;
  }

}
