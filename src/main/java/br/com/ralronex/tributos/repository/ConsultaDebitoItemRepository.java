/*
 * Spring Data repository for ConsultaDebitoItem, where findByConsultaDebitoId is a derived query
 * returning every item whose consultaDebito association has the given id.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ConsultaDebitoItem;

import java.util.List;

import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ConsultaDebitoItemRepository extends CrudRepository<ConsultaDebitoItem, Long> {

    List<ConsultaDebitoItem> findByConsultaDebitoId(@Param("idConsulta") Long idConsulta);
}
