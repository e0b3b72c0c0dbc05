/*
 * Mutable holder for one debit item and its saldo amount; Lombok generates the no-argument
 * constructor, getters and setters, and the two explicit constructors fill either all twelve
 * fields or only the two identifiers and the balance.
 */
package br.com.ralronex.tributos.dto.devolucaocredito;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
@Getter
@Setter
public class DebitoDevolucaoCreditoItemDTO {

  /**
   * These fields are package-private, so code in this package can read and write them directly as
   * well as through the generated accessors.
   */
  Long entidade;
  Long exercicio;
  Long tipoCadastro;
  Long cadastroGeral;
  Long divida;
  Long subDivida;
  Long parcela;
  String tributo;
  String descricao;
  Long idDebitoParcelaReceita;
  Long idPagamentoBloqueto;
  BigDecimal saldo;

  public DebitoDevolucaoCreditoItemDTO(
      Long entidade,
      Long exercicio,
      Long tipoCadastro,
      Long cadastroGeral,
      Long divida,
      Long subDivida,
      Long parcela,
      String tributo,
      String descricao,
      Long idDebitoParcelaReceita,
      Long idPagamentoBloqueto,
      BigDecimal saldo) {
    this.entidade = entidade;
    this.exercicio = exercicio;
    this.tipoCadastro = tipoCadastro;
    this.cadastroGeral = cadastroGeral;
    this.divida = divida;
    this.subDivida = subDivida;
    this.parcela = parcela;
    this.tributo = tributo;
    this.descricao = descricao;
    this.idDebitoParcelaReceita = idDebitoParcelaReceita;
    this.idPagamentoBloqueto = idPagamentoBloqueto;
    this.saldo = saldo;
  }

  /**
   * Leaves entidade through descricao null, so callers who build an item this way must not rely on
   * those getters.
   */
  public DebitoDevolucaoCreditoItemDTO(
      Long idDebitoParcelaReceita, Long idPagamentoBloqueto, BigDecimal saldo) {
    this.idDebitoParcelaReceita = idDebitoParcelaReceita;
    this.idPagamentoBloqueto = idPagamentoBloqueto;
    this.saldo = saldo;
  }
}
