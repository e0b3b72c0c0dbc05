/*
 * Unchecked exception for a cadastro that is logically deleted. It has a plain message and a
 * detailed form that names the cadastro type and number.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.tributos.domain.TipoCadastro;

public class CadastroExclusaoLogicaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CadastroExclusaoLogicaException() {
        super("Cadastro em exclusão lógica.");
    }

    /**
     * tipoCadastro must be non-null because getDescricao is called on it. A number of 42 ends the
     * message with " Número do cadastro = 42".
     */
    public CadastroExclusaoLogicaException(TipoCadastro tipoCadastro, Long cadastroGeral) {
        super(new StringBuilder("Cadastro em exclusão lógica.")
                .append(String.format(" Tipo cadastro = %s", tipoCadastro.getDescricao()))
                .append(String.format(" Número do cadastro = %s", cadastroGeral)).toString());
    }

}
