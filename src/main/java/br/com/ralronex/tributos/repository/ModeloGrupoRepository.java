/*
 * Finds one group of a Modelo.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ModeloGrupo;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ModeloGrupoRepository extends CrudRepository<ModeloGrupo, Long> {
	
	/**
	 * Matches the group by its modeloGrupo value within the Modelo with the given id. Returns null
	 * when absent and fails if several rows match.
	 */
	@Query("select grupo from Modelo mod inner join mod.modeloGrupos as grupo where mod.id = :modelo and grupo.modeloGrupo = :modelogrupo")
    ModeloGrupo findByModeloGrupo(@Param("modelo") Long modelo, @Param("modelogrupo") Long modelogrupo);

}
