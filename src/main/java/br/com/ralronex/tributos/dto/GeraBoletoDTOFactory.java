/*
 * Builds a grouped boleto request from a communication registration. The exercise year, reference
 * date and person come from the registration and its communication. Origin, constituted-only flag
 * and an observation text with the communication number and year are filled with fixed values.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;

public class GeraBoletoDTOFactory {

	public static GeraBoletoDTO makeToComunicadoCadastro(ComunicadoCadastro cadastro) {
		// The key is read once and reused for the exercise and the observation text; a null id,
		// communication or person makes this method throw NullPointerException.
		ComunicadoId comunicadoId = cadastro.getId().getComunicado().getId();
		GeraBoletoDTO dto = new GeraBoletoDTO();
		dto.setTipoBoleto(TipoBloqueto.AGRUPADO);
		dto.setExercicio(comunicadoId.getExercicio());
		dto.setDataReferencia(cadastro.getId().getComunicado().getDataGeracao());
		dto.setOrigemEmissao(OrigemEmissao.AISE);
		dto.setPessoa(cadastro.getPessoa().getId());
		// Sets the flag explicitly to false rather than leaving it null.
		dto.setSomenteConstituidos(Boolean.FALSE);
		dto.setObservacao(String.format("Boleto gerado a partir do comunicado número %s , ano %s", comunicadoId.getIdComunicado(), comunicadoId.getExercicio()));
		return dto;
	}
	
}
