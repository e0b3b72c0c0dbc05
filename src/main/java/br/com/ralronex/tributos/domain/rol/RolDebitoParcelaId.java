/*
 * Composite key of an installment: roll id, debit id and installment number, embedded in
 * RolDebitoParcela.
 */
package br.com.ralronex.tributos.domain.rol;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Embeddable
@Data
public class RolDebitoParcelaId implements Serializable {

	private Long idRol;
	private Long idDebito;
	private Long parcela;

}
