/*
 * Maps one line of a request type, naming a tax, a description, quantity, unit value and unit of
 * measure, with optional minimum and maximum values; it belongs to its parent TipoRequerimento
 * through the tiporequerimento column.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotBlank;

import lombok.Data;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * Lombok equality here covers every field, including the parent, whose hash code uses only its id,
 * so hashing does not loop back through the item list.
 */
@Data
@Entity
@Table(name = "TRIBTIPOREQUERIMENTOITEM")
public class TipoRequerimentoItem implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "STRIBTIPOREQUERIMENTOITEM", applyOnMerge = true)
    private Long id;

    // Excluded from toString: the parent's toString already lists its items
    @ManyToOne
    @JoinColumn(name = "tiporequerimento")
    @JsonIgnore
    @MetaModelIgnore
    @ToString.Exclude
    private TipoRequerimento tipoRequerimento;

    @NotBlank(message = "Tributo é obrigatório.")
    private String tributo;

    @NotBlank(message = "Descrição é obrigatória.")
    @Length(max = 60)
    private String descricao;
    /**
     * Quantity and unit value start at zero rather than null, and quantidadeFixa starts false.
     */
    private BigDecimal quantidade = BigDecimal.ZERO;
    private BigDecimal valorUnitario = BigDecimal.ZERO;
    @Length(max = 20, message = "Tamanho máximo da unidade de medida é 20 caracteres.")
    private String unidadeMedida;
    private Boolean quantidadeFixa = Boolean.FALSE;
    private BigDecimal valorMinimo;
    private BigDecimal valorMaximo;
}
