/*
 * Links a general registry entry and a debt to a payment method, one row per link. Lombok provides
 * accessors, a no-argument constructor and equality on id alone.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Entity
@Table(name = "tribvinculocadastroformapag")
@NoArgsConstructor
@EqualsAndHashCode(of = {"id"})
@Data
public class VinculoCadastroFormaPagamento implements EloEntity<Long> {

    @Id
    @Column(name = "idvinculocadformapag")
    private Long id;
    // Composite join: both tipocadastro and cadastroGeral must match the referenced CadastroGeral
    // columns for the link to resolve.
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "tipocadastro", referencedColumnName = "tipocadastro"),
            @JoinColumn(name = "cadastroGeral", referencedColumnName = "cadastroGeral")})
    @MetaModelIgnore
    private CadastroGeral cadastroGeral;
    // The debt is found by three columns together, entidade, exercicio and guiarecolhimento; a row
    // with any of them unmatched does not resolve to a Divida.
    @ManyToOne
    @JoinColumns({@JoinColumn(name = "entidade", referencedColumnName = "entidade"),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio"),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento")})
    private Divida divida;
    // Single-column join on the formapagamento column of FormaPagamento.
    @ManyToOne
    @JoinColumn(name = "formapagamento", referencedColumnName = "formapagamento")
    private FormaPagamento formaPagamento;

}
