/*
 * Links one item of a petition lot to a source document and records an optional inconsistency
 * message for it. Its three amounts are summed on demand from that document's debt items, so
 * reading any of them loads the lazy document and its debt item collection.
 */
package br.com.ralronex.tributos.domain.documento.peticao;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Entity
@Table(name = "triblotepeticaoitemdetalhe")
@Getter
@Setter
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class LotePeticaoItemDetalhe implements EloEntity<Long> {

    @Id
    @ToString.Include
    @EqualsAndHashCode.Include
    @EloSequence(sequenceName = "SLOTEPETICAOITEMDETALHE")
    private Long id;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "idlotepeticaoitem", nullable = false)
    @JsonIgnore
    @MetaModelIgnore
    private LotePeticaoItem item;

    @NotNull
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "iddocumento", nullable = false)
    @JsonIgnoreProperties("entidadeTributacao")
    private Documento documento;

    @Length(max = 1000, message = "Tamanho máximo da inconsistência é 1000 caracteres.")
    private String inconsistencia;

    /**
     * Sums each debt item's total from zero; with no debt items the result is 0, and a null total
     * on any item makes the addition throw.
     */
    public BigDecimal getValorTotal() {
        return documento.getDocumentoItemDividaAtivas().stream()
                .map(DocumentoItemDividaAtiva::getTotal)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Same reduction as the total, but over each debt item's getValor.
     */
    public BigDecimal getValor() {
        return documento.getDocumentoItemDividaAtivas().stream()
                .map(DocumentoItemDividaAtiva::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Same reduction over each debt item's additions total; items of 10.00 and 2.50 give 12.50.
     */
    public BigDecimal getValorAcrescimos() {
        return documento.getDocumentoItemDividaAtivas().stream()
                .map(DocumentoItemDividaAtiva::getTotalAcrescimos)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

}
