/*
 * Persists one item of a value adjustment in the tribreajustevaloritem table, linked lazily to its
 * parent ReajusteValor, holding an original and updated value plus an ITBI pair of the same. The
 * static factory builds a fresh item from an alteration DTO.
 */
package br.com.ralronex.tributos.domain.calculo;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.calculo.dto.ReajusteTabelaValorAlteracaoDTO;
import br.com.ralronex.tributos.domain.parcelamento.TipoReajusteValorItem;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "tribreajustevaloritem")
@Data
@EqualsAndHashCode(of = "id")
public class ReajusteValorItem implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(applyOnMerge = true, sequenceName = "s05tribreajustevaloritem")
    private Long id;
    /**
     * Excluded from JSON so serializing an item does not follow the link back to its parent.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idreajustevalor")
    private ReajusteValor reajusteValor;
    /**
     * Stored by constant name, so reordering the enum does not change saved rows.
     */
    @Enumerated(EnumType.STRING)
    private TipoReajusteValorItem tipo;
    private Long idTabela;
    private String descricao;
    /**
     * Amounts start at zero instead of null, so a new item has usable numbers before any
     * calculation fills them.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal valorAtualizado = BigDecimal.ZERO;
    private BigDecimal valorItbi = BigDecimal.ZERO;
    private BigDecimal valorItbiAtualizado = BigDecimal.ZERO;

    /**
     * Copies only the table id and value, so a null value in the DTO replaces the zero default.
     * Id, parent, tipo and descricao stay unset.
     */
    public static ReajusteValorItem of(ReajusteTabelaValorAlteracaoDTO dto) {
        ReajusteValorItem item = new ReajusteValorItem();

        item.setIdTabela(dto.getIdTabela());
        item.setValor(dto.getValor());

        return item;
    }
}
