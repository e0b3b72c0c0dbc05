/*
 * Maps one detail row of tcecontroleimplantacaoitem, tied to its control row and to a debit
 * installment by plain numeric ids rather than entity links. It records the tax classification,
 * legal and debit situation, key dates, amount, legal basis, correction form and debt. Equality
 * and hashing use only the id.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.math.BigDecimal;
import java.time.LocalDate;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "tcecontroleimplantacaoitem")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString
public class ImplantacaoSaldoItem implements EloEntity<Long> {

    /**
     * An allocation size of 1 fetches each id from the sequence per insert, so stored ids match
     * sequence values exactly.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "s05IDTCECONTROLEIMPITEM")
    @SequenceGenerator(name = "s05IDTCECONTROLEIMPITEM", sequenceName = "s05IDTCECONTROLEIMPITEM", allocationSize = 1)
    private Long id;

    /**
     * Holds only the control row's id, so loading an item never loads or joins its
     * ImplantacaoSaldo.
     */
    @Column(name = "idcontrole")
    private Long implantacaoSaldo;

    /**
     * Plain id of the debit installment, not an entity reference.
     */
    @Column(name = "iddebitoparcelareceita")
    private Long debitoParcelaTributo;

    @Column(name = "classificacaoreceita")
    private ClassificacaoTipoTributo classificacaoTipoTributo;

    private SituacaoLegal situacaoLegal;
    private Long situacaoDebito;
    private LocalDate dataLancamento;
    private LocalDate dataSituacao;
    private LocalDate dataDividaAtiva;
    /**
     * Defaults to zero so an unset amount is never null.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private Long fundamentolegal;
    private Long formaCorrecao;
    private Long divida;

    /**
     * JPA needs this no-argument constructor to instantiate rows.
     */
    public ImplantacaoSaldoItem() {
    }
}
