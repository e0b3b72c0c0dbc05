/*
 * Unchecked exception for a credential group that is only partly filled in. The message tells the
 * user to fill every field of the group or leave them all empty.
 */
package br.com.ralronex.tributos.service.exception;

import br.com.ralronex.tributos.domain.GrupoCredencialConvenio;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;

import java.util.stream.Collectors;

public class ConvenioCredencialIncompletaException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The group's enum name goes into the parentheses. Each parameter's getValue text is joined
     * with ", ", so a group with two parameters A and B lists "A, B", and an empty group lists
     * nothing.
     */
    public ConvenioCredencialIncompletaException(final GrupoCredencialConvenio grupo) {
        super(String.format(
                "Para configurar credenciais próprias do convênio (%s), "
                        + "é necessário informar todos os campos: %s. "
                        + "Preencha todos ou deixe todos em branco para usar o parâmetro geral.",
                grupo.name(),
                grupo.getParametros().stream()
                        .map(ParametroGeralEnum::getValue)
                        .collect(Collectors.joining(", "))));
    }
}
