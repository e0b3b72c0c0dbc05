/*
 * Embeddable composite key made of a parameter id held as a plain Long, with no entity
 * relationship, and a user string. Lombok equality covers both fields, so each user appears once
 * per parameter.
 */
package br.com.ralronex.tributos.domain.parcelamento;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
@ToString
@FieldDefaults(level = AccessLevel.PRIVATE)
public class ParamParcelamentoUsuarioPk implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long idParametroParcelamento;

    private String usuario;

}
