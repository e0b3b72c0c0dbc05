/*
 * Maps a row of UNIDADEFEDERACAO, a lookup of states. Each state holds its country as a bare
 * number, a two-character sigla, a description and an idunico value. Equality uses only the id.
 */
package br.com.ralronex.tributos.domain;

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
 * State (unidade da federação) of a country.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "UNIDADEFEDERACAO")
public class UnidadeFederacao implements EloEntity<Long>, Serializable {

    /**
     * Key column idkey, tied to the S_UNIDADEFEDERACAO_ID sequence.
     */
    @Id
    @EloSequence(sequenceName = "S_UNIDADEFEDERACAO_ID")
    @Column(name = "idkey")
    @Caption("Código")
    private Long id;

    /**
     * The country is kept as a raw id in column pais, not as an association, so no country row is
     * loaded with the state.
     */
    @Column(name = "pais")
    @Caption("País")
    private Long paisId;

    /**
     * The field named unidadeFederacao holds the sigla, validated to at most 2 characters.
     */
    @Length(max = 2)
    @Caption("Sigla")
    private String unidadeFederacao;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * A second numeric value beside the key, mapped by default naming and with no rule on it.
     */
    private Long idunico;
}
