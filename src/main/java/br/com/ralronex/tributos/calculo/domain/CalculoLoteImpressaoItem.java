/*
 * Maps one entry of a print batch. The entry links the batch to a calculation record by that
 * record's id and gives the entry a position within the batch.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.JoinFormula;

@Entity
@Table(name = "calculoloteimpressaoitem")
@Getter
@Setter
@NoArgsConstructor
@ToString(of = "id")
@EqualsAndHashCode(of = "id")
public class CalculoLoteImpressaoItem implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_calculoloteimpressaoitem")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "idcalculoloteimpressao")
    private CalculoLoteImpressao calculoLoteImpressao;

    /**
     * This plain id is the stored value. The calculoCadastro association below is only read
     * through a join formula on this field, so changing the linked record means setting this id.
     */
    private Long idCalculoCadastro;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinFormula(value = "idCalculoCadastro", referencedColumnName = "id")
    @JsonIgnore
    @MetaModelIgnore
    private CalculoCadastro calculoCadastro;

    private Long ordem;
}
