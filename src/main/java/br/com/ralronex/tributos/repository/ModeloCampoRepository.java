/*
 * Finds one field of a Modelo by going through its groups.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ModeloCampo;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ModeloCampoRepository extends CrudRepository<ModeloCampo, Long> {
	
	/**
	 * Walks from Modelo to its groups and their fields. Group and field are matched on their
	 * modeloGrupo and modeloCampo values, not on their ids. Returns null when nothing matches.
	 */
	@Query("select campo from Modelo mod inner join mod.modeloGrupos as grupo inner join grupo.modeloCampos as campo where mod.id = :modelo and grupo.modeloGrupo = :modelogrupo and campo.modeloCampo = :modelocampo")
    ModeloCampo findByModeloCampo(@Param("modelo") Long modelo, @Param("modelogrupo") Long modelogrupo, @Param("modelocampo") Long modelocampo);

}
