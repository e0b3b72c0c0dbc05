/*
 * Links an origin imobiliário cadastro to the cadastros it absorbs. One origin maps to many
 * englobado rows. Each englobado cadastro is looked up singly and gives null when there is no row.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioEnglobado;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CadastroImobiliarioEnglobadoRepository extends CrudRepository<CadastroImobiliarioEnglobado, Long> {

    List<CadastroImobiliarioEnglobado> findByCadastroOrigemId(Long idCadastroOrigem);

    CadastroImobiliarioEnglobado findByCadastroEnglobadoId(Long idCadastroEnglobado);

}
