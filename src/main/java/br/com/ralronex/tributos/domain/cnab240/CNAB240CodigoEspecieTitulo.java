/*
 * Maps TRIBCNAB240ESPECIETITULO rows, each carrying a required especieTitulo number, an optional
 * codigo, a text idEspecie and an optional TipoConvenio link.
 */
package br.com.ralronex.tributos.domain.cnab240;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.domain.TipoConvenio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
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

/**
 * Equality and hash code use only the numeric id, not idEspecie.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBCNAB240ESPECIETITULO")
public class CNAB240CodigoEspecieTitulo implements EloEntity<Long>, Serializable {

    /**
     * The primary key lives in column idespecietitulo; the column literally named id holds
     * idEspecie below.
     */
    @Id
    @Column(name = "idespecietitulo")
    @EloSequence
    private Long id;

    @NotNull
    @Length(max = 40)
    private String descricao;

    /**
     * Required by bean validation, unlike codigo, which may be null.
     */
    @NotNull
    private Long especieTitulo;

    private Long codigo;

    @ManyToOne
    @JoinColumn(name = "tipoconvenio")
    private TipoConvenio tipoConvenio;

    @Column(name = "id")
    private String idEspecie;

}
