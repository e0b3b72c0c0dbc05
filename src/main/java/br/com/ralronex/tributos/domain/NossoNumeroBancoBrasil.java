/*
 * Builds Banco do Brasil bar-code data for a Bloqueto. gerar validates the model, agreement and
 * dates, then derives the nosso número from the agreement type. It passes that number to
 * getNovoBoleto with a Stella BancoDoBrasil bank and copies the resulting digitable line and bar
 * code into a CodigoBarrasDTO. The digitable line is reduced to digits and cut into five fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.caelum.stella.boleto.Boleto;
import br.com.caelum.stella.boleto.bancos.BancoDoBrasil;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class NossoNumeroBancoBrasil implements NossoNumero {

	/**
	 * For 7-position agreements the result is the agreement number, the entity, the third and
	 * fourth characters of the exercise, and the bloqueto left-padded to 7. For example, agreement
	 * 1234567, entity 3 and bloqueto 42 give 1234567, 3, two exercise digits, 0000042. Otherwise
	 * it is the agreement number followed by the Bloqueto id padded to 5 digits, and a null id
	 * gives 00000.
	 */
	private String getNossoNumero(Bloqueto boleto) {

		if (TipoCodigoBarras.BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES
				.equals(TipoCodigoBarras.fromValue(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras().getValue()))) {
			return boleto.getModeloBloqueto().getConvenio().getNumeroConvenio()
					.concat(StringUtils.leftPad(boleto.getEntidade().toString(), 1, "0"))
					.concat(boleto.getExercicioBloqueto().toString().substring(2, 4))
					.concat(StringUtils.leftPad(boleto.getBloqueto().toString(), 7, "0"));
		}

		return boleto.getModeloBloqueto().getConvenio().getNumeroConvenio()
				.concat(StringUtils.leftPad(Optional.ofNullable(boleto.getId()).map(String::valueOf).orElse(""), 5, "0"));
	}

	@Override
	public CodigoBarrasDTO gerar(Bloqueto boleto) {
		validaDadosNossoNumero(boleto);
		CodigoBarrasDTO dto = new CodigoBarrasDTO();
		dto.setNossoNumero(getNossoNumero(boleto));
		
		Boleto novoBoleto = getNovoBoleto(boleto, new BancoDoBrasil() , dto.getNossoNumero());
		
		dto.setLinhaDigitavel(novoBoleto.getLinhaDigitavel().replaceAll("\\D", ""));
		// Runs after the Stella boleto is built, so Stella receives the unprefixed nosso número
		// and only the DTO gets the agreement prefix padded to 7.
		getNossoNumeroFormatado(boleto.getModeloBloqueto().getConvenio().getNumeroConvenio(), boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras(), dto);
		dto.setCodigoBarras(novoBoleto.getCodigoDeBarras());
		
		loadCamposLinhaDigitavel(dto);
		
		return dto;
	}

	/**
	 * The checks run in dependency order, and each dereferences objects confirmed by an earlier
	 * check. The agreement number and carteira must be non-null and non-empty.
	 */
	private void validaDadosNossoNumero(Bloqueto boleto) {

		if (!Optional.ofNullable(boleto.getModeloBloqueto()).isPresent())
			throw NossoNumeroException.modeloBoletoNotFound();

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio()).isPresent())
			throw NossoNumeroException.convenioNotFound(boleto.getModeloBloqueto().getId());

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getBanco()).isPresent())
			throw NossoNumeroException.bancoNotFound(boleto.getModeloBloqueto().getConvenio().getId());

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getNumeroConvenio()).isPresent()
				|| boleto.getModeloBloqueto().getConvenio().getNumeroConvenio().isEmpty())
			throw NossoNumeroException.numeroConvenioNotFound(boleto.getModeloBloqueto().getConvenio().getId());

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getCarteira()).isPresent()
				|| boleto.getModeloBloqueto().getConvenio().getCarteira().isEmpty())
			throw NossoNumeroException.carteiraNotFound(boleto.getModeloBloqueto().getConvenio().getId());

		if (!Optional.ofNullable(boleto.getDataEmissao()).isPresent())
			throw NossoNumeroException.dataEmissaoNotFound();

		if (!Optional.ofNullable(boleto.getDataVencimento()).isPresent())
			throw BoletoException.dataVencimentoNotFound();
	}
	
	/**
	 * Needs at least 47 digits, otherwise substring throws StringIndexOutOfBoundsException; the
	 * slices are 10, 11, 11, 1 and 14 digits.
	 */
	private void loadCamposLinhaDigitavel(CodigoBarrasDTO dto) {
		
		dto.setCampo1(dto.getLinhaDigitavel().substring(0, 10));
		dto.setCampo2(dto.getLinhaDigitavel().substring(10, 21));
		dto.setCampo3(dto.getLinhaDigitavel().substring(21, 32));
		dto.setCampo4(dto.getLinhaDigitavel().substring(32, 33));
		dto.setCampo5(dto.getLinhaDigitavel().substring(33, 47));
	}

	private void getNossoNumeroFormatado(String numeroConvenio,TipoCodigoBarras tipoCodigoBarras, CodigoBarrasDTO dto) {
		if(tipoCodigoBarras.equals(TipoCodigoBarras.BOLETO_BANCARIO_BB_CONVENIO_7_POSICOES)) {
			dto.setNossoNumero(StringUtils.leftPad(numeroConvenio, 7, "0").concat(dto.getNossoNumero()));
		}
		
	}

}
