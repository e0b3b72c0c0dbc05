/*
 * Holds one receita's amounts for a debt parcel and derives discounts and totals from them. Each
 * apply method sets one discount field to a percentage of its matching base amount through
 * calculaDesconto. A base amount must therefore be set before its discount is applied. Applying
 * again overwrites the discount rather than adding to it. getValorTotal nets the four discounts
 * off the four base amounts, while getValorTotalSemDesconto ignores the discounts.
 */
package br.com.ralronex.tributos.service.mobile;

import br.com.ralronex.tributos.util.CalculoValoresConstants;

import java.math.BigDecimal;

public class DebitoParcelaReceitaDTO {

  private Long idDebitoParcelaReceita;

  private Integer entidade;

  private Integer exercicio;

  private Integer tipoCadastro;

  private Integer cadastroGeral;

  private Integer guiaRecolhimento;

  private Integer subDivida;

  private Integer parcela;

  private String receita;

  /**
   * Amounts start at zero so that the totals can add them directly. A setter given null would make
   * both total methods throw.
   */
  private BigDecimal valor = BigDecimal.ZERO;

  private BigDecimal valorJuros = BigDecimal.ZERO;

  private BigDecimal valorMulta = BigDecimal.ZERO;

  private BigDecimal valorCorrecao = BigDecimal.ZERO;

  /**
   * Discount fields hold absolute amounts, not percentages. The apply methods fill them, or
   * callers can set them directly.
   */
  private BigDecimal valorDesconto = BigDecimal.ZERO;

  private BigDecimal valorDescontoJuros = BigDecimal.ZERO;

  private BigDecimal valorDescontoMulta = BigDecimal.ZERO;

  private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;

  public Long getIdDebitoParcelaReceita() {
    return idDebitoParcelaReceita;
  }

  public void setIdDebitoParcelaReceita(Long idDebitoParcelaReceita) {
    this.idDebitoParcelaReceita = idDebitoParcelaReceita;
  }

  public Integer getEntidade() {
    return entidade;
  }

  public void setEntidade(Integer entidade) {
    this.entidade = entidade;
  }

  public Integer getExercicio() {
    return exercicio;
  }

  public void setExercicio(Integer exercicio) {
    this.exercicio = exercicio;
  }

  public Integer getTipoCadastro() {
    return tipoCadastro;
  }

  public void setTipoCadastro(Integer tipoCadastro) {
    this.tipoCadastro = tipoCadastro;
  }

  public Integer getCadastroGeral() {
    return cadastroGeral;
  }

  public void setCadastroGeral(Integer cadastroGeral) {
    this.cadastroGeral = cadastroGeral;
  }

  public Integer getGuiaRecolhimento() {
    return guiaRecolhimento;
  }

  public void setGuiaRecolhimento(Integer guiaRecolhimento) {
    this.guiaRecolhimento = guiaRecolhimento;
  }

  public Integer getSubDivida() {
    return subDivida;
  }

  public void setSubDivida(Integer subDivida) {
    this.subDivida = subDivida;
  }

  public Integer getParcela() {
    return parcela;
  }

  public void setParcela(Integer parcela) {
    this.parcela = parcela;
  }

  public String getReceita() {
    return receita;
  }

  public void setReceita(String receita) {
    this.receita = receita;
  }

  public BigDecimal getValor() {
    return valor;
  }

  public void setValor(BigDecimal valor) {
    this.valor = valor;
  }

  public BigDecimal getValorJuros() {
    return valorJuros;
  }

  public void setValorJuros(BigDecimal valorJuros) {
    this.valorJuros = valorJuros;
  }

  public BigDecimal getValorMulta() {
    return valorMulta;
  }

  public void setValorMulta(BigDecimal valorMulta) {
    this.valorMulta = valorMulta;
  }

  public BigDecimal getValorCorrecao() {
    return valorCorrecao;
  }

  public void setValorCorrecao(BigDecimal valorCorrecao) {
    this.valorCorrecao = valorCorrecao;
  }

  public BigDecimal getValorDesconto() {
    return valorDesconto;
  }

  public void setValorDesconto(BigDecimal valorDesconto) {
    this.valorDesconto = valorDesconto;
  }

  public BigDecimal getValorDescontoJuros() {
    return valorDescontoJuros;
  }

  public void setValorDescontoJuros(BigDecimal valorDescontoJuros) {
    this.valorDescontoJuros = valorDescontoJuros;
  }

  public BigDecimal getValorDescontoMulta() {
    return valorDescontoMulta;
  }

  public void setValorDescontoMulta(BigDecimal valorDescontoMulta) {
    this.valorDescontoMulta = valorDescontoMulta;
  }

  public BigDecimal getValorDescontoCorrecao() {
    return valorDescontoCorrecao;
  }

  public void setValorDescontoCorrecao(BigDecimal valorDescontoCorrecao) {
    this.valorDescontoCorrecao = valorDescontoCorrecao;
  }

  /**
   * A percentage of 10 on a valor of 250.00 gives 250.00 × 10 / 100 = 25.00, before rounding to
   * the configured scale.
   */
  public void applyDescontoPrincipal(BigDecimal percentualDesconto) {
    this.valorDesconto = calculaDesconto(this.valor, percentualDesconto);
  }

  public void applyDescontoJuros(BigDecimal percentualDesconto) {
    this.valorDescontoJuros = calculaDesconto(this.valorJuros, percentualDesconto);
  }

  public void applyDescontoMulta(BigDecimal percentualDesconto) {
    this.valorDescontoMulta = calculaDesconto(this.valorMulta, percentualDesconto);
  }

  public void applyDescontoCorrecao(BigDecimal percentualDesconto) {
    this.valorDescontoCorrecao = calculaDesconto(this.valorCorrecao, percentualDesconto);
  }

  /**
   * Multiplies by the percentage, divides by 100, then rounds half up to QUANTIDADE_CASAS_DECIMAIS
   * places. Dividing by 100 always gives an exact decimal, so the unrounded divide cannot throw
   * for lack of a rounding mode. A null percentage throws.
   */
  private BigDecimal calculaDesconto(BigDecimal valor, BigDecimal percentualDesconto) {
    // A zero or negative percentage gives a zero discount, so a negative rate can never raise the
    // total.
    if (percentualDesconto.compareTo(BigDecimal.ZERO) > 0) {
      return valor
          .multiply(percentualDesconto)
          .divide(CEM)
          .setScale(
              CalculoValoresConstants.QUANTIDADE_CASAS_DECIMAIS.intValue(), BigDecimal.ROUND_HALF_UP);
    } else {
      return BigDecimal.ZERO;
    }
  }

  /**
   * Divisor that turns a percentage into a fraction.
   */
  private static final BigDecimal CEM = BigDecimal.valueOf(100);

  /**
   * With valor 100.00, juros 10.00, multa 2.00, correcao 3.00 and a 10 percent principal discount
   * of 10.00, the result is 115.00 − 10.00 = 105.00.
   */
  public BigDecimal getValorTotal() {
    return this.valor
        .add(this.valorJuros)
        .add(this.valorMulta)
        .add(this.valorCorrecao)
        .subtract(this.valorDesconto)
        .subtract(this.valorDescontoJuros)
        .subtract(this.valorDescontoMulta)
        .subtract(this.valorDescontoCorrecao);
  }

  /**
   * Gross amount before discounts. Subtracting getValorTotal from it gives the sum of the four
   * discount fields.
   */
  public BigDecimal getValorTotalSemDesconto() {
    return this.valor.add(this.valorJuros).add(this.valorMulta).add(this.valorCorrecao);
  }
}
