package br.com.ralronex.tributos.service.hibernatesearch.fallback;

/**
 * Tipo de um campo de busca, que determina como o termo é comparado com ele.
 */
public enum TipoCampoBusca {
	/**
	 * The only type whose factories always assign a relevance weight.
	 */
	TEXTO,
	NUMERICO,
	ALFANUMERICO,
	/** Decimal (areaLote, areaTotalConstruida). */
	DECIMAL,
	/** Enum comparado pela descrição (tipoImovel, tipoLote). */
	ENUM_DESCRICAO
}
