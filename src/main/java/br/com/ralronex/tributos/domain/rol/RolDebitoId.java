/*
 * Composite key pairing roll and debit ids, with Lombok value equality.
 */
package br.com.ralronex.tributos.domain.rol;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class RolDebitoId implements Serializable {
    private Long idRol;
    private Long idDebito;
}
