/*
 * Maps the profissao table. Each profession row can point to a CarteiraProfissional and to a
 * ProfissaoAreaAtuacao, and it lists the ProfissionalProfissao rows that refer back to it. The
 * class only holds data: JPA loads and saves the fields through the getters and setters, and
 * Lombok generates equals, hashCode and toString from them.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.hibernate.validator.constraints.Length;

/**
 * The persistent class for the profissao database table.
 *
 */
@EqualsAndHashCode
@ToString
@Entity
@Table(name = "profissao")
public class Profissao implements EloEntity<Long> {

    @Id
    @Column(name = "profissao")
    private Long id;

    @ManyToOne
    @JoinColumn(name = "carteiraprofissional")
    private CarteiraProfissional carteiraprofissional;

    @Length(max = 100)
    private String descricao;

    @ManyToOne
    @JoinColumn(name = "areaatuacao")
    @MetaModelIgnore
    @JsonIgnoreProperties("profissaoEntities")
    private ProfissaoAreaAtuacao profissaoAreaAtuacao;

    //bi-directional many-to-one association to ProfissionalProfissao
    @OneToMany(mappedBy = "profissao")
    private List<ProfissionalProfissao> profissionalProfissaoEntities;

    /**
     * JPA needs this no-argument constructor to create instances when it loads rows.
     */
    public Profissao() {
    }

    public CarteiraProfissional getCarteiraprofissional() {
        return carteiraprofissional;
    }

    public void setCarteiraprofissional(CarteiraProfissional carteiraprofissional) {
        this.carteiraprofissional = carteiraprofissional;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public ProfissaoAreaAtuacao getProfissaoAreaAtuacao() {
        return profissaoAreaAtuacao;
    }

    public void setProfissaoAreaAtuacao(ProfissaoAreaAtuacao profissaoAreaAtuacao) {
        this.profissaoAreaAtuacao = profissaoAreaAtuacao;
    }

    /**
     * The mappedBy side: the link is stored through ProfissionalProfissao.profissao, so changing
     * only this list does not change the database.
     */
    public List<ProfissionalProfissao> getProfissionalProfissaoEntities() {
        return profissionalProfissaoEntities;
    }

    public void setProfissionalProfissaoEntities(List<ProfissionalProfissao> profissionalProfissaoEntities) {
        this.profissionalProfissaoEntities = profissionalProfissaoEntities;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Long getId() {
        return this.id;
    }
}
