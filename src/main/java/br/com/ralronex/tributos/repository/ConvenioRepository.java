/*
 * Looks up Convenio records by entity, agreement number, bank or linked bank account. One finder
 * builds ConvenioDTO projections inside the query instead of returning managed entities.
 * Single-result finders return either a plain Convenio or an Optional.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.dto.ConvenioDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ConvenioRepository extends CrudRepository<Convenio, Long> {

    /**
     * Spring Data derives this query from the method name, matching entidade, numeroConvenio and
     * the bank's id. Because the return type is a plain Convenio, a miss yields null rather than
     * an empty Optional.
     */
    Convenio findByEntidadeAndNumeroConvenioAndBancoId(@Param("entidade") Long idEntidade, @Param("numeroConvenio") String numeroConvenio,
                                                       @Param("idBanco") Long idBanco);

    /**
     * The description match is case-insensitive and matches a substring, so "agua" finds "Conta
     * AGUA Central". The constructor arguments must stay in the order that ConvenioDTO's
     * constructor declares.
     */
    @Query("select new br.com.ralronex.tributos.dto.ConvenioDTO(c.id, c.entidade, c.convenio, c.descricao, c.boletoHibridoComPix, c.banco.id) " +
        "from Convenio c " +
        "where c.entidade = :entidade " +
        "and lower (c.descricao) like lower (concat('%',:descricao,'%'))")
    List<ConvenioDTO> findByEntidadeAndDescricao(@Param("entidade") Long entidade, @Param("descricao") String descricao);
    
    /**
     * contaBancaria is compared with the number field of the linked account, not with the
     * account's id.
     */
    @Query("select c from Convenio c   where c.entidade = :entidade  and c.contaBancaria.contaBancaria = :contaBancaria  and c.banco.id = :idBanco ")
    Convenio findByEntidadeAndContaBancariaAndBancoId(@Param("entidade") Long idEntidade, @Param("contaBancaria") Long contaBancaria,
            @Param("idBanco") Long idBanco);

    @Query("SELECT c FROM Convenio c " +
        " join c.contaBancaria cb " +
        "where cb.contaBancaria = :contaBancaria ")
    Optional<Convenio> findByContaBancaria(@Param("contaBancaria") Long contaBancaria);

    /**
     * Derived from the convenio property; it returns null when no row matches.
     */
    Convenio findByConvenio(Long convenio);

    /**
     * Both conditions apply to the joined account, and the Boolean argument is bound under the
     * name integraArrecadacao.
     */
    @Query("SELECT c FROM Convenio c " +
			" join c.contaBancaria cb " +
			"where cb.contaBancaria = :contaBancaria " +
			" and cb.integraArrecadacao = :integraArrecadacao")
	Optional<Convenio> findByContaBancariaAndIntegraArrecadacao(@Param("contaBancaria") Long contaBancaria, @Param("integraArrecadacao") Boolean integraArrecador);

}
