/*
 * Unchecked exception for a cadastro that could not be found. Every form starts with the same
 * prefix and can add the type and number, or the id.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.tributos.domain.TipoCadastro;

public class CadastroNaoEncontradoException extends RuntimeException {

    private static final long serialVersionUID = 5637348761314168654L;

    /**
     * The trailing space in the prefix separates it from the detail text that the other
     * constructors append.
     */
    private static final String CADASTRO_NAO_ENCONTRADO = "Cadastro não encontrado. ";

    public CadastroNaoEncontradoException() {
        super(CADASTRO_NAO_ENCONTRADO);
    }

    /**
     * %s uses the toString of tipo, not a description, and a null tipo or cadastro is printed as
     * "null".
     */
    public CadastroNaoEncontradoException(TipoCadastro tipo, Long cadastro) {
        super(new StringBuilder(CADASTRO_NAO_ENCONTRADO).append(String.format("tipo cadastro = %s", tipo))
                .append(String.format(" número do cadastro = %s", cadastro)).toString());
    }

    /**
     * %d with a null Long prints "null". An id of 7 gives "Cadastro não encontrado. idCadastro =
     * 7".
     */
    public CadastroNaoEncontradoException(Long idCadastro) {
        super(new StringBuilder(CADASTRO_NAO_ENCONTRADO).append(String.format("idCadastro = %d", idCadastro)).toString());
    }

}
