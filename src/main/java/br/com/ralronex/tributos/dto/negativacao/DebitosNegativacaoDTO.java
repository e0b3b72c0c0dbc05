/*
 * Carries one debt installment's identifying codes and amounts, built by one of two static
 * factories. from fills every field from a NegativacaoItem and the tax-installment record it
 * points to, while fromProjection fills only the codes and total from a query projection. Lombok
 * @Data adds accessors, equals and hashCode, and @Builder lets each factory set only the fields it
 * has.
 */
package br.com.ralronex.tributos.dto.negativacao;

import br.com.ralronex.tributos.domain.negativacao.NegativacaoItem;

import java.math.BigDecimal;

import lombok.Builder;
import lombok.Data;

/** Representação dos debitos e dos itens de negativação */
@Data
@Builder
public class DebitosNegativacaoDTO {

  /**
   * Holds the negativação item's own id and is set only by from; the debt's id goes in idDebito.
   */
  private Long id;
  private Long exercicio;
  private Long tipoCadastro;
  private Long cadastroGeral;
  private Long divida;
  private String descricaoDivida;
  private Long subDivida;
  private Long parcela;
  private String tributo;
  private String descricaoTributo;
  private Long idDebito;
  /**
   * All five amounts come from the item itself, not from the tax-installment record.
   */
  private BigDecimal valorPrincipal;
  private BigDecimal valorJuros;
  private BigDecimal valorMulta;
  private BigDecimal valorCorrecao;
  private BigDecimal valorTotal;

  /**
   * Reads the codes through getDebitoParcelaTributo, the debt description through
   * getDebitoParcela().getDebito().getDivida() and the tax description through getTributoEntity(),
   * so a null link anywhere on these chains throws NullPointerException.
   */
  public static DebitosNegativacaoDTO from(NegativacaoItem negativacaoItem) {

    return DebitosNegativacaoDTO.builder()
        .id(negativacaoItem.getId())
        .exercicio(negativacaoItem.getDebitoParcelaTributo().getExercicio())
        .tipoCadastro(negativacaoItem.getDebitoParcelaTributo().getTipoCadastro())
        .cadastroGeral(negativacaoItem.getDebitoParcelaTributo().getCadastroGeral())
        .divida(negativacaoItem.getDebitoParcelaTributo().getDivida())
        .descricaoDivida(
            negativacaoItem.getDebitoParcelaTributo().getDebitoParcela().getDebito().getDivida().getDescricao())
        .subDivida(negativacaoItem.getDebitoParcelaTributo().getSubDivida())
        .parcela(negativacaoItem.getDebitoParcelaTributo().getParcela())
        .tributo(negativacaoItem.getDebitoParcelaTributo().getTributo())
        .descricaoTributo(
            negativacaoItem.getDebitoParcelaTributo().getTributoEntity().getDescricao())
        .idDebito(negativacaoItem.getDebitoParcelaTributo().getIdDebito())
        .valorPrincipal(negativacaoItem.getValorPrincipal())
        .valorJuros(negativacaoItem.getValorJuros())
        .valorMulta(negativacaoItem.getValorMulta())
        .valorCorrecao(negativacaoItem.getValorCorrecao())
        .valorTotal(negativacaoItem.getValorTotal())
        .build();
  }

  /**
   * Leaves id, tipoCadastro, cadastroGeral, tributo, descricaoTributo and the principal, interest,
   * fine and correction amounts null.
   */
  public static DebitosNegativacaoDTO fromProjection(
      DebitosAgrupadosNegativacaoProjection projection) {
    return DebitosNegativacaoDTO.builder()
        .idDebito(projection.getIdDebito())
        .exercicio(projection.getExercicio())
        .divida(projection.getDivida())
        .descricaoDivida(projection.getDescricaoDivida())
        .subDivida(projection.getSubDivida())
        .parcela(projection.getParcela())
        .valorTotal(projection.getValorTotal())
        .build();
  }
}
