/*
 * JPA entity for one line of a debt transfer, linking its header, an origin debit and a
 * destination debit under a three-part composite key. An installment plan may also be attached.
 * The origin total counts only the origin parcels that have a destination parcel with the same key
 * fields. The destination total counts every destination parcel. The header sums these per-item
 * totals into its own totals.
 */
package br.com.ralronex.tributos.domain.transferenciadebito;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.transferenciadebito.id.TransferenciaDebitoItemId;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Table(name = "tribtransferenciadebitoitem")
@AllArgsConstructor
@NoArgsConstructor
@Builder
@ToString
@Data
@Entity
public class TransferenciaDebitoItem implements EloEntity<TransferenciaDebitoItemId> {

  /**
   * The key combines the transfer id with the origin and destination debit ids, so a given
   * origin/destination pair can occur only once within one transfer.
   */
  @EmbeddedId
  private TransferenciaDebitoItemId id;

  /**
   * This is left out of JSON because the header serializes its items, and following this back
   * reference would loop.
   */
  @JsonIgnore
  @MetaModelIgnore
  @MapsId("idtransferencia")
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "idtransferencia", referencedColumnName = "idtransferencia")
  private TransferenciaDebito transferenciaDebito;

  /**
   * MapsId fills this key component from the associated debit's id rather than from a separate
   * column mapping.
   */
  @MapsId("iddebitoorigem")
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "iddebitoorigem", referencedColumnName = "iddebito")
  private Debito debitoOrigem;

  @MapsId("iddebitodestino")
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "iddebitodestino", referencedColumnName = "iddebito")
  private Debito debitoDestino;

  /**
   * This is not part of the key, and the factory never sets it, so it stays null unless assigned
   * elsewhere.
   */
  @ManyToOne(fetch = FetchType.LAZY)
  @JoinColumn(name = "idparcelamento", referencedColumnName = "idparcelamento")
  private Parcelamento parcelamento;

  /**
   * The header's id must already be set, or the transfer part of the key is null. The new item is
   * not added to the header's debitos list, so the caller must add it for the cascade to save it.
   */
  public static TransferenciaDebitoItem from(TransferenciaDebito transferenciaDebito,
      Debito debitoOrigem, Debito debitoDestino) {
    final TransferenciaDebitoItem transferenciaDebitoItem = new TransferenciaDebitoItem();
    transferenciaDebitoItem
        .setId(TransferenciaDebitoItemId.from(transferenciaDebito.getId(),
            debitoOrigem.getId(), debitoDestino.getId()));
    transferenciaDebitoItem.setTransferenciaDebito(transferenciaDebito);
    transferenciaDebitoItem.setDebitoOrigem(debitoOrigem);
    transferenciaDebitoItem.setDebitoDestino(debitoDestino);
    return transferenciaDebitoItem;
  }

  // Origin parcels that have a destination parcel with the same entidade, exercicio, divida and parcela
  public List<DebitoParcela> getParcelasDebitoOrigem() {
    // Each origin parcel is compared with every destination parcel, so the cost is origin count
    // times destination count. For example, if origin has parcels 1, 2 and 3 and destination has 1
    // and 2 with equal entidade, exercicio and divida, the result is parcels 1 and 2.
    return debitoOrigem.getParcelas().stream()
        .filter(
            parcelaOrigem -> debitoDestino.getParcelas().stream().anyMatch(
                parcelaDestino -> Objects.equals(parcelaDestino.getId().getEntidade(),
                    parcelaOrigem.getId().getEntidade())
                    && Objects.equals(parcelaDestino.getId().getExercicio(),
                    parcelaOrigem.getId().getExercicio())
                    && Objects.equals(parcelaDestino.getId().getDivida(),
                    parcelaOrigem.getId().getDivida())
                    && Objects.equals(parcelaDestino.getId().getParcela(),
                    parcelaOrigem.getId().getParcela())))
        .collect(Collectors.toList());
  }

  /**
   * Sums only the matched origin parcels and returns 0 when none match.
   */
  public BigDecimal getValorTotalParcelasDebitoOrigem() {
    return getParcelasDebitoOrigem().stream().map(DebitoParcela::getValorTotal)
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }

  /**
   * Unlike the origin total, this sums every destination parcel with no matching. If destination
   * holds parcels 1 to 4 at 10.00 each but origin only matches 1 and 2, this returns 40.00 while
   * the origin side sums just two parcels.
   */
  public BigDecimal getValorTotalParcelasDebitoDestino() {
    return debitoDestino.getParcelas().stream().map(DebitoParcela::getValorTotal)
        .reduce(BigDecimal.ZERO, BigDecimal::add);
  }
}
