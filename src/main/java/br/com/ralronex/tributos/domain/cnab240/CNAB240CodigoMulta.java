/*
 * Lookup table of CNAB 240 fine codes with a description; the numeric code is the key and the only
 * member used for equality.
 */
package br.com.ralronex.tributos.domain.cnab240;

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
 * Fine code of a CNAB 240 bank slip.
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(of = "id")
@Entity
@Table(name = "TRIBCNAB240CODIGOMULTA")
public class CNAB240CodigoMulta implements EloEntity<Long>, Serializable {

    /**
     * The numeric code is the primary key, in column codigomulta; no generator is declared, so
     * each row brings its own value.
     */
    @Id
    @Column(name = "codigomulta")
    @Caption("Código")
    private Long id;

    /**
     * Bean validation rejects descriptions over 100 characters.
     */
    @Length(max = 100)
    @Caption("Descrição")
    private String descricao;
}
