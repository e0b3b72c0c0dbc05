/*
 * Data access for Veiculo entities, with a single-result lookup by owning entidade id and veiculo
 * number.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Veiculo;

public interface VeiculoRepository extends CrudRepository<Veiculo, Long> {
    Veiculo findByEntidadeIdAndVeiculo(Long idEntidade, Long idVeiculo);
}
