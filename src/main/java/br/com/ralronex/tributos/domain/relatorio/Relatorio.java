/*
 * JPA entity for table RELATORIO, keyed by an embedded RelatorioPK. It stores a description of at
 * most 100 characters and a name, and exposes the report number and kind from the key as null-safe
 * getters that are kept out of JSON.
 */
package br.com.ralronex.tributos.domain.relatorio;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Report definition of a module (file, kind and title).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "RELATORIO")
public class Relatorio implements EloEntity<RelatorioPK>, Serializable {

    /**
     * This key is the only input to equals and hashCode.
     */
    @EmbeddedId
    private RelatorioPK id;

    /**
     * Length is checked by Bean Validation, so a longer descricao fails validation before it is
     * saved.
     */
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    private String nome;

    /**
     * The report number of the key.
     */
    @JsonIgnore
    public Integer getRelatorio() {
        // Returns null instead of throwing when the key is not yet set. It is left out of JSON
        // because the same value already travels inside id.
        return id == null ? null : id.getRelatorio();
    }

    /**
     * The report kind of the key.
     */
    @JsonIgnore
    public TipoRelatorio getTipoRelatorio() {
        // Same null guard as getRelatorio. It reads the kind straight from the embedded key.
        return id == null ? null : id.getTipoRelatorio();
    }
}
