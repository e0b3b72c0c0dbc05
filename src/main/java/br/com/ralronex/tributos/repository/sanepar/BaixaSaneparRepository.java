/*
 * Spring Data repository for BaixaSanepar, with a lookup by hash and a JPQL totals query over its
 * items.
 */
package br.com.ralronex.tributos.repository.sanepar;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.sanepar.BaixaSanepar;
import br.com.ralronex.tributos.dto.sanepar.BaixaSaneparTotalizadorDTO;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface BaixaSaneparRepository extends CrudRepository<BaixaSanepar, Long> {

    Optional<BaixaSanepar> findByHash(String hash);

    /**
     * Builds the DTO through its (count, sum) constructor from one aggregate row; a baixa with no
     * items gives count 0 and, under JPQL rules, a null sum.
     */
    @Query("select new br.com.ralronex.tributos.dto.sanepar.BaixaSaneparTotalizadorDTO(count(i), sum(i.valor)) " +
            " from BaixaSaneparItem i " +
            " where i.baixa = :baixa")
    BaixaSaneparTotalizadorDTO getTotalizador(@Param("baixa") BaixaSanepar baixaSanepar);
}
