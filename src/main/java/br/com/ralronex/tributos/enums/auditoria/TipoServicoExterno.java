/*
 * Constants naming external services, with no data or behaviour attached.
 */
package br.com.ralronex.tributos.enums.auditoria;

public enum TipoServicoExterno {

	NEGATIVACAO,
	SISOBRA,
	SINTER,
	GEO,
	PROCURADORIA,
	WEBISS,
	DEBITOS,
	PARCELAMENTOS,
	REQUERIMENTO_INTEGRADO,
	APROVA,
	BRANEF,
	ECITY
	

}
