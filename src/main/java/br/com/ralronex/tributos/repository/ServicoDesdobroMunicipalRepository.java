/*
 * Spring Data repository for ServicoDesdobroMunicipal: one derived query finds a row by service
 * code and split service, another tells whether a row with a given active flag exists for a code.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ServicoDesdobroMunicipal;

import java.util.Optional;

public interface ServicoDesdobroMunicipalRepository extends CrudRepository<ServicoDesdobroMunicipal, Long> {
    Optional<ServicoDesdobroMunicipal> findByCodigoServicoAndServicoDesdobrado(Long codigoServico, String servicoDesdobrado);
    boolean existsByCodigoServicoAndAtivo(Long codigoServico, Boolean ativo);
}
