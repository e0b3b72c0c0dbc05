/*
 * Stores one grouping entry of a batch-generation setup: a table and column or a dynamic-field id,
 * plus an alias, a field type and a position. Rows belong to a CalculoGeracaoLote and are saved
 * and deleted through its agrupamentos list, which cascades to them.
 */
package br.com.ralronex.tributos.calculo.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import br.com.ralronex.tributos.domain.camposdinamicos.TipoCampo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@NoArgsConstructor
@Entity
@Table(name = "calculogeracaoloteagrupamento")
public class CalculoGeracaoLoteAgrupamento implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "seq_calculoagrupamento", applyOnMerge = true)
    private Long id;

    /**
     * Owning side of the link, so this field is what writes idgeracaolote. It is kept out of JSON
     * so that serializing a parent does not loop back through its children.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne
    @JoinColumn(name = "idgeracaolote")
    private CalculoGeracaoLote calculoGeracaoLote;

    @Length(max = 100)
    private String descricao;

    @Length(max = 50)
    private String tabela;

    @Length(max = 50)
    private String campo;

    private Long idCampoDinamico;

    @Length(max = 50)
    private String aliasCampo;

    /**
     * Stored as the constant's name, so renaming a TipoCampo constant leaves existing rows
     * unmappable, while reordering the constants is harmless.
     */
    @Enumerated(EnumType.STRING)
    private TipoCampo tipoCampo;

    private Long ordem;

}
