/*
 * Maps a row of TIPOLOGRADOURO, a lookup of street kinds with a full and a short description, a
 * sigla and a link to a TipoLogradouroCibDominio row. Equality and hash code use only the id.
 */
package br.com.ralronex.tributos.domain;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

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
 * Kind of street (rua, avenida...).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TIPOLOGRADOURO")
public class TipoLogradouro implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S05TIPOLOGRADOURO")
    @Column(name = "tipologradouro")
    @Caption("Código")
    private Long id;

    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;

    /**
     * Short form, validated to at most 10 characters.
     */
    @Length(max = 10)
    @Caption("Descrição Abreviada")
    private String descricaoAbreviada;

    /**
     * Unlike descricaoAbreviada, this field has no length rule.
     */
    private String sigla;

    /**
     * Join through column tipologradourocib; a null column leaves this field null.
     */
    @ManyToOne
    @JoinColumn(name = "tipologradourocib")
    private TipoLogradouroCibDominio tipoLogradouroCib;
}
