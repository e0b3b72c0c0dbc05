/*
 * Declares logradouro lookups: find-or-create from a DTO, paging, lookup by id, and lookups
 * limited to the principal entity's city.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.dto.LogradouroDTO;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.repository.query.Param;

public interface LogradouroService {

    Optional<Logradouro> buscaOuCriaLogradouro(LogradouroDTO logradouroDTO);

    Page<Logradouro> findAll(Pageable pageable);

    Optional<Logradouro> findById(Long id);

    Optional<Logradouro> findByLogradouroAndCidadeEntidadePrincipal(@Param("codigo") Long codigo);

    Page<Logradouro> findAllByCidadeEntidadePrincipal(Pageable pageable);
}
