/*
 * JPA entity for the header of one debt transfer, which owns the item rows that each pair an
 * origin debit with a destination debit. The origin and destination totals are not stored; each is
 * summed over the items on every call. The static factory fills in the creation date and the
 * current user from the security context.
 */
package br.com.ralronex.tributos.domain.transferenciadebito;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Equality and hash leave out debitos because each item's generated equals includes its back
 * reference to this header, so including the list would recurse.
 */
@Table(name = "tribtransferenciadebito")
@NoArgsConstructor
@Data
@ToString(of = "id")
@EqualsAndHashCode(exclude = "debitos")
@Entity
public class TransferenciaDebito implements EloEntity<Long> {

  @Id
  @EloSequence(sequenceName = "s05idtransferencia")
  @Column(name = "idtransferencia")
  private Long id;
  private String observacao;
  @Column(name = "fundamentolegal")
  private String fundamentoLegal;
  @Column(name = "idarquivo")
  private Long idArquivo;
  private LocalDate data;
  private String usuario;

  /**
   * The items own the foreign key through their embedded id. Saving the header cascades to them,
   * and removing one from this list deletes its row on flush.
   */
  @OneToMany(mappedBy = "id.idTransferencia", cascade = CascadeType.ALL, orphanRemoval = true)
  private List<TransferenciaDebitoItem> debitos = new ArrayList<>();

  /**
   * Adds each item's matched origin total starting from zero, so an empty list gives 0. For
   * example, items worth 100.00 and 50.50 give 150.50.
   */
  public BigDecimal getValorTotalOrigem() {
    return debitos.stream()
        .map(TransferenciaDebitoItem::getValorTotalParcelasDebitoOrigem)
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  public BigDecimal getValorTotalDestino() {
    return debitos.stream()
        .map(TransferenciaDebitoItem::getValorTotalParcelasDebitoDestino)
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  /**
   * The id comes from the caller and the item list starts empty. The date is today's local date.
   */
  public static TransferenciaDebito from(Long id, String observacao, String fundamentoLegal) {
    final TransferenciaDebito transferencia = new TransferenciaDebito();
    transferencia.setId(id);
    transferencia.setObservacao(observacao);
    transferencia.setFundamentoLegal(fundamentoLegal);
    transferencia.setData(LocalDate.now());
    transferencia.setUsuario(SecurityUtils.getUserAise());
    return transferencia;
  }
}
