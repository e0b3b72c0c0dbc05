/*
 * JPA entity for the TRIBIMOBITBIENGLOBADO table, where each row holds a sequence-generated id, a
 * registration type, a general registration number and a parent flag.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.annotation.EloSequence;
import br.com.ralronex.core.converter.BooleanToStringConverter;
import br.com.ralronex.core.domain.support.EloEntity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Entity
@Table(name = "TRIBIMOBITBIENGLOBADO")
@Data
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class ImobiliarioItbiEnglobado implements EloEntity<Long>, Serializable {

    @Id
    @EloSequence(sequenceName = "s_tribimobitbienglobado")
    @Column(name = "id")
    @EqualsAndHashCode.Include
    private Long id;

    @Column(name = "tipocadastro")
    private TipoCadastro tipoCadastro;

    @Column(name = "cadastrogeral")
    private Long cadastroGeral;

    /**
     * Stored as text through the converter, and new instances start as false rather than null.
     */
    @Convert(converter = BooleanToStringConverter.class)
    @Column(name = "pai")
    private Boolean pai = Boolean.FALSE;

}
