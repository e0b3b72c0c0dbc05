/*
 * Stores DebitoAutomaticoOpcao records and finds the option for a debit in one of two ways: by the
 * debit's six key fields, or by a Debito id. The paged search and the remessa details come from
 * DebitoAutomaticoOpcaoCustom.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoAutomaticoOpcao;

import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DebitoAutomaticoOpcaoRepository extends CrudRepository<DebitoAutomaticoOpcao, Long>, DebitoAutomaticoOpcaoCustom {

    /**
     * The divida argument is matched against guiaRecolhimento. All six fields must be equal, and
     * the Optional is empty when no option matches.
     */
    @Query("select dao from DebitoAutomaticoOpcao dao " +

        "where dao.tipoCadastro = :tipoCadastro " +
        " and dao.cadastroGeral = :cadastroGeral " +
        " and dao.exercicio = :exercicio " +
        " and dao.entidade = :entidade " +
        " and dao.guiaRecolhimento = :divida " +
        " and dao.subDivida = :subDivida ")
    Optional<DebitoAutomaticoOpcao> findByDebitoCompositeKey(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("tipoCadastro") Long tipoCadastro,
                                                             @Param("cadastroGeral") Long cadastroGeral, @Param("divida") Long divida, @Param("subDivida") Long subDivida);

    /**
     * Joins Debito on the same six key fields, with cadastroGeral compared to d.cadastroGeralId.
     * An option is therefore found for a debit id only when every one of those fields agrees.
     */
    @Query("select dao from DebitoAutomaticoOpcao dao inner join Debito d " +
            " on dao.entidade = d.entidade " +
            " and dao.exercicio = d.exercicio " +
            " and dao.tipoCadastro = d.tipoCadastro " +
            " and dao.cadastroGeral = d.cadastroGeralId " +
            " and dao.guiaRecolhimento = d.guiaRecolhimento " +
            " and dao.subDivida = d.subDivida " +
        "where d.id = :idDebito ")
    Optional<DebitoAutomaticoOpcao> findByIdDebito(@Param("idDebito") Long idDebito);

}
