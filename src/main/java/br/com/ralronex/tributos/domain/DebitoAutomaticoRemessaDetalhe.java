/*
 * Maps one detail row of an automatic-debit remittance: it ties a DebitoAutomaticoRemessa header
 * to one debt and one bloqueto. The debt and bloqueto links are read-only many-to-one joins built
 * by formulas over this row's own scalar columns, so pointing a row at another debt or bloqueto
 * means changing those scalar fields, not the associations. Both links are lazy and excluded from
 * JSON.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;

import com.fasterxml.jackson.annotation.JsonIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.hibernate.annotations.JoinColumnOrFormula;
import org.hibernate.annotations.JoinColumnsOrFormulas;
import org.hibernate.annotations.JoinFormula;

/**
 * Equality and hash code use only id, so two instances that have not yet been persisted and both
 * have a null id compare equal.
 */
@Data
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBREMDEBITOAUTOMATICODETALHE")
@SuppressWarnings("PMD")
public class DebitoAutomaticoRemessaDetalhe implements EloEntity<Long> {

    @Id
    @EloSequence(sequenceName = "S05REMDEBITOAUTOMATICODETALHE")
    @Column(name = "IDREMDEBITOAUTOMATICODET")
    private Long id;
    
    @ManyToOne
    @JoinColumn(name = "IDREMDEBITOAUTOMATICO", referencedColumnName = "IDREMDEBITOAUTOMATICO")
    private DebitoAutomaticoRemessa debitoAutomaticoRemessa;
    
    @NotNull(message = "Entidade é obrigatório na Débito Parcela")
    private Long entidade;
    
    @NotNull(message = "Exercício vigente é obrigatório na Débito Parcela")
    private Long exercicio;
    
    @NotNull(message = "Tipo Cadastro é obrigatório para a Débito Parcela")
    private Long tipoCadastro;
    
    @NotNull(message = "Cadastro Geral é obrigatório para a Débito Parcela") 
    private Long cadastroGeral;
    
    /**
     * The Java name differs from the column: the value is stored in guiarecolhimento, and the
     * debito join formula refers to it by that column name.
     */
    @NotNull(message = "Dívida é obrigatório para a Débito Parcela")
    @Column(name = "guiarecolhimento")
    private Long divida;
    
    @NotNull(message = "Subdivida é obrigatório para a Débito Parcela")
    private Long subDivida;
    
    /**
     * Parcela is nullable and is not among the debito join columns, so several detail rows for
     * different installments resolve to the same Debito.
     */
    private Long parcela;
    
    /**
     * Six key columns (entidade, exercicio, tipoCadastro, cadastroGeral, guiarecolhimento,
     * subdivida) must all match a Debito row for this association to resolve.
     */
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicio", referencedColumnName = "exercicio")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "tipoCadastro", referencedColumnName = "tipoCadastro")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "cadastroGeral", referencedColumnName = "cadastroGeral")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "guiarecolhimento", referencedColumnName = "guiarecolhimento")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "subdivida", referencedColumnName = "subdivida"))  
    })
    private Debito debito;
    
    @NotNull
    private Long exercicioBloqueto;
    
    /**
     * Stored in column bloqueto, which the bloqueto join formula below matches together with
     * entidade and exercicioBloqueto.
     */
    @NotNull
    @Column(name = "bloqueto")
    private Long numeroBloqueto;
    
    @JsonIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumnsOrFormulas({
        @JoinColumnOrFormula(formula = @JoinFormula(value = "entidade", referencedColumnName = "entidade")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "exercicioBloqueto", referencedColumnName = "exercicioBloqueto")),
        @JoinColumnOrFormula(formula = @JoinFormula(value = "bloqueto", referencedColumnName = "bloqueto"))
    })
    private Bloqueto bloqueto;
    
    /**
     * Not persisted, and it starts as FALSE for every new instance, including ones loaded from the
     * database.
     */
    @Transient
    private Boolean apagarRegistro = Boolean.FALSE;

}
