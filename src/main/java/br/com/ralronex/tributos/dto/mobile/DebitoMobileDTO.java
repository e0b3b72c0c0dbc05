/*
 * Holds one debt for the mobile views, with its value starting at zero and its parcel list empty.
 * Two instances are equal when their idDebito matches, so debt lists can be merged by that key,
 * and new parcels are added only when not already present.
 */
package br.com.ralronex.tributos.dto.mobile;

import br.com.ralronex.gateway.dto.DebitoContratoParcelamentoDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class DebitoMobileDTO {
	private Integer exercicio;
	private Integer tipoCadastro;
	private Long cadastroGeral;
	private Long idDebito;
	private Long idParcelamento;
	private String descricaoVisualizacao;
	private BigDecimal valor = BigDecimal.ZERO;
	private List<DebitoContratoParcelamentoDTO> debitosContratoParcelamento;
	private List<DebitoParcelaMobileDTO> parcelas = new ArrayList<>();
	
	/**
	 * The hash uses idDebito alone, matching equals; a null id gives 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int idDebitoHashCode = 0;
		if (null != this.idDebito) {
			idDebitoHashCode = this.idDebito.hashCode();
		}
		int result = 1;
		result = prime * result + idDebitoHashCode;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DebitoMobileDTO other = (DebitoMobileDTO) obj;
		if (this.idDebito == null) {
			if (other.idDebito != null)
				return false;
		} else if (!this.idDebito.equals(other.idDebito))
			return false;
		return true;
	}

	public void addAllParcelaMobileDTO(List<DebitoParcelaMobileDTO> novasParcelas) {
		novasParcelas.forEach(novaParcela -> {
			// indexOf compares with the parcel's equals, so a duplicate is skipped and the copy
			// already held is kept.
			boolean parcelaJaExiste = parcelas.indexOf(novaParcela) >= 0;
			if (parcelaJaExiste) {
				return;
			}
			parcelas.add(novaParcela);
		});		
	}
}
