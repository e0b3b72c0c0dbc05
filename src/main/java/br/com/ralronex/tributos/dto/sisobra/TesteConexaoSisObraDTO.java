/*
 * An immutable result of a SisObra connection test. The two factory methods set the success flag,
 * so callers only supply the message.
 */
package br.com.ralronex.tributos.dto.sisobra;

public record TesteConexaoSisObraDTO(boolean sucesso, String mensagem) {
    public static TesteConexaoSisObraDTO sucesso(String mensagem) {
        return new TesteConexaoSisObraDTO(true, mensagem);
    }
    public static TesteConexaoSisObraDTO falha(String mensagem) {
        return new TesteConexaoSisObraDTO(false, mensagem);
    }
}
