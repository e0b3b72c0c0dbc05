/*
 * Looks up the totem parameter record of one entity, on top of the generic CRUD operations
 * inherited from CrudService for ParametroTotem keyed by Long.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroTotem;
import br.com.ralronex.tributos.repository.ParametroTotemRepository;

import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class ParametroTotemService extends CrudService<ParametroTotem, Long> {

    private final ParametroTotemRepository parametroTotemRepository;

    public ParametroTotemService(ParametroTotemRepository parametroTotemRepository) {
        this.parametroTotemRepository = parametroTotemRepository;
    }

    public ParametroTotem findByEntidade(Long entidade) {
        // The repository result may be null when no record exists, so a null result becomes a
        // not-found RestException whose message carries the entity id.
        return Optional.ofNullable(parametroTotemRepository.findByEntidade(entidade)).orElseThrow(() ->
            RestException.notFound(String.format("Não foi encontrado o parâmetro totem para a entidade %d.", entidade))
        );

    }
}
