/*
 * Repository for ItemIntegracaoPatrimonial entities with Long ids, adding a bulk delete and a
 * filtered lookup, both scoped to one integration through iip.integracao.id.
 */
package br.com.ralronex.tributos.repository.integracaocontabil;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.integracaocontabil.ItemIntegracaoPatrimonial;

import java.util.List;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ItemIntegracaoPatrimonialRepository extends CrudRepository<ItemIntegracaoPatrimonial, Long> {

    @Modifying
    @Query("delete from ItemIntegracaoPatrimonial iip where iip.integracao.id = :idIntegracao")
    void deleteByIntegracaoId(@Param("idIntegracao") Long idIntegracao);

    /**
     * Returns items of one integration whose entidadeBaixa differs from the given value. Under SQL
     * comparison rules, an item with a null entidadeBaixa fails <> and is left out.
     */
    @Query("select iip FROM ItemIntegracaoPatrimonial iip where iip.integracao.id = :idIntegracao and entidadeBaixa <> :entidadeBaixa")
    List<ItemIntegracaoPatrimonial> findByItemIntegracaoEntidade(@Param("idIntegracao") Long idIntegracao,
        @Param("entidadeBaixa") Long entidadeBaixa);

}
