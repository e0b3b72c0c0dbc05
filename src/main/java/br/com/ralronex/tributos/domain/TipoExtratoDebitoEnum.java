/*
 * Lists the kinds of debt statement. Each carries a label and a raw SQL condition that callers
 * splice into a query using the aliases ttsp, tdp, td and tsp.
 */
package br.com.ralronex.tributos.domain;

public enum TipoExtratoDebitoEnum {

	DEVEDOR_GERAL("Devedor Geral", " ttsp.tipo = 'A' "),
	/**
	 * DEVEDOR_VENCIDO and DEVEDOR_A_VENCER need the caller to bind :DATAATUAL. Together, with <
	 * and >=, they split DEVEDOR_GERAL by due date.
	 */
	DEVEDOR_VENCIDO("Devedor Vencido", " ttsp.tipo = 'A' and tdp.datavencimento < :DATAATUAL "),
	DEVEDOR_A_VENCER("Devedor A Vencer", " ttsp.tipo = 'A' and tdp.datavencimento >= :DATAATUAL "),
	DEVEDOR_PARCELADO("Devedor Parcelado", " ttsp.tipo = 'A' and ( td.parcelado = 'S' or td.reparcelado = 'S') "),
	PAGOS("Pagos", " tsp.tiposituacaoparcela IN (2,33,34,35,36) "),
	TODOS("Todos", "");

	private final String descricao;
	private final String filtro;

	TipoExtratoDebitoEnum(String descricao, String filtro) {
		this.descricao = descricao;
		this.filtro = filtro;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getFiltro() {
		return filtro;
	}

	public boolean isTipoExtratoDebitoDevedor() {
		return !this.equals(TipoExtratoDebitoEnum.TODOS) && !this.equals(TipoExtratoDebitoEnum.PAGOS);
	}

	/**
	 * All four DEVEDOR_ constants give "A", matching the ttsp.tipo = 'A' condition in their
	 * filters.
	 */
	public String getSiglaTipoExtrato() {
		if(this.equals(TODOS)) {
			return "T";
		} else if(this.equals(PAGOS)) {
			return "P";
		} else {
			return "A";
		}
	}
}
