/*
 * Declares neighbourhood operations: find-or-create from a BairroDTO returning an Optional, paged
 * listing, lookup by id, and variants named for the main entity's city.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.dto.BairroDTO;

import java.util.Optional;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface BairroService {

  Optional<Bairro> buscaOuCriaBairro(BairroDTO bairroDTO);
  Page<Bairro> findAll(Pageable pageable);
  Optional<Bairro> findById(Long idBairro);
  Optional<Bairro> findByBairroAndCidadeEntidadePrincipal(Long idBairro);
  Page<Bairro> findAllByCidadeEntidadePrincipal(Pageable pageable);

}
