/*
 * Maps one row of TRIBGUIARECOLHIMENTOUSUARIO, which links a divida to a usuario through a
 * composite key and carries two Boolean flags, inserir and cancelar. The DividaUsuarioId fields
 * hold the column values, and the divida and usuario associations read those same columns without
 * writing them.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Entity
@Table(name = "TRIBGUIARECOLHIMENTOUSUARIO")
@Getter
@Setter
@ToString(exclude = {"divida", "usuario"})
@EqualsAndHashCode(of = "id")
@NoArgsConstructor
public class DividaUsuario implements EloEntity<DividaUsuarioId>, Serializable {

    @EmbeddedId
    private DividaUsuarioId id;

    private Boolean inserir;

    private Boolean cancelar;

    // Left out of JSON, the metamodel and toString, so serializing or printing the entity does not
    // follow this lazy link.
    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumns({
            // These columns are not insertable or updatable because the embedded id already owns
            // them, so changing the linked divida means changing the id fields, not this
            // reference.
            @JoinColumn(name = "entidade", referencedColumnName = "entidade", insertable = false, updatable = false),
            @JoinColumn(name = "exercicio", referencedColumnName = "exercicio", insertable = false, updatable = false),
            @JoinColumn(name = "guiarecolhimento", referencedColumnName = "guiarecolhimento", insertable = false, updatable = false)
    })
    private Divida divida;

    @JsonIgnore
    @MetaModelIgnore
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "usuario", referencedColumnName = "usuario", insertable = false, updatable = false)
    private Usuario usuario;

}
