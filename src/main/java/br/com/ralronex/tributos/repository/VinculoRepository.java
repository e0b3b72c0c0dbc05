/*
 * Data access for Vinculo entities by Long id, with lookups by descricao and by tipoVinculo.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;

import java.util.List;

public interface VinculoRepository extends CrudRepository<Vinculo,Long> {
    Vinculo findByDescricao(String descricao);
    /**
     * The AtivoTrue part adds a fixed condition that takes no argument, so only active Vinculo
     * rows are returned.
     */
    List<Vinculo> findByTipoVinculoAndTiposCadastroAndAtivoTrue(TipoVinculo tipoVinculo, TipoCadastro tipoCadastro);

    List<Vinculo>findByTipoVinculo(TipoVinculo tipoVinculo);
}
