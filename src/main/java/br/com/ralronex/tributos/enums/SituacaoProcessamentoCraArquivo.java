/*
 * States of a CRA file: received, processed, processed with errors, empty, or failed.
 */
package br.com.ralronex.tributos.enums;

public enum SituacaoProcessamentoCraArquivo {
    RECEBIDO,
    PROCESSADO,
    PROCESSADO_COM_ERRO,
    VAZIO,
    ERRO_COMUNICACAO,
    ERRO_XML
}
