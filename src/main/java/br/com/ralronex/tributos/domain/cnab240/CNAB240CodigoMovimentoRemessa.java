/*
 * Maps TRIBCNAB240CODMOVREMESSA rows, each pairing a numeric codigo with a description of up to 40
 * characters and an optional TipoConvenio reference.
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
 * Lombok equality uses only id, so distinct rows with the same codigo stay unequal, while two
 * unsaved instances with a null id are equal.
 */
@Getter
@Setter
@EqualsAndHashCode(of = "id")
@ToString(of = "id")
@Entity
@Table(name = "TRIBCNAB240CODMOVREMESSA")
public class CNAB240CodigoMovimentoRemessa implements EloEntity<Long>, Serializable {

    @Id
    @Column(name = "codigomovimentoremessa")
    @EloSequence
    private Long id;

    @NotNull
    @Length(max = 40)
    private String descricao;

    private Long codigo;

    /**
     * No constraint requires a TipoConvenio, so this join may be null.
     */
    @ManyToOne
    @JoinColumn(name = "tipoconvenio")
    private TipoConvenio tipoConvenio;

}
