/*
 * Spring Data repository for SetorQuadra, looked up by district, sector and block codes or listed
 * by subdivision id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.SetorQuadra;

import java.util.List;

public interface SetorQuadraRepository extends CrudRepository<SetorQuadra, Long> {
    /**
     * A single entity is returned: null when nothing matches, and an exception when several rows
     * match.
     */
    SetorQuadra findBySetorDistritoDistritoAndSetorSetorAndQuadra(String distrito, String setor, String quadra);
    List<SetorQuadra> findByLoteamentoId(Long idLoteamento);
}
