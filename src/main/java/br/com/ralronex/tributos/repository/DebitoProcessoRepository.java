/*
 * Lists the process links recorded for one debito, located by that debito's six-part key.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoProcesso;
import br.com.ralronex.tributos.domain.DebitoProcessoId;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DebitoProcessoRepository extends CrudRepository<DebitoProcesso, DebitoProcessoId> {

    /**
     * Only entidade is read from the composite id. The exercicio argument is matched against
     * exercicioDebito, not an id field. Rows come back with the highest id.id first, so the first
     * element carries the largest id.
     */
    @Query("select p from DebitoProcesso p " +
            " where p.id.entidade = :entidade " +
            " and p.exercicioDebito = :exercicio " +
            " and p.tipoCadastro = :tipoCadastro " +
            " and p.cadastroGeral = :cadastroGeral " +
            " and p.divida = :divida " +
            " and p.subDivida = :subDivida " +
            " order by p.id.id desc")
    List<DebitoProcesso> findByDebito(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                      @Param("tipoCadastro") Long tipoCadastro, @Param("cadastroGeral") Long cadastroGeral,
                                      @Param("divida") Long divida, @Param("subDivida") Long subDivida);
}
