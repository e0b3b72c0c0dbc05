package br.com.ralronex.tributos.dto;

import java.util.List;

import lombok.Data;

@Data
public class DebitoBloquetoMobileDTO {
	
	private Long idDebito;
	private Long idParcelamento;
	private List<Integer> parcelas;



	/**
	 * Returns true if the field idParcelamento is not null and is greater than
	 * zero
	 * 
	 * @return whether idParcelamento is set and positive
	 */
	public boolean idParcelamentoNaoNuloEMaiorQueZero() {
		// The null check must come first, since unboxing null for the comparison would throw
		// NullPointerException.
		if (this.idParcelamento != null && this.idParcelamento > 0)
			return true;
		return false;
	}

}
