/*
 * The installment key plus idDebitoParcelaReceita, so one installment can have several tax lines.
 * Its first three fields are the ones RolDebitoParcela joins on.
 */
package br.com.ralronex.tributos.domain.rol;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Embeddable
@Data
public class RolDebitoParcelaTributoId implements Serializable {

	private Long idRol;
	private Long idDebito;
	private Long parcela;
	private Long idDebitoParcelaReceita;

}
