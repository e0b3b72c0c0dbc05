/*
 * Maps an agency that links a person and a general cadastro, with an active flag and its cadastro
 * links. The links are read from the ImobiliariaCadastro side and hidden from JSON, the metamodel
 * and toString. Equality and hashCode use only id.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.core.metamodel.annotation.MetaModelIgnore;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Real-estate agency (imobiliária) that may be linked to property registrations.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBIMOBILIARIA")
public class Imobiliaria implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "S05IMOBILIARIA")
    @Column(name = "imobiliaria")
    @Caption("Código")
    private Long id;

    /**
     * Eager by default, as is cadastroGeral, so loading an agency loads both.
     */
    @ManyToOne
    @JoinColumn(name = "pessoa")
    private Pessoa pessoa;

    @ManyToOne
    @JoinColumn(name = "TRIBCADASTROGERAL_IDKEY")
    private CadastroGeral cadastroGeral;

    /**
     * New instances start active through this initializer, which Lombok's no-args constructor
     * keeps. Loaded rows take the stored value, which may be null.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Caption("Ativo")
    private Boolean ativo = true;

    /**
     * Links of this agency to cadastros (inverse side of ImobiliariaCadastro.imobiliaria), read
     * by ImobiliariaRepository.hasCadastroVinculado; kept out of JSON, the metamodel and toString.
     */
    @JsonIgnore
    @MetaModelIgnore
    @ToString.Exclude
    @OneToMany(mappedBy = "imobiliaria")
    private List<ImobiliariaCadastro> cadastros = new ArrayList<>();
}
