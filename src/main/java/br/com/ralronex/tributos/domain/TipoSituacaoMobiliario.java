/*
 * Maps a row of TRIBTIPOSITUACAOMOBILIARIO, a lookup of business-registration situations. Each row
 * has four nullable flags, each stored as text through BooleanToStringConverter. Callers test the
 * flags through is-methods that never return null. Equality uses only the id.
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
 * Kind of situation of a business registration.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBTIPOSITUACAOMOBILIARIO")
public class TipoSituacaoMobiliario implements EloEntity<Long>, Serializable {

    /**
     * Key column tiposituacaomobiliario, tied to the S05TIPOSITUACAOMOBILIARIO sequence.
     */
    @Id
    @EloSequence(sequenceName = "S05TIPOSITUACAOMOBILIARIO")
    @Column(name = "tiposituacaomobiliario")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Column ENCERRAMENTO ('S'/'N'): situations of this kind close the business registration.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean encerramento;

    /**
     * Like the other flags, Lombok's getSuspenso returns the raw Boolean, possibly null. Use
     * isSuspenso when a plain true or false is needed.
     */
    @Convert(converter = BooleanToStringConverter.class)
    private Boolean suspenso;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean inativo;

    @Convert(converter = BooleanToStringConverter.class)
    private Boolean desatualizado;

    /**
     * The flag tests read a null column as false.
     */
    public boolean isEncerrado() {
        // The test is named isEncerrado while the field is encerramento, so Lombok's
        // getEncerramento still exists next to it and may return null.
        return Boolean.TRUE.equals(encerramento);
    }

    public boolean isSuspenso() {
        return Boolean.TRUE.equals(suspenso);
    }

    public boolean isInativo() {
        return Boolean.TRUE.equals(inativo);
    }

    public boolean isDesatualizado() {
        return Boolean.TRUE.equals(desatualizado);
    }
}
