/*
 * Reads ParcelamentoCarne rows, which use a String id, by key and parcel range.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ParcelamentoCarne;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ParcelamentoCarneRepository extends CrudRepository<ParcelamentoCarne, String> {
  /**
   * Keeps the booklets of chave whose stored range covers the whole requested range. For example,
   * a stored 1–12 matches a request for 3 to 5. A request for 10 to 14 does not match, because 12
   * < 14.
   */
  @Query("from ParcelamentoCarne pc"
      + " where pc.chave = :chave"
      + " and pc.primeiraParcela <= :primeiraParcela"
      + " and pc.ultimaParcela >= :ultimaParcela")
  List<ParcelamentoCarne> getByChaveAndParcela(@Param("chave") String chave,
                                               @Param("primeiraParcela") Long primeiraParcela,
                                               @Param("ultimaParcela") Long ultimaParcela);
}
