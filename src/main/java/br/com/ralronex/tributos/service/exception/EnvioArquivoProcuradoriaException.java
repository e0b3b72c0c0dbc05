/*
 * Unchecked exception carrying a free-text description, with no fixed message template.
 */
package br.com.ralronex.tributos.service.exception;

public class EnvioArquivoProcuradoriaException extends RuntimeException{

    public EnvioArquivoProcuradoriaException(String descricao) {
        super(descricao);
    }
}
