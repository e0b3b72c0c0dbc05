/*
 * Describes one searchable entity field as a JPA path, a TipoCampoBusca and an optional relevance
 * weight. Lombok @Data supplies getters, equals and hashCode over all three fields, so two
 * instances with the same path, type and weight are equal.
 */
package br.com.ralronex.tributos.service.hibernatesearch.fallback;

import lombok.Data;

/**
 * Campo de busca: caminho na entidade JPA, tipo e peso de relevância opcional.
 */
@Data
public final class CampoBusca {

	private final String path;
	private final TipoCampoBusca tipo;
	private final Double pesoRelevancia;

	/**
	 * Text fields default to weight 1, so texto("numero") and texto("numero", 1D) produce equal
	 * objects.
	 */
	public static CampoBusca texto(String path) {
		return texto(path, 1D);
	}

	public static CampoBusca texto(String path, double pesoRelevancia) {
		return new CampoBusca(path, TipoCampoBusca.TEXTO, pesoRelevancia);
	}

	public static CampoBusca numerico(String path) {
		// Unlike texto, the one-argument numeric, alphanumeric, decimal and enum-description
		// factories leave the weight null rather than 1.
		return new CampoBusca(path, TipoCampoBusca.NUMERICO, null);
	}

	public static CampoBusca numerico(String path, double pesoRelevancia) {
		return new CampoBusca(path, TipoCampoBusca.NUMERICO, pesoRelevancia);
	}

	public static CampoBusca alfanumerico(String path) {
		return new CampoBusca(path, TipoCampoBusca.ALFANUMERICO, null);
	}

	public static CampoBusca alfanumerico(String path, double pesoRelevancia) {
		return new CampoBusca(path, TipoCampoBusca.ALFANUMERICO, pesoRelevancia);
	}

	public static CampoBusca decimal(String path) {
		return new CampoBusca(path, TipoCampoBusca.DECIMAL, null);
	}

	public static CampoBusca enumDescricao(String path) {
		return new CampoBusca(path, TipoCampoBusca.ENUM_DESCRICAO, null);
	}
}
