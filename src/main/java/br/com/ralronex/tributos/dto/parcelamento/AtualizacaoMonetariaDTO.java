/*
 * Holds the parameters of a monetary update on installment agreements, chosen either as a filtered
 * batch or as an explicit id list, and turns them into a native SQL filter string.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.tributos.domain.parcelamento.LoteParcelamentoReajuste;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoParcelamentoEnum;
import br.com.ralronex.tributos.dto.filtros.FiltroMultiValueParcelamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class AtualizacaoMonetariaDTO {

	private Long ano;

	private Long mes;

	private Boolean envioEmLote;

	private FiltroMultiValueParcelamento filtros;

	private List<Long> idparcelamento = new ArrayList<>();

	private String observacao;

	private LoteParcelamentoReajuste lote;

	private SituacaoParcelamentoEnum situacaoParcelamento = SituacaoParcelamentoEnum.ABERTO;

	private boolean habilitaIndiceFixo;

	private BigDecimal valorPercentualAjuste;

	private Long formaCorrecao;

	public String buildFiltrosForNativeSQL() {
		// Both envioEmLote and filtros must be set. When not batched, ids [3, 7] are joined into
		// "3, 7" and sent as a one-time mandatory idparcelamento filter.
		if (!getEnvioEmLote()) {
			String idParcelamentos = idparcelamento.stream().map(String::valueOf)
					.collect(Collectors.joining(", "));
			this.filtros
					.useMandatoryFields().withMandatoryFields(Map.of(
							"idparcelamento", idParcelamentos
					)).forgetMandatoryFieldsAfterUse();
		}
		return this.filtros.buildFiltersForNativeSQL();
	}
}
