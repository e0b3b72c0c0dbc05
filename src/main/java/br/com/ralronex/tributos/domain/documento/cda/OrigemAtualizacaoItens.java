/*
 * Lists the places an item update can come from.
 */
package br.com.ralronex.tributos.domain.documento.cda;

public enum OrigemAtualizacaoItens {
	VIEW_LOTE, VIEW_CDA, LISTA_CDA;
}
