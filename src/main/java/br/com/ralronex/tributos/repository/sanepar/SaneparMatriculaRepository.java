/*
 * Spring Data repository for SaneparMatricula rows, found or checked by their matricula string,
 * including whether a matricula is linked to certain registration types.
 */
package br.com.ralronex.tributos.repository.sanepar;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sanepar.SaneparMatricula;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface SaneparMatriculaRepository extends CrudRepository<SaneparMatricula, Long> {
    @Query("select sm from SaneparMatricula sm where sm.matricula = :matricula ")
    List<SaneparMatricula> findAllByMatricula(@Param("matricula") String matricula);

    /**
     * Checks the matricula alone, whatever type its registration has.
     */
    boolean existsByMatricula(String matricula);

    /**
     * True when some row with this matricula has a cadastroGeral typed IMOBILIARIO, RURAL, AVULSO
     * or MOBILIARIO; the path expression makes an inner join, so rows without a cadastroGeral
     * never count.
     */
    @Query(" SELECT COUNT(sm.id) > 0 " +
            " FROM SaneparMatricula sm" +
            " WHERE sm.cadastroGeral.tipoCadastro IN ( br.com.ralronex.tributos.domain.TipoCadastro.IMOBILIARIO, " +
            "                                          br.com.ralronex.tributos.domain.TipoCadastro.RURAL, " +
            "                                          br.com.ralronex.tributos.domain.TipoCadastro.AVULSO, " +
            "                                          br.com.ralronex.tributos.domain.TipoCadastro.MOBILIARIO ) " +
            " AND sm.matricula = :matricula ")
    boolean existsVinculoComCadastroAvulsoRuralMobiliarioOuImobiliario(@Param("matricula") String matricula);
}
