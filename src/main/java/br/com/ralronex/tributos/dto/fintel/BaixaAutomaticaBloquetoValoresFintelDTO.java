/*
 * JAXB binding for one reference month's amounts in an automatic settlement, read directly from
 * fields by element name, with Lombok accessors.
 */
package br.com.ralronex.tributos.dto.fintel;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class BaixaAutomaticaBloquetoValoresFintelDTO {
  @XmlElement(name = "MesRef")
  private String mesReferencia;
  @XmlElement(name = "ValorIss")
  private BigDecimal valorIss;
  @XmlElement(name = "ValorDeducao")
  private BigDecimal valorDeducao;
  @XmlElement(name = "ValorDesconto")
  private BigDecimal valorDesconto;
  /**
   * The tag is spelled ValorPincipal, so the XML must carry that exact name for the principal to
   * bind.
   */
  @XmlElement(name = "ValorPincipal")
  private BigDecimal valorPrincipal;
  @XmlElement(name = "ValorCorrecao")
  private BigDecimal valorCorrecao;
  @XmlElement(name = "ValorJuros")
  private BigDecimal valorJuros;
  @XmlElement(name = "ValorMulta")
  private BigDecimal valorMulta;
  @XmlElement(name = "ValorTotal")
  private BigDecimal valorTotal;

  /**
   * Adds principal, interest, fine and correction, leaving out ISS, deduction, discount and the
   * bound total; for example 100 + 2 + 1 + 3 gives 106, and a null in any of the four throws
   * NullPointerException.
   */
  public BigDecimal getValorTotalCalculado() {
    return valorPrincipal.add(valorJuros).add(valorMulta).add(valorCorrecao);
  }
}
