/*
 * Turns the Credisis registration response into a CodigoBarrasDTO. extrairTituloResponse picks the
 * returned title; toCodigoBarrasDTO then reads the 47-digit linha digitável, takes the 44-digit
 * barcode from the response or rebuilds it from that line, checks the barcode's length and prefix,
 * fills the line fields and works out the nosso número and its DV. Each string is reduced to
 * digits before any length check, so formatting characters in the response do not matter, and each
 * failed check throws CredisisValidationException.
 */
package br.com.ralronex.tributos.ws.soap.client.dto;

import br.com.ralronex.soap.webservice.credisis.BoletoResponse;
import br.com.ralronex.soap.webservice.credisis.TituloResponse;
import br.com.ralronex.soap.webservice.credisis.Titulos;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.exception.integracao.boleto.credisis.CredisisValidationException;

import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

/**
 * Extrai dados de pagamento da resposta de registro de título do Credisis.
 *
 * <p>Quando a resposta não traz o código de barras, ele é montado a partir da linha digitável.
 */
public final class CredisisTituloResponseMapper {

	private static final String CODIGO_BANCO_CREDISIS = "097";
	private static final String PREFIXO_CODIGO_BARRAS = "0979";
	private static final int TAMANHO_LINHA_DIGITAVEL = 47;
	private static final int TAMANHO_CODIGO_BARRAS = 44;
	private static final int INDICE_DV_NOSSO_NUMERO = 3;

	private CredisisTituloResponseMapper() {}

	/**
	 * A null response, a null titulos, a null item list or an empty list all throw
	 * tituloNaoRetornado; any items after the first are ignored.
	 */
	public static TituloResponse extrairTituloResponse(final BoletoResponse response) {
		return Optional.ofNullable(response)
				.map(BoletoResponse::getTitulos)
				.map(Titulos::getItem)
				.filter(items -> !items.isEmpty())
				.map(List::getFirst)
				.orElseThrow(CredisisValidationException::tituloNaoRetornado);
	}

	/**
	 * The line is read first because the barcode may be derived from it. The DV is taken only
	 * after setNossoNumero, and the two DTO calls at the end run once every field has been filled.
	 */
	public static CodigoBarrasDTO toCodigoBarrasDTO(
			final Bloqueto boleto,
			final TituloResponse tituloResponse) {
		if (tituloResponse == null) {
			throw CredisisValidationException.respostaTituloNaoInformada();
		}

		final String linhaDigitavel = lerLinhaDigitavel(tituloResponse.getLinhaDigitavel());
		final String codigoBarras = recuperarCodigoBarras(
				tituloResponse.getCodigoBarras(),
				linhaDigitavel);
		validarCodigoBarrasCredisis(codigoBarras);

		final CodigoBarrasDTO codigoBarrasDTO = new CodigoBarrasDTO();
		codigoBarrasDTO.setCodigoBarras(codigoBarras);
		preencherCamposLinhaDigitavel(codigoBarrasDTO, linhaDigitavel);
		codigoBarrasDTO.setNossoNumero(recuperarNossoNumero(boleto, tituloResponse, codigoBarras));
		codigoBarrasDTO.setDvNossoNumero(extrairDvNossoNumero(codigoBarrasDTO.getNossoNumero()));
		codigoBarrasDTO.generateCodigoBarrasFormatadoIntervalo2Of5();
		codigoBarrasDTO.validaDadosCodigoBarras();
		return codigoBarrasDTO;
	}

	/**
	 * Dots and spaces are dropped before counting, so only the digits are measured. Calling it
	 * again on its own output returns the same string, which lets later helpers check the line
	 * again.
	 */
	static String lerLinhaDigitavel(final String linhaDigitavel) {
		final String apenasDigitos = somenteDigitos(linhaDigitavel);
		if (StringUtils.isBlank(apenasDigitos)) {
			throw CredisisValidationException.linhaDigitavelNaoRetornada();
		}
		if (apenasDigitos.length() != TAMANHO_LINHA_DIGITAVEL) {
			throw CredisisValidationException.linhaDigitavelTamanhoInvalido(apenasDigitos.length());
		}
		return apenasDigitos;
	}

	static String lerCodigoBarras(final String codigoBarras) {
		return somenteDigitos(codigoBarras);
	}

