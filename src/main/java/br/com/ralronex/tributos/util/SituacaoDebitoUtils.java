/*
 * Builds a debt status code and a matching description by appending optional suffixes to a base
 * value in a fixed order: installment state, then legal situation, then protest. A null base gives
 * an empty string, and a null Boolean or null legal situation adds nothing.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.util.Objects;

public class SituacaoDebitoUtils {

	private SituacaoDebitoUtils() {}

	public static String getSiglaSituacao(String siglaSituacaoParcela, SituacaoLegal situacaoLegal, Boolean parcelado, Boolean reparcelado, Boolean protestado) {
		if (Objects.nonNull(siglaSituacaoParcela)) {
			// For example, base "A" with parcelado true, a legal situation whose sigla is "X" and
			// protestado true gives "A.P.X.PR".
			return siglaSituacaoParcela.concat(getSiglaParcelado(parcelado, reparcelado))
									   .concat(getSiglaSituacaoLegal(situacaoLegal))
									   .concat(getSiglaProtestado(protestado));
		}
		return "";
	}

	public static String getSiglaSituacaoH2(String siglaSituacaoParcela, String parcelado, String reparcelado, Integer situacaoLegal, String protestado) {
		// Converts the flag strings with SimNao.toBoolean and the integer with
		// SituacaoLegal.fromValue, then composes exactly as getSiglaSituacao does.
		return getSiglaSituacao(siglaSituacaoParcela, SituacaoLegal.fromValue(situacaoLegal), SimNao.toBoolean(parcelado), SimNao.toBoolean(reparcelado), SimNao.toBoolean(protestado));
	}

	private static String getSiglaSituacaoLegal(SituacaoLegal situacaoLegal) {
		if (Objects.nonNull(situacaoLegal)) {
			return "." + situacaoLegal.getSigla();
		}
		return "";
	}

	public static String getDescricaoSituacao(String descricaoSituacaoDebito, SituacaoLegal situacaoLegal, Boolean parcelado, Boolean reparcelado, Boolean protestado) {
		if (Objects.nonNull(descricaoSituacaoDebito)) {
			// Same order as the code, with space-separated words instead of dotted codes, e.g.
			// "Base Parcelado Protestado" when no legal situation is given.
			return descricaoSituacaoDebito.concat(getDescricaoParcelado(parcelado, reparcelado))
										  .concat(getDescricaoSituacaoLegal(situacaoLegal))
					                      .concat(getDescricaoProtestado(protestado));
		}
		return "";
	}

	private static String getDescricaoSituacaoLegal(SituacaoLegal situacaoLegal) {
		if (Objects.nonNull(situacaoLegal)) {
			return " " + situacaoLegal.getDescricao();
		}
		return "";
	}

	private static String getSiglaParcelado(Boolean parcelado, Boolean reparcelado) {
		// parcelado takes precedence: when both flags are true, only ".P" is added.
		if (Objects.nonNull(parcelado) && parcelado) {
			return ".P";
		} else if (Objects.nonNull(reparcelado) && reparcelado) {
			return ".R";
		}

		return "";
	}

	private static String getDescricaoParcelado(Boolean parcelado, Boolean reparcelado) {
		if (Objects.nonNull(parcelado) && parcelado) {
			return " Parcelado";
		} else if (Objects.nonNull(reparcelado) && reparcelado) {
			return " Reparcelado";
		}

		return "";
	}

	private static String getSiglaProtestado(Boolean protestado) {
		if (Objects.nonNull(protestado) && protestado) {
			return ".PR";
		}
		return "";
	}

	private static String getDescricaoProtestado(Boolean protestado) {
		if (Objects.nonNull(protestado) && protestado) {
			return " Protestado";
		}
		return "";
	}

}
