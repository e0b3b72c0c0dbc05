/*
 * Data access for ImobiliarioItbi records, mixing derived queries, JPQL and native SQL over
 * tribimobiliarioitbi. Several native queries tie an ITBI to its debit in tribdebito through the
 * same six columns: entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento and
 * subdivida. The methods cover numbering new ITBI codes per entity and exercise, finding the
 * linked debit, filtering ids by the situation of their installments, and locating the ITBI behind
 * an automatic transfer, either from its own debit or from a replacement debit.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ImobiliarioItbiRepository extends CrudRepository<ImobiliarioItbi, Long> {

    /**
     * Takes the highest codigoItbi already used for the entity and exercise and adds one. With no
     * rows the max is null and coalesce turns it into 0, so the first code is 1, and a current max
     * of 41 gives 42.
     */
    @Query(value = " select coalesce(max(codigoItbi), 0) + 1 " +
            " from tribimobiliarioitbi " +
            " where entidade = :entidade " +
            "  AND exercicio = :exercicio ", nativeQuery = true)
    Long findNextCodigoItbiByExercicio(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio);

    /**
     * Returns the iddebito of the tribdebito row that shares all six key columns with the given
     * ITBI. The single Long return means at most one such debit is expected, and no match gives
     * null.
     */
    @Query(value = " select iddebito from tribimobiliarioitbi itbi inner join tribdebito deb on deb.entidade = itbi.entidade " +
            "                        and deb.exercicio = itbi.exercicio " +
            "                        and deb.tipocadastro = itbi.tipocadastro " +
            "                        and deb.cadastrogeral = itbi.cadastrogeral " +
            "                        and deb.guiarecolhimento = itbi.guiarecolhimento " +
            "                        and deb.subdivida = itbi.subdivida " +
            "where itbi.idsequencia = :idsequencia ", nativeQuery = true)
    Long findIdDebitoById(@Param("idsequencia") Long id);

    /**
     * Keeps from the given ids only the ITBIs that have at least one installment and whose
     * installments all have situation type 2 or 36. Without idparcelamento the installments are
     * the tribdebitoparcela rows matching the ITBI's six key columns; with idparcelamento they are
     * the installments of every debit listed in tribparcelamentodebito for that parcelamento. The
     * not-exists rejects any installment of another type and the exists rejects an empty set, so
     * installments of types 2 and 36 keep the id, types 2 and 5 drop it, and no installments drop
     * it too.
     */
    @Query(value = " select itbi.idsequencia " +
            "   from tribimobiliarioitbi itbi " +
            "  where itbi.idsequencia in (:ids) " +
            "   and (          ( itbi.idparcelamento is null " +
            "           and not exists (select 1 " +
            "                  from tribdebitoparcela tdp " +
            "                  inner join tribsituacaoparcela tsp on tdp.situacaodebito = tsp.situacaoparcela " +
            "                  inner join tribtiposituacaoparcela ttsp on tsp.tiposituacaoparcela = ttsp.tiposituacaoparcela " +
            "                  where itbi.entidade         = tdp.entidade " +
            "                    and itbi.exercicio        = tdp.exercicio " +
            "                    and itbi.tipocadastro     = tdp.tipocadastro " +
            "                    and itbi.cadastrogeral    = tdp.cadastrogeral " +
            "                    and itbi.guiarecolhimento = tdp.guiarecolhimento " +
            "                    and itbi.subdivida        = tdp.subdivida " +
            "                    and ttsp.tiposituacaoparcela not in (2,36)) " +
            "           and exists (select 1 " +
            "                  from tribdebitoparcela tdp " +
            "                  inner join tribsituacaoparcela tsp on tdp.situacaodebito = tsp.situacaoparcela " +
            "                  inner join tribtiposituacaoparcela ttsp on tsp.tiposituacaoparcela = ttsp.tiposituacaoparcela " +
            "                  where itbi.entidade         = tdp.entidade " +
            "                    and itbi.exercicio        = tdp.exercicio " +
            "                    and itbi.tipocadastro     = tdp.tipocadastro " +
            "                    and itbi.cadastrogeral    = tdp.cadastrogeral " +
            "                    and itbi.guiarecolhimento = tdp.guiarecolhimento " +
            "                    and itbi.subdivida        = tdp.subdivida " +
            "                    and ttsp.tiposituacaoparcela in (2,36))) " +
            "          or " +
            "          ( itbi.idparcelamento is not null " +
            "           and not exists (select 1 " +
            "                   from tribparcelamentodebito pd " +
            "                  inner join tribdebito td on pd.iddebito = td.iddebito " +
            "                  inner join tribdebitoparcela tdp on td.entidade         = tdp.entidade " +
            "                                                  and td.exercicio        = tdp.exercicio " +
            "                                                  and td.tipocadastro     = tdp.tipocadastro " +
            "                                                  and td.cadastrogeral    = tdp.cadastrogeral " +
            "                                                  and td.guiarecolhimento = tdp.guiarecolhimento " +
            "                                                  and td.subdivida        = tdp.subdivida " +
            "                  inner join tribsituacaoparcela tsp on tdp.situacaodebito = tsp.situacaoparcela " +
            "                  inner join tribtiposituacaoparcela ttsp on tsp.tiposituacaoparcela = ttsp.tiposituacaoparcela " +
            "                  where itbi.idparcelamento = pd.idparcelamento " +
            "                    and ttsp.tiposituacaoparcela not in (2,36)) " +
            "             and exists (select 1 " +
            "                   from tribparcelamentodebito pd " +
            "                  inner join tribdebito td on pd.iddebito = td.iddebito " +
            "                  inner join tribdebitoparcela tdp on td.entidade         = tdp.entidade " +
            "                                                  and td.exercicio        = tdp.exercicio " +
            "                                                  and td.tipocadastro     = tdp.tipocadastro " +
            "                                                  and td.cadastrogeral    = tdp.cadastrogeral " +
            "                                                  and td.guiarecolhimento = tdp.guiarecolhimento " +
            "                                                  and td.subdivida        = tdp.subdivida " +
            "                  inner join tribsituacaoparcela tsp on tdp.situacaodebito = tsp.situacaoparcela " +
            "                  inner join tribtiposituacaoparcela ttsp on tsp.tiposituacaoparcela = ttsp.tiposituacaoparcela " +
            "                  where itbi.idparcelamento = pd.idparcelamento " +
            "                    and ttsp.tiposituacaoparcela in (2,36)))) ", nativeQuery = true)
    List<Number> findIdItbiPagoById(@Param("ids") List<Number> ids);

    /**
     * Finds the ITBI bound to a debit by the six key fields, with divida matched against
     * guiaRecolhimento, that is flagged for automatic transfer and still awaiting transfer. The
     * single return type expects at most one such row.
     */
    @Query("select ii from  " +
        " ImobiliarioItbi ii  " +
        " where " +
        " ii.entidade = :entidade  " +
        " and    ii.exercicio = :exercicio " +
        " and    ii.tipoCadastro = :tipoCadastro  " +
        " and    ii.cadastroGeral = :cadastroGeral  " +
        " and    ii.guiaRecolhimento = :divida " +
        " and    ii.subDivida = :subDivida " +
        " and    ii.transfereAutomatico is true " +
        " and    ii.situacao = br.com.ralronex.tributos.domain.TipoSituacaoImobiliarioItbi.AGUARDANDO_TRANSFERENCIA ")
    ImobiliarioItbi findImobiliarioItbiByDebito(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio,
            @Param("tipoCadastro") TipoCadastro tipoCadastro,
            @Param("cadastroGeral") Long cadastroGeral,
            @Param("divida") Long divida,
            @Param("subDivida") Long subdivida);
    
    
    /**
     * The correlated subquery picks the highest id among non-cancelled ITBIs with the same entity,
     * cadastro type, cadastro and numero, so only the newest one is returned: with non-cancelled
     * ids 12 and 15 and a cancelled 18, the result is 15. Inside the subquery a null exercicio
     * falls back through coalesce to each row's own exercise.
     */
    @Query("select ii " + 
            "        from ImobiliarioItbi ii " +
            "         where ii.entidade = :entidade " +
            "           and ii.exercicio = :exercicio " +
            "          and ii.tipoCadastro = :tipoCadastro " +
            "           and ii.cadastroGeral = :cadastroGeral " +
            "           and ii.numero = :numero " +
            "          and ii.situacao <> br.com.ralronex.tributos.domain.TipoSituacaoImobiliarioItbi.CANCELADO " +
            "          and ii.id = (select max(ii2.id) " +
            "                         from ImobiliarioItbi ii2 " +
            "                        where ii2.entidade = ii.entidade " +
            "                          and ii2.tipoCadastro = ii.tipoCadastro " +
            "                          and ii2.cadastroGeral = ii.cadastroGeral " +
            "                          and ii2.numero = ii.numero " +
            "                          and ii2.situacao <> br.com.ralronex.tributos.domain.TipoSituacaoImobiliarioItbi.CANCELADO " +
            "                          and ii2.exercicio = coalesce(:exercicio, ii2.exercicio)) ")
    ImobiliarioItbi findImobiliarioItbiByEntidadeAndExercicioAndNumeroAndTipoCadastroAndCadastroGeral(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio,
            @Param("numero") Long numero,
            @Param("tipoCadastro") TipoCadastro tipoCadastro,
            @Param("cadastroGeral") Long cadastroGeral);
            
    /**
     * Derived query listing the ITBIs of one cadastro and cadastro type with the most recent
     * dataLancamento first, wrapped in an Optional.
     */
    Optional<List<ImobiliarioItbi>> findByCadastroGeralAndTipoCadastroOrderByDataLancamentoDesc(Long cadastrogeral, TipoCadastro tipocadastro);

    /**
     * Follows a replacement debit back to its ITBI: tribparcelamentodebitoorigem links
     * iddebitonovo to the original iddebito, which is joined to the ITBI by the six key columns.
     * The flags are compared as the stored characters 'S' and 'N', so only ITBIs set for automatic
     * transfer and not yet transferred match.
     */
    @Query(value = "SELECT ii.* "
                  +"FROM tribimobiliarioitbi ii "
                  +"INNER JOIN tribdebito td ON td.entidade = ii.entidade "
                  +"  AND td.exercicio = ii.exercicio "
                  +"  AND td.tipocadastro = ii.tipocadastro "
                  +"  AND td.cadastrogeral = ii.cadastrogeral "
                  +"  AND td.guiarecolhimento = ii.guiarecolhimento "
                  +"  AND td.subdivida = ii.subdivida "
                  +"INNER JOIN tribparcelamentodebitoorigem pdo ON pdo.iddebito = td.iddebito "
                  +"WHERE pdo.iddebitonovo = :idDebitoNovo "
                  +"  AND ii.transfereautomatico = 'S' "
                  +"  AND ii.transferido = 'N'", nativeQuery = true)
    ImobiliarioItbi findImobiliarioItbiByDebitoNovo(@Param("idDebitoNovo") Long idDebitoNovo);
}
