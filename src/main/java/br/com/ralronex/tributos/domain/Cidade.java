/*
 * JPA entity for rows of table CIDADE, holding a generated numeric key, a description, a
 * two-letter federation unit, an IBGE code, an active flag and a unique-id column. Lombok builds
 * the accessors, and equality and hash code look at id only, so two unsaved cities whose id is
 * still null compare equal.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.hibernate.validator.constraints.Length;

/**
 * City, keyed by its code (column CIDADE).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "CIDADE")
public class Cidade implements EloEntity<Long>, Serializable {

    /**
     * Key mapped to column cidade; new values come through the S05CIDADE sequence named on
     * EloSequence.
     */
    @Id
    @EloSequence(sequenceName = "S05CIDADE")
    @Column(name = "cidade")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Bean Validation allows at most two characters here.
     */
    @Length(max = 2)
    @Column(name = "UNIDADEFEDERACAO")
    @Caption("Unidade Federação")
    private String unidadeFederacao;

    @Caption("Código IBGE")
    private Long codigoIbge;

    /**
     * Mapped through BooleanToStringConverter; a city built with the no-arg constructor starts
     * active.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Ativa")
    private Boolean ativa = true;

    @Column(name = "idunico")
    @Caption("ID Único")
    private Long idUnico;
}
