/*
 * Line of a patrimonial integration that builds a grouping key from its movement, deduction, tax,
 * classification and legal situation, and merges same-key lines by summing their values.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.tributos.dto.ClassificacaoTipoTributo;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.enums.Estado;

import java.math.BigDecimal;
import java.util.Objects;

import lombok.Data;

@Data
public class ItemIntegracaoPatrimonialContabilidadeDTO {

	private TipoMovimentoPatrimonial tipoMovimento;

	private Long tipoOperacaoDeducao;

	private String tributo;

	private String descricaoTributo;

	private ClassificacaoTributo classificacaoTributo;

	private SituacaoLegal situacaoLegal;

	private BigDecimal valor;

	private Long tipoTributo;

	private Long idUnicoPessoa;

	public String buildGroupKey(String uf) {

		// In Rondonia, non-tax revenue in active debt or in court is grouped per person
		if (Estado.RONDONIA.getUf().equals(uf) && isReceitaNaoTributavel() && isDividaAtivaOrJuizo()) {

			// Appends the person id, e.g. the base key plus "-42" for id 42, so each person's
			// items stay in separate groups.
			return buildGroupKey().concat(String.format("-%d", idUnicoPessoa));
		}

		return buildGroupKey();

	}

	public String buildGroupKey() {

		// Null fields print as "null", so items lacking the same field still share a key.
		return String.format("%s-%d-%s-%s-%s", tipoMovimento, tipoOperacaoDeducao, tributo, classificacaoTributo,
				situacaoLegal);
	}

	public ItemIntegracaoPatrimonialContabilidadeDTO add(ItemIntegracaoPatrimonialContabilidadeDTO other) {
		// Mutates and returns this, so it can serve as a merge function; both values must be
		// non-null.
		this.valor = this.valor.add(other.valor);
		return this;
	}

	private boolean isReceitaNaoTributavel() {
		// Comparing boxed Longs makes a null tipoTributo yield false rather than throw.
		return Objects.equals(Long.valueOf(ClassificacaoTipoTributo.OUTRAS_RECEITAS_NAO_TRIBUTAVEIS.getValue()),
				tipoTributo);
	}

	private boolean isDividaAtivaOrJuizo() {
		return Objects.nonNull(situacaoLegal) && situacaoLegal.isDividaAtivaOrJuizo();
	}

}
