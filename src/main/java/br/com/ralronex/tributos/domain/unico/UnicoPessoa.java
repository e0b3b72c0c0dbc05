/*
 * Read-only JPA mapping of table pessoa in schema unico, marked @Immutable so Hibernate does not
 * flush updates. Equals, hashCode and toString rely on id alone, so two instances with the same id
 * are equal even when their other fields differ.
 */
package br.com.ralronex.tributos.domain.unico;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.converter.unico.PessoaEstadoCivilConverter;
import br.com.ralronex.tributos.converter.unico.PessoaNacionalidadeConverter;
import br.com.ralronex.tributos.converter.unico.PessoaSexoConverter;
import br.com.ralronex.unico.client.domain.enums.PessoaEstadoCivil;
import br.com.ralronex.unico.client.domain.enums.PessoaNacionalidade;
import br.com.ralronex.unico.client.domain.enums.PessoaSexo;

import java.io.Serializable;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.hibernate.annotations.Immutable;

@Immutable
@Entity(name = "unicoPessoa")
@Table(schema = "unico", name = "pessoa")
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
public class UnicoPessoa implements EloEntity<Long>, Serializable {

    @Id
    @Caption("Código")
    private Long id;

    /**
     * Lazy many-to-one on column cidadenascimento; the city is a proxy until first accessed, so
     * reading it after the session closes can raise a lazy-initialization error.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "cidadenascimento")
    private UnicoCidade cidadeNascimento;

    /**
     * Each enum field goes through its own AttributeConverter, so the stored column value is
     * whatever that converter produces, not JPA's default ordinal or name.
     */
    @Convert(converter = PessoaSexoConverter.class)
    private PessoaSexo sexo;

    @Convert(converter = PessoaEstadoCivilConverter.class)
    private PessoaEstadoCivil estadoCivil;

    @Convert(converter = PessoaNacionalidadeConverter.class)
    private PessoaNacionalidade nacionalidade;
}
