/*
 * Updates and checks Comunicado rows addressed by their composite key of entidade, exercicio and
 * idComunicado. Bulk JPQL updates cancel a comunicado or record whether its address was validated,
 * and both need a caller-supplied transaction. The two Boolean checks count the comunicado's
 * ComunicadoCadastro rows that break a condition, returning true only when that count is zero. A
 * comunicado with no cadastro rows therefore passes both checks.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.TipoFiltroNotificacaoComunicado;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ComunicadoRepository extends CrudRepository<Comunicado, ComunicadoId> {

    /**
     * Sets situacao to the CANCELADO constant, named in JPQL by its fully qualified enum path; a
     * renamed or moved enum breaks this query at startup.
     */
    @Modifying
    @Query("update Comunicado c set c.situacao=br.com.ralronex.tributos.dto.SituacaoComunicado.CANCELADO where c.id.entidade =:entidade and c.id.exercicio =:exercicio and c.id.idComunicado =:idComunicado")
    void updateComunicadoSituacaoCancelado(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio,
                                           @Param("idComunicado") Long idComunicado);

    /**
     * Writes the enderecoValidado flag as given; a null valido stores null.
     */
    @Modifying
    @Query("update Comunicado c set c.enderecoValidado = :valido " +
            "where c.id.entidade = :entidade " +
            "and c.id.exercicio = :exercicio " +
            "and c.id.idComunicado = :idcomunicado")
    void setValidacaoComunicado(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio,
            @Param("idcomunicado") Long idComunicado,
            @Param("valido") Boolean valido
    );

    /**
     * True when no row of the comunicado has PROBLEMA_NO_ENDERECO or a null situacao; rows
     * [PRONTO_PARA_IMPRESSAO, PROBLEMA_NO_ENDERECO] count 1 and give false.
     */
    @Query("select CASE when count(*) > 0 THEN false ELSE true end from ComunicadoCadastro cc " +
            "where cc.id.comunicado.id.entidade = :entidade " +
            "and cc.id.comunicado.id.exercicio = :exercicio " +
            "and cc.id.comunicado.id.idComunicado = :idcomunicado " +
            "and (cc.situacao in (br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro.PROBLEMA_NO_ENDERECO) or cc.situacao is null) ")
    Boolean areAllNotificacoesValidadas(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio,
            @Param("idcomunicado") Long idComunicado
    );

    /**
     * True only when every row is PRONTO_PARA_IMPRESSAO or IMPRESSO; a null situacao counts as not
     * ready, because the null check is needed: NOT IN on null is not true.
     */
    @Query("select CASE when count(*) > 0 THEN false ELSE true end from ComunicadoCadastro cc " +
            "where cc.id.comunicado.id = :id " +
            "and (cc.situacao not in (br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro.PRONTO_PARA_IMPRESSAO, br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro.IMPRESSO) or cc.situacao is null) ")
    Boolean todosOsCadastrosAptosParaImpressao(@Param("id") ComunicadoId id);

    /**
     * Navigates to the comunicado's tipoNotificacao and returns only its tipoFiltro; null when no
     * comunicado has this id.
     */
    @Query("SELECT c.tipoNotificacao.tipoFiltro FROM Comunicado c where c.id = :id")
    TipoFiltroNotificacaoComunicado findTipoFiltroNotificacaoByComunicadoId(@Param("id") ComunicadoId id);
}
