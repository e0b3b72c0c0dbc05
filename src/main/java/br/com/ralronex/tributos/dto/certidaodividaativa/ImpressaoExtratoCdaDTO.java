package br.com.ralronex.tributos.dto.certidaodividaativa;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.apache.commons.lang.StringUtils;

/**
 * Dto para impressão de lote de extrato de CDA'S.
 */
@Data
public class ImpressaoExtratoCdaDTO {

	private List<Long> idCdas = new ArrayList<>();
	private String filtro;

	/**
	 * Filter mode needs a non-empty filtro and no IDs; any listed ID overrides the filter.
	 */
	public boolean isPorFiltro() {
		return StringUtils.isNotEmpty(filtro) && (idCdas == null || idCdas.isEmpty());
	}

}
