/*
 * Spring-registered repository for ComunicadoDebito, the debit entries hung under each comunicado
 * cadastro row. It exposes the highest id used in an exercicio, a single-row lookup by cadastro,
 * pessoa and comunicado, and a listing by comunicado. The two JPQL queries walk from the debit to
 * its comunicado cadastro, then to the cadastro geral or the parent comunicado.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ComunicadoDebito;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface ComunicadoDebitoRepository extends CrudRepository<ComunicadoDebito, Long> {
    /**
     * Native SQL against the TribComunicadoDebito table, so column names rather than entity fields
     * are used; returns the highest id within the exercicio, or 0 when it has none.
     */
    @Query(
            value = "select coalesce( max( tcd.id ), 0 ) from TribComunicadoDebito tcd " +
                    " where tcd.exercicio = :exercicio ",
            nativeQuery = true
    )
    Long findLastIdByExercicio(@Param("exercicio") Long exercicio);

    @Query(" select com from ComunicadoDebito com" +
            " left join com.id.comunicadoCadastro cad " +
            " left join cad.cadastroGeral cadGer" +
            " left join cad.id.comunicado comPri" +
            " where cadGer.tipoCadastro = :tipocadastro " +
            " and cadGer.cadastroGeral = :cadastroGeral" +
            " and cadGer.pessoa.id = :pessoa" +
            " and comPri.comunicado = :idComunicado" +
            " and comPri.id.entidade = :entidade" +
            " and comPri.id.exercicio = :exercicio "
    )
    ComunicadoDebito findByCadastroPessoaComunicado(TipoCadastro tipocadastro, Long cadastroGeral, Long pessoa, Long idComunicado,
                                                    Long entidade, Long exercicio);

    /**
     * Filters on the comunicado field of the parent comunicado alone, so matching debits from any
     * entidade or exercicio come back together.
     */
    @Query(" select com from ComunicadoDebito com" +
            " left join com.id.comunicadoCadastro cad " +
            " left join cad.id.comunicado comPri" +
            " where comPri.comunicado = :idComunicado"
    )
    List<ComunicadoDebito> findByIdComunicado(Long idComunicado);
}
