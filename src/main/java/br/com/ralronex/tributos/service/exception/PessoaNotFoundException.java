/*
 * Unchecked exception for contributors that cannot be found, with a generic message, one CPF/CNPJ,
 * or several of them.
 */
package br.com.ralronex.tributos.service.exception;

import java.util.List;

public class PessoaNotFoundException extends RuntimeException {

    private static final long serialVersionUID = -766145446406245908L;

    public PessoaNotFoundException() {
        super("Contribuinte não encontrado.");
    }

    public PessoaNotFoundException(String cnpjCpf) {
        super(String.format("O CNPJ/CPF %s não foi localizado na base", cnpjCpf));
    }

    /**
     * %n inserts the platform line separator, and the list is printed by List.toString, giving a
     * form like [a, b].
     */
    public PessoaNotFoundException(List<String> cnpjCpfs) {
        super(String.format("Os respectivos CNPJ/CPF não foram localizados na base:%n%s", cnpjCpfs.toString()));
    }
}
