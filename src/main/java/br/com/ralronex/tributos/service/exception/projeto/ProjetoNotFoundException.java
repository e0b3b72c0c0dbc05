/*
 * REST exception for a missing project; the ProjetoPK form defaults to NOT_FOUND.
 */
package br.com.ralronex.tributos.service.exception.projeto;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;

import org.springframework.http.HttpStatus;

public class ProjetoNotFoundException extends RestException {
    /**
     * Lets callers pick a status other than NOT_FOUND.
     */
    public ProjetoNotFoundException(HttpStatus status, String message) {
        super(status, message);
    }

    public ProjetoNotFoundException(ProjetoPK id) {
        // Project 12 in exercício 2024 gives "Projeto 12/2024 não encontrado".
        this(HttpStatus.NOT_FOUND, String.format("Projeto %d/%d não encontrado", id.getProjeto(), id.getExercicio()));
    }
}
