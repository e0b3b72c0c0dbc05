/*
 * Builds a collection bar code that always starts with "8". gerar runs both validations first,
 * because the later steps dereference the model, agreement, bar-code settings, amount and due date
 * without checking again. It then derives a nosso número from entity, exercise and bloqueto and
 * assembles the bar code from segment, currency, amount, cedent code, due date and that number.
 * The digitable line is built from mod-10-checked blocks, and NossoNumeroBradesco reuses the
 * package-private methods.
 */
package br.com.ralronex.tributos.domain;

import br.com.caelum.stella.boleto.bancos.gerador.GeradorDeDigitoPadrao;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.service.exception.CodigoBarrasException;
import br.com.ralronex.tributos.service.exception.ConvenioBoletoNotFoundException;
import br.com.ralronex.tributos.service.exception.ModeloBoletoNotFoundException;
import br.com.ralronex.tributos.service.exception.NossoNumeroException;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class NossoNumeroFebraban implements NossoNumero {

	public static final String INICIO_LINHADIGITAVEL_ARRECADACAO = "8";

	@Override
	public CodigoBarrasDTO gerar(Bloqueto boleto) {
		validaDadosNossoNumero(boleto);
		validaDadosGeracaoCodigoBarras(boleto);
		CodigoBarrasDTO dto = new CodigoBarrasDTO();
		dto.setNossoNumero(getNossoNumero(boleto));
		dto.setCodigoBarras(getCodigoBarras(boleto));
		loadCamposLinhaDigitavel(dto);
		return dto;
	}

	void validaDadosNossoNumero(Bloqueto boleto) {
		if (!Optional.ofNullable(boleto.getEntidade()).isPresent())
			throw NossoNumeroException.entidadeNotDefined();

		if (!Optional.ofNullable(boleto.getExercicioBloqueto()).isPresent())
			throw NossoNumeroException.exercicioBoletoNotFound();

		if (!Optional.ofNullable(boleto.getBloqueto()).isPresent())
			throw NossoNumeroException.numeroBoletoNotFound();

	}

	/**
	 * DAM_SEGMENTO_9 pads the bloqueto to 10 digits and every other type pads it to 14. For DAM,
	 * entity 5 and bloqueto 42 give 5, two exercise digits, 0000000042.
	 */
	private String getNossoNumero(Bloqueto boleto) {
		if (TipoCodigoBarras.DAM_SEGMENTO_9
				.equals(TipoCodigoBarras.fromValue(boleto.getModeloBloqueto().getConvenio().getTipoCodigoBarras().getValue()))) {
			return new StringBuilder(boleto.getEntidade().toString())
					.append(boleto.getExercicioBloqueto().toString().substring(2, 4))
					.append(StringUtils.leftPad(boleto.getBloqueto().toString(), 10, "0")).toString();
		}
		return new StringBuilder(boleto.getEntidade().toString())
				.append(boleto.getExercicioBloqueto().toString().substring(2, 4))
				.append(StringUtils.leftPad(boleto.getBloqueto().toString(), 14, "0")).toString();
	}

	/**
	 * Each of the first three fields is 11 bar-code digits plus their own mod-10 digit, and the
	 * fourth takes everything from index 33. Field 5 is cleared, and the digitable line joins
	 * fields 1 to 4.
	 */
	void loadCamposLinhaDigitavel(CodigoBarrasDTO dto) {
		dto.setCampo1(
				dto.getCodigoBarras().substring(0, 11).concat(geraDigitoVerificadorMod10(dto.getCodigoBarras().substring(0, 11))));
		dto.setCampo2(dto.getCodigoBarras().substring(11, 22)
				.concat(geraDigitoVerificadorMod10(dto.getCodigoBarras().substring(11, 22))));
		dto.setCampo3(dto.getCodigoBarras().substring(22, 33)
				.concat(geraDigitoVerificadorMod10(dto.getCodigoBarras().substring(22, 33))));
		dto.setCampo4(dto.getCodigoBarras().substring(33)
				.concat(geraDigitoVerificadorMod10(dto.getCodigoBarras().substring(33))));
		dto.setCampo5(null);
		dto.setLinhaDigitavel(dto.getCampo1().concat(dto.getCampo2()).concat(dto.getCampo3()).concat(dto.getCampo4()));
	}

	String getCodigoBarras(Bloqueto boleto) {
		// The due date's toString must be yyyy-MM-dd or parse throws DateTimeParseException.
		// Stripping non-digits leaves yyyyMMdd, and the 8-wide pad never alters the 10-character
		// string.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		String dataVencimento = StringUtils.leftPad(LocalDate.parse(boleto.getDataVencimento().toString(), formatter).toString(), 8,
				"0").replaceAll("\\D", "");
		// The parts, in order, are "8", the segment (empty becomes "0"), the currency, the amount
		// in 11 digits, the 4-digit cedent code, the due date and the nosso número. An amount of
		// 150.5 formats as 150.50, strips to 15050 and pads to 00000015050.
		String linhaDigitavel = INICIO_LINHADIGITAVEL_ARRECADACAO
				.concat(StringUtils.leftPad(boleto.getModeloBloqueto().getCodigoBarras().getSegmento().replaceAll("\\D", ""), 1, "0"))
				.concat(StringUtils.leftPad(boleto.getModeloBloqueto().getCodigoBarras().getMoeda().replaceAll("\\D", ""), 1, "0"))
				.concat(StringUtils.leftPad(getValorFormatado(boleto.calculaValorBoleto()).replaceAll("\\D", ""), 11, "0"))
				.concat(getCampoLivre(boleto))
				.concat(dataVencimento)
				.concat(getNossoNumero(boleto));
		String digitoVerificador = geraDigitoVerificadorMod10(linhaDigitavel);
		// The general check digit is computed over the string without it, then inserted at index
		// 3, after "8", segment and currency.
		return linhaDigitavel.substring(0, 3).concat(digitoVerificador).concat(linhaDigitavel.substring(3)).replaceAll("\\D", "");
	}

	void validaDadosGeracaoCodigoBarras(Bloqueto boleto) {
		if (!Optional.ofNullable(boleto.getModeloBloqueto()).isPresent())
			throw new ModeloBoletoNotFoundException();

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio()).isPresent())
			throw new ConvenioBoletoNotFoundException(boleto.getModeloBloqueto().getId());

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getCodigoBarras()).isPresent())
			throw CodigoBarrasException.codigoBarrasNaoConfigurado(boleto.getModeloBloqueto().getId());

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getCodigoBarras().getMoeda()).isPresent()
				|| boleto.getModeloBloqueto().getCodigoBarras().getMoeda().isEmpty())
			throw CodigoBarrasException.moedaNotfound(boleto.getModeloBloqueto().getCodigoBarras().getId());

		// The null check must come before compareTo, and an amount of zero or less is rejected.
		if (!Optional.ofNullable(boleto.calculaValorBoleto()).isPresent())
			throw BoletoException.valorBoletoNotFound();

		if (boleto.calculaValorBoleto().compareTo(BigDecimal.ZERO) <= 0)
			throw BoletoException.valorBoletoDeveSerMaiorZero();

		if (!Optional.ofNullable(boleto.getDataVencimento()).isPresent())
			throw BoletoException.dataVencimentoNotFound();

		if (!Optional.ofNullable(boleto.getModeloBloqueto().getConvenio().getCodigoCedente()).isPresent()
				|| boleto.getModeloBloqueto().getConvenio().getCodigoCedente().isEmpty())
			throw NossoNumeroException.codigoCedenteNotFound(boleto.getModeloBloqueto().getConvenio().getId());
	}

	public String geraDigitoVerificadorMod10(String campo) {
		GeradorDeDigitoPadrao geradorDeDigito = new GeradorDeDigitoPadrao();
		return Integer.toString(geradorDeDigito.geraDigitoMod10(campo));
	}

	private String getCampoLivre(Bloqueto boleto) {
		return StringUtils.leftPad(boleto.getModeloBloqueto().getConvenio().getCodigoCedente().replaceAll("\\D", ""), 4, "0");
	}

	/**
	 * Always two decimals and no grouping, so the caller's digit filter removes whichever decimal
	 * separator the default locale uses. Rounding follows DecimalFormat's default HALF_EVEN.
	 */
	private String getValorFormatado(BigDecimal valor) {
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		df.setGroupingUsed(false);
		return df.format(valor);
	}

}
