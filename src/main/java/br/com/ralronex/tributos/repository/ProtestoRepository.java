/*
 * Repository for protests that combines derived finders, Specification queries and fetch-join
 * queries. The fetch joins load a protest together with its document and debt items, its
 * bloquetos, or its people in one query. It also numbers protests within a year and uses a native
 * query to check the situation of the installments behind a protest's items.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.protesto.Protesto;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ProtestoRepository extends CrudRepository<Protesto, Long>, JpaSpecificationExecutor<Protesto> {

    /**
     * There is no COALESCE here, so a year with no protests yields null rather than 1. For
     * example, a highest protest of 41 in the year gives 42.
     */
    @Query("select max(p.protesto) + 1 from Protesto p where p.exercicio = :exercicio ")
    Long findNextProtesto(@Param("exercicio") Long exercicio);

    Optional<Protesto> findByDocumento(Documento documento);

    Page<Protesto> findByBatchJobExecutionId(Long idJobExecution, Pageable page);

    List<Protesto> findByIdIn(Set<Long> ids);

    /**
     * distinct removes the duplicate parent rows that the collection fetch produces. Only protests
     * whose idTermoProtestoS3 is still null are returned.
     */
    @Query("select distinct p from Protesto p " +
            "join fetch p.documento d " +
            "left join fetch d.documentoItemDividaAtivas items " +
            "left join fetch items.debito " +
            "where p.id in :ids and p.idTermoProtestoS3 is null")
    Set<Protesto> findAllByIdWhereIdTermoProtestoS3IsNull(@Param("ids") List<Long> ids);

    /**
     * The left join fetch keeps protests that have no bloquetos and loads an empty collection for
     * them.
     */
    @Query("select distinct p from Protesto p " +
            "left join fetch p.protestoBloquetos " +
            "where p.id in :ids")
    List<Protesto> findAllWithBloquetosByIdIn(@Param("ids") List<Long> ids);

    /**
     * Only remittance items with vinculo 1 count, and without distinct a protest appears once for
     * each such item in the remittance.
     */
    @Query("select p from ProtestoRemessaItem pri join pri.protestoRemessa pr join pri.protesto p where pr.id = :idRemessa AND pri.vinculo = 1")
    List<Protesto> findByIdRemessa(@Param("idRemessa") Long idRemessa);

    /**
     * Counts the protest's items whose installment situation has tipo 'A'. It returns 'false' if
     * there is any such item and 'true' if there is none, which is read as the boolean. A protest
     * with no matching joins therefore gives true.
     */
    @Query(value = "select case when count(*) > 0 " +
            "     then 'false' else 'true' end " +
            "from tribprotestoitem tpi " +
            "join tribprotesto t on tpi.idprotesto = t.idprotesto " +
            "join tribdocumentoitemdividaativa tdida on tdida.entidade = t.entidade and tdida.exercicio = t.exercicio " +
            "and tdida.tipodocumento = tpi.tipodocumento and tdida.documento = tpi.documento " +
            "and tdida.sequenciaitem = tpi.sequenciadocumento " +
            "join tribdebitoparcelareceita tbpr on tbpr.entidade = tdida.entidade " +
            "and tbpr.exercicio = tdida.exerciciodebito and tbpr.tipocadastro = tdida.tipocadastro " +
            "and tbpr.cadastrogeral = tdida.cadastrogeral and tbpr.guiarecolhimento = tdida.guiarecolhimento " +
            "and tbpr.subdivida = tdida.subdivida and tbpr.receita = tdida.receita and tbpr.parcela = tdida.parcela " +
            "join tribdebitoparcela tbp on tbp.entidade = tbpr.entidade and tbp.exercicio = tbpr.exercicio " +
            "and tbp.tipocadastro = tbpr.tipocadastro and tbp.cadastrogeral = tbpr.cadastrogeral " +
            "and tbp.guiarecolhimento = tbpr.guiarecolhimento and tbp.subdivida = tbpr.subdivida and tbp.parcela = tbpr.parcela " +
            "join tribsituacaoparcela tsp on tsp.situacaoparcela = tbp.situacaodebito " +
            "join tribtiposituacaoparcela ttsp on ttsp.tiposituacaoparcela = tsp.tiposituacaoparcela " +
            "where t.idprotesto = :idProtesto and ttsp.tipo = 'A' ", nativeQuery = true)
    boolean verificaSeTodosDebitosEstaoBaixados(@Param("idProtesto") Long idProtesto);

    /**
     * The inner join fetch on documento drops protests without a document. The left fetches keep
     * documents that lack people or a general registration.
     */
    @Query("select distinct p from Protesto p " +
            "join fetch p.documento d " +
            "left join fetch d.documentoPessoas dp " +
            "left join fetch dp.pessoa " +
            "left join fetch d.cadastroGeral cg " +
            "left join fetch cg.pessoa " +
            "where p.id in :ids")
    List<Protesto> findByIdInWithDocumentoPessoas(@Param("ids") Set<Long> protestoIds);
}