	/**
	 * A barcode sent by the service takes precedence but must have exactly 44 digits; only a blank
	 * one falls back to the line.
	 */
	static String recuperarCodigoBarras(final String codigoBarrasRetornado, final String linhaDigitavel) {
		final String codigoBarras = lerCodigoBarras(codigoBarrasRetornado);
		if (StringUtils.isNotBlank(codigoBarras)) {
			if (codigoBarras.length() != TAMANHO_CODIGO_BARRAS) {
				throw CredisisValidationException.codigoBarrasTamanhoInvalido(codigoBarras.length());
			}
			return codigoBarras;
		}
		return extrairCodigoBarrasDaLinhaDigitavel(linhaDigitavel);
	}

	/**
	 * Banco/moeda, DV geral, fator de vencimento/valor e campo livre (sem os DVs de cada campo).
	 */
	static String extrairCodigoBarrasDaLinhaDigitavel(final String linhaDigitavel) {
		// The pieces are 4+1+14+5+10+10 = 44 digits. Line positions 9, 20 and 31 are skipped, and
		// the digit at line position 32 moves to barcode position 4.
		final String linha = lerLinhaDigitavel(linhaDigitavel);
		return linha.substring(0, 4)
				+ linha.substring(32, 33)
				+ linha.substring(33, 47)
				+ linha.substring(4, 9)
				+ linha.substring(10, 20)
				+ linha.substring(21, 31);
	}

	static void validarCodigoBarrasCredisis(final String codigoBarras) {
		if (StringUtils.isBlank(codigoBarras)) {
			throw CredisisValidationException.codigoBarrasNaoRetornado();
		}
		if (codigoBarras.length() != TAMANHO_CODIGO_BARRAS) {
			throw CredisisValidationException.codigoBarrasTamanhoInvalido(codigoBarras.length());
		}
		// Applies both to a barcode received from the service and to one rebuilt from the line.
		if (!codigoBarras.startsWith(PREFIXO_CODIGO_BARRAS)) {
			throw CredisisValidationException.codigoBarrasPrefixoInvalido(
					codigoBarras.substring(0, Math.min(4, codigoBarras.length())));
		}
	}

	/**
	 * The fields are 10, 11, 11, 1 and 14 digits long and cover all 47 positions in order.
	 */
	static void preencherCamposLinhaDigitavel(final CodigoBarrasDTO codigoBarrasDTO, final String linhaDigitavel) {
		final String linha = lerLinhaDigitavel(linhaDigitavel);
		codigoBarrasDTO.setLinhaDigitavel(linha);
		codigoBarrasDTO.setCampo1(StringUtils.substring(linha, 0, 10));
		codigoBarrasDTO.setCampo2(StringUtils.substring(linha, 10, 21));
		codigoBarrasDTO.setCampo3(StringUtils.substring(linha, 21, 32));
		codigoBarrasDTO.setCampo4(StringUtils.substring(linha, 32, 33));
		codigoBarrasDTO.setCampo5(StringUtils.substring(linha, 33, 47));
	}

	/**
	 * Prefers the response's trimmed nossonumero. When that is blank it uses barcode digits 24 to
	 * 43, and the boleto's own number is the last fallback.
	 */
	static String recuperarNossoNumero(
			final Bloqueto boleto,
			final TituloResponse tituloResponse,
			final String codigoBarras) {
		final String nossoNumeroResposta = StringUtils.trimToNull(tituloResponse.getNossonumero());
		if (StringUtils.isNotBlank(nossoNumeroResposta)) {
			return nossoNumeroResposta;
		}

		final String nossoNumeroCodigoBarras = extrairNossoNumeroDoCodigoBarras(codigoBarras);
		if (StringUtils.isNotBlank(nossoNumeroCodigoBarras)) {
			return nossoNumeroCodigoBarras;
		}
		return boleto.getNossoNumero();
	}

	/**
	 * Validates again so the substring never runs on a short string; the result is the last 20 of
	 * the 44 digits.
	 */
	static String extrairNossoNumeroDoCodigoBarras(final String codigoBarras) {
		validarCodigoBarrasCredisis(codigoBarras);
		return codigoBarras.substring(24, TAMANHO_CODIGO_BARRAS);
	}

	/**
	 * When the number is longer than three characters and starts with CODIGO_BANCO_CREDISIS,
	 * returns its fourth character, so "0975..." gives "5"; otherwise returns null.
	 */
	static String extrairDvNossoNumero(final String nossoNumero) {
		if (StringUtils.length(nossoNumero) > INDICE_DV_NOSSO_NUMERO && nossoNumero.startsWith(CODIGO_BANCO_CREDISIS)) {
			return StringUtils.substring(nossoNumero, INDICE_DV_NOSSO_NUMERO, INDICE_DV_NOSSO_NUMERO + 1);
		}
		return null;
	}

	private static String somenteDigitos(final String valor) {
		return StringUtils.defaultString(valor).replaceAll("\\D", "");
	}
}
