/*
 * JPA entity for table TRIBPARAMPARCELAMENTOUSUARIO that links an installment setting to a Usuario
 * through an embedded key. Two read-only many-to-one associations expose the same columns as
 * navigable entities.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import br.com.ralronex.tributos.domain.Usuario;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * User allowed to use an installment setting.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBPARAMPARCELAMENTOUSUARIO")
public class ParamParcelamentoUsuario implements EloEntity<ParamParcelamentoUsuarioPk>, Serializable {

    /**
     * Equality and hash code come from this key only; the two associations below play no part.
     */
    @EmbeddedId
    private ParamParcelamentoUsuarioPk id;

    /**
     * Both associations share their column with the key, so the key writes them.
     */
    @ManyToOne
    @JoinColumn(name = "idparametroparcelamento", insertable = false, updatable = false)
    private ParamParcelamento parametroParcelamento;

    /**
     * Assigning a different Usuario here is not persisted. To point the row at another user, the
     * usuario value in the embedded key must change.
     */
    @ManyToOne
    @JoinColumn(name = "usuario", insertable = false, updatable = false)
    private Usuario usuario;
}
