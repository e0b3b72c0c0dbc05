/*
 * Two plain constants with no code or description attached; the name is the only identity.
 */
package br.com.ralronex.tributos.enums.rocada;

public enum TipoAtualizacaoResumoImobiliarioRocada {

    ALTERACAO_CADASTRO, ALTERACAO_LOTE

}
