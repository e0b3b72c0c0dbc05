package br.com.ralronex.audit.dto;

/**
 * Enumeração que representa os tipos de serviços externos.
 * 
 * Cada valor representa um serviço externo distinto.
 */
public enum TipoServicoExterno {
	/**
	 * Renaming a constant changes its name() string, which valueOf() must match.
	 */
	INFOCONV,
	SEI,
	WEBSERVICE_SENIOR,
	NEGATIVACAO,
	SISOBRA,
	GEO,
	PROCURADORIA,
	WEBISS,
	IMPLY,
	DEBITOS,
	PARCELAMENTOS,
	REQUERIMENTO_INTEGRADO,
	APROVA,
	BRANEF,
	FINTEL,
	ECITY
}
