/*
 * Handles the per-cadastro rows of a comunicado, each identified by the parent comunicado's
 * composite key (entidade, exercicio, idComunicado) plus a sequencia. Two bulk JPQL updates set
 * situacao and its description, either on every row of one comunicado or on a single sequencia. A
 * third query derives the next sequencia for new rows, and a fourth lists one cadastro's rows
 * whose comunicado already has a print file. The @Modifying updates write straight to the
 * database, bypassing entities already loaded in the persistence context, and need a transaction
 * supplied by the caller.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;

import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface ComunicadoCadastroRepository extends CrudRepository<ComunicadoCadastro, ComunicadoCadastroId> {

    /**
     * Updates every row of one comunicado, but the situacao != :situacao clause skips rows already
     * in the target state; under SQL null comparison, rows whose situacao is null are skipped as
     * well.
     */
    @Modifying
    @Query("update ComunicadoCadastro cc set cc.descricaoSituacao = :descricao, cc.situacao =:situacao " +
            "where cc.id.comunicado.id.entidade =:entidade and cc.id.comunicado.id.exercicio =:exercicio " +
            "and cc.id.comunicado.id.idComunicado =:idComunicado and situacao != :situacao ")
    void updateComunicadoCadastrosSituacao(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio,
            @Param("idComunicado") Long idComunicado,
            @Param("situacao") SituacaoComunicadoCadastro situacao,
            @Param("descricao") String situacaoDescricao
    );

    /**
     * Binds the full key including sequencia, so at most one row changes, and it changes even when
     * it already has the same situacao.
     */
    @Modifying
    @Query("update ComunicadoCadastro cc set cc.situacao = :situacao, cc.descricaoSituacao = :descricao " +
            "where cc.id.comunicado.id.entidade = :entidade " +
            "and cc.id.comunicado.id.exercicio = :exercicio " +
            "and cc.id.comunicado.id.idComunicado = :idcomunicado " +
            "and cc.id.sequencia = :sequencia ")
    void updateSituacaoNotificacao(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio,
            @Param("idcomunicado") Long idcomunicado,
            @Param("sequencia") Long sequencia,
            @Param("situacao") SituacaoComunicadoCadastro situacao,
            @Param("descricao") String descricao
    );

    /**
     * Adds 1 to the highest sequencia of the comunicado, so sequencias 1 to 4 give 5; with no rows
     * yet, the max is null and so is the sum, since nothing coalesces it.
     */
    @Query("select max(cc.id.sequencia) + 1 from ComunicadoCadastro cc " +
            " where cc.id.comunicado.id.entidade = :entidade and cc.id.comunicado.id.exercicio = :exercicio " +
            "and cc.id.comunicado.id.idComunicado = :idcomunicado ")
    AtomicLong findNextSequencia(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio,
            @Param("idcomunicado") Long idcomunicado
    );

    /**
     * Keeps only rows whose comunicado has idArquivoImpressao set, newest dataGeracao first.
     */
    @Query("SELECT cc FROM ComunicadoCadastro cc " +
           "WHERE cc.cadastroGeral.tipoCadastro = :tipoCadastro " +
           "AND cc.cadastroGeral.cadastroGeral = :cadastroGeral " +
           "AND cc.id.comunicado.idArquivoImpressao IS NOT NULL " +
           "ORDER BY cc.id.comunicado.dataGeracao DESC")
    List<ComunicadoCadastro> findByCadastroGeralComArquivo(
            @Param("tipoCadastro") TipoCadastro tipoCadastro,
            @Param("cadastroGeral") Long cadastroGeral);
}
