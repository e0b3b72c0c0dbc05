/*
 * Computes the Sicoob check digit for a boleto's nosso número, then uses NossoNumeroFebraban to
 * build the barcode and digitable line into the same DTO. gerar validates the whole convênio chain
 * first. It then computes the digit from the agency, cedente code and nosso número, runs the
 * Febraban validations, sets the barcode and finally loads the digitable-line fields.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class NossoNumeroSicoob implements NossoNumero {

	/**
	 * Per-position weights repeating 3-1-9-7 for 25 digits: 4 agency digits plus 10 cedente
	 * digits, leaving up to 11 for the nosso número.
	 */
	private static final String INDICE = "3197319731973197319731973";

	@Override
	public CodigoBarrasDTO gerar(final Bloqueto boleto) {
		// Must come first, because gerarDVNossoNumero walks the modelo/convênio/conta/agência
		// chain without null checks.
		validaDadosNossoNumero(boleto);

		CodigoBarrasDTO dto = new CodigoBarrasDTO();

		dto.setNossoNumero(boleto.getNossoNumero());
		dto.setDvNossoNumero(gerarDVNossoNumero(boleto));

		NossoNumeroFebraban nossoNumeroFebraban = new NossoNumeroFebraban();
		nossoNumeroFebraban.validaDadosNossoNumero(boleto);
		nossoNumeroFebraban.validaDadosGeracaoCodigoBarras(boleto);

		dto.setCodigoBarras(nossoNumeroFebraban.getCodigoBarras(boleto));
		// Called after setCodigoBarras so the DTO already holds the barcode when the
		// digitable-line fields are loaded.
		nossoNumeroFebraban.loadCamposLinhaDigitavel(dto);

		return dto;
	}

	/**
	 * Public and unvalidated, so callers outside gerar must ensure the convênio chain is complete.
	 */
	public String gerarDVNossoNumero(final Bloqueto boleto) {
		Integer soma = 0;

		StringBuilder sequencia = new StringBuilder();
		// leftPad only pads and returns longer values unchanged, so an agency over 4 or a cedente
		// code over 10 characters shifts every later digit against INDICE.
		sequencia.append(StringUtils.leftPad(
				boleto.getModeloBloqueto().getConvenio().getContaBancaria().getAgencia().getAgencia(), 4, "0"));
		sequencia.append(
				StringUtils.leftPad(boleto.getModeloBloqueto().getConvenio().getCodigoCedente(), 10, "0"));
		sequencia.append(boleto.getNossoNumero());

		// A sequence longer than INDICE's 25 characters makes charAt throw
		// StringIndexOutOfBoundsException.
		for (int i = 0; i < sequencia.toString().length(); i++) {
			soma = soma + (Character.getNumericValue(sequencia.toString().charAt(i))
					* Character.getNumericValue(INDICE.charAt(i)));
		}

		Integer restoDiv = soma % 11;

		Integer DV = 11 - restoDiv;

		// Remainders 0 and 1 give "0", otherwise 11 minus the remainder; for example, a sum of 101
		// leaves 2 and gives "9", and a sum of 100 leaves 1 and gives "0".
		return (restoDiv != 0 && restoDiv != 1) ? DV.toString() : "0";
	}

	/**
	 * Checks run in order so each one can dereference what the earlier ones proved non-null, and
	 * the first missing item throws.
	 */
	private void validaDadosNossoNumero(final Bloqueto boleto) {
		if (!Optional.ofNullable(boleto.getModeloBloqueto()).isPresent()) {
			throw NossoNumeroException.modeloBoletoNotFound();
		}

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio()).isPresent()) {
			throw NossoNumeroException.convenioNotFound(boleto.getModeloBloqueto().getId());
		}

		if (Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getBanco()).isEmpty()) {
			throw NossoNumeroException.bancoNotFound(boleto.getModeloBloqueto().getConvenio().getId());
		}

		// A null or empty cedente code both count as missing, and the carteira and agency checks
		// below treat null and empty the same way.
		if (Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getCodigoCedente()).isEmpty()
				|| boleto.getModeloBloqueto().getConvenio().getCodigoCedente().isEmpty()) {
			throw NossoNumeroException.codigoCedenteNotFound(boleto.getModeloBloqueto().getConvenio().getId());
		}

		if (Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getCarteira()).isEmpty()
				|| boleto.getModeloBloqueto().getConvenio().getCarteira().isEmpty()) {
			throw NossoNumeroException.carteiraNotFound(boleto.getModeloBloqueto().getConvenio().getId());
		}

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getContaBancaria()).isPresent()) {
			throw NossoNumeroException.contaBancariaNotFound(boleto.getModeloBloqueto().getConvenio().getId());
		}

		if (Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getContaBancaria().getAgencia()).isEmpty()
				|| boleto.getModeloBloqueto().getConvenio().getContaBancaria().getAgencia().getAgencia().isEmpty()) {
			throw NossoNumeroException.agenciaNotFound(boleto.getModeloBloqueto().getConvenio().getId());
		}
	}
}
