/*
 * Maps a row of TRIBTIPOITBI, a lookup of transfer kinds. Each row carries five yes/no flags that
 * mark which kinds of transfer it covers, each stored as text. The is-methods turn every flag into
 * a plain boolean for callers, and equality uses only the id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.converter.BooleanToStringConverter;
import javax.persistence.Convert;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * Kind of real-estate transfer (ITBI).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBTIPOITBI")
public class TipoItbi implements EloEntity<Long>, Serializable {

    /**
     * Key column idtipoitbi, tied to the S05TIPOITBI sequence.
     */
    @Id
    @EloSequence(sequenceName = "S05TIPOITBI")
    @Column(name = "idtipoitbi")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Each flag is a nullable Boolean converted by BooleanToStringConverter. Lombok's getAnuencia
     * returns it raw and possibly null, while isAnuencia below folds null into false.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean anuencia;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean financiado;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean isencao;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean normal;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean partilha;

    /**
     * The kind tests read a null flag as false.
     */
    public boolean isNormal() {
        // Boolean.TRUE.equals never unboxes, so a null flag returns false instead of throwing a
        // NullPointerException.
        return Boolean.TRUE.equals(normal);
    }

    public boolean isIsencao() {
        return Boolean.TRUE.equals(isencao);
    }

    public boolean isPartilha() {
        return Boolean.TRUE.equals(partilha);
    }

    public boolean isFinanciado() {
        return Boolean.TRUE.equals(financiado);
    }

    public boolean isAnuencia() {
        return Boolean.TRUE.equals(anuencia);
    }
}
