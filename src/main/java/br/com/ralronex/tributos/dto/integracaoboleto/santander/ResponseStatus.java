/*
 * Lifecycle states a returned charge can report in its status field.
 */
package br.com.ralronex.tributos.dto.integracaoboleto.santander;

enum ResponseStatus {
	ATIVA,
	CONCLUIDA,
	REMOVIDA_PELO_USUARIO_RECEBEDOR,
	REMOVIDA_PELO_PSP
}
