/*
 * Produces Bradesco bar-code data by building its own nosso número and check digit, then
 * delegating validation, the bar code and the digitable-line fields to a NossoNumeroFebraban. The
 * DTO carries the Bradesco nosso número, while the bar code embeds the number that
 * NossoNumeroFebraban builds from the same bloqueto.
 */
package br.com.ralronex.tributos.domain;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;

import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class NossoNumeroBradesco implements NossoNumero {

	@Override
	public CodigoBarrasDTO gerar(Bloqueto boleto) {
		String nossoNumero = gerarNossoNumero(boleto);
		// Relies on gerarNossoNumero having already confirmed that the model and agreement are
		// present before the carteira is read.
		String dv = gerarDVNossoNumero(boleto.getModeloBloqueto().getConvenio().getCarteira(), nossoNumero);
		CodigoBarrasDTO dto = new CodigoBarrasDTO();
		dto.setNossoNumero(nossoNumero);
		dto.setDvNossoNumero(dv);
		NossoNumeroFebraban nossoNumeroFebraban = new NossoNumeroFebraban();
		nossoNumeroFebraban.validaDadosGeracaoCodigoBarras(boleto);
		dto.setCodigoBarras(nossoNumeroFebraban.getCodigoBarras(boleto));
		nossoNumeroFebraban.loadCamposLinhaDigitavel(dto);
		return dto;
	}
	
	private void validaDadosNossoNumero(Bloqueto boleto) {
		if (Optional.ofNullable(boleto.getEntidade()).isEmpty())
			throw NossoNumeroException.entidadeNotDefined();

		if (Optional.ofNullable(boleto.getExercicioBloqueto()).isEmpty())
			throw NossoNumeroException.exercicioBoletoNotFound();

		if (Optional.ofNullable(boleto.getBloqueto()).isEmpty())
			throw NossoNumeroException.numeroBoletoNotFound();

		if (Optional.ofNullable(boleto.getModeloBloqueto()).isEmpty())
			throw NossoNumeroException.modeloBoletoNotFound();

		if (Optional.ofNullable(boleto.getModeloBloqueto().getConvenio()).isEmpty())
			throw NossoNumeroException.convenioNotFound(boleto.getModeloBloqueto().getId());
	}

	/**
	 * Joins the entity, the third and fourth characters of the exercise, and the bloqueto padded
	 * to 8. For example, entity 7 and bloqueto 123 give 7, two exercise digits, 00000123.
	 */
	public String gerarNossoNumero(Bloqueto boleto) {
		validaDadosNossoNumero(boleto);

		Long numeroBoleto = boleto.getBloqueto();
		Long exercicioBoleto = boleto.getExercicioBloqueto();

		String anoIdentificador = exercicioBoleto.toString().substring(2, 4)
				.concat(StringUtils.leftPad(numeroBoleto.toString(), 8, "0"));

		return boleto.getEntidade().toString().concat(anoIdentificador);
	}

	public String gerarDVNossoNumero(String carteira, String nossoNumero) {

		validaDigitoVerificadorBradesco(carteira, nossoNumero);

		// The carteira is padded to 2 and prefixed to the nosso número. Weights run 2, 7, 6, 5, 4,
		// 3, then 2, 7 and so on from the leftmost digit, and the sum is taken modulo 11.
		String vsNossoNumero = StringUtils.leftPad(carteira, 2, "0").concat(nossoNumero);
		Integer valorMultiplicador = 2;
		Integer viSoma = 0;
		for (int i = 0; i < vsNossoNumero.length(); i++) {
			viSoma += Character.getNumericValue(vsNossoNumero.charAt(i)) * valorMultiplicador;
			valorMultiplicador = valorMultiplicador == 2 ? 7 : valorMultiplicador - 1;
		}

		Integer viResto = viSoma % 11;

		return getResult(viResto);
	}

	/**
	 * A remainder of 0 gives "0", 1 gives "P", and any other remainder r gives 11 minus r, so a
	 * remainder of 4 yields "7".
	 */
	private String getResult(Integer viResto) {
		if (Objects.equals(viResto, 0)) {
			return "0";
		}else if(Objects.equals(viResto, 1)) {
			return "P";
		}else {
			return String.valueOf(11-viResto);
		}
		
	}

	/**
	 * Rejects a null, empty or whitespace-only carteira or nosso número with
	 * EloValidationException before any digit is summed.
	 */
	private void validaDigitoVerificadorBradesco(String carteira, String nossoNumero) {
		if (StringUtils.isBlank(carteira)) {
			throw new EloValidationException(
					"Necessário informar a carteira para o cálculo do digito verificador");
		}

		if (StringUtils.isBlank(nossoNumero)) {
			throw new EloValidationException(
					"Nosso Número não pode ser nullo para o cálculo do digito verificador");
		}
	}
	
}
