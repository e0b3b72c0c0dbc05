/*
 * Four plain send states with no codes; the constant name is the only identity.
 */
package br.com.ralronex.tributos.enums.sisobra;

public enum SituacaoEnvioSisobra {
    PENDENTE,
    PROCESSANDO,
    ENVIADO,
    ERRO
}
