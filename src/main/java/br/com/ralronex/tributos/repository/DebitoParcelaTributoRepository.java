/*
 * Queries installment tax rows in several ways: by their eight-part key, by the owning installment
 * or debito, by parcelamento or contract number, and through cancellation items. The interface
 * also extends DebitoParcelaTributoCustomRepository, so Spring Data serves those filter-based
 * methods from a separate implementation alongside the queries declared here. Two queries bind
 * parameters by position, so arguments must arrive in the order ?1 to ?8.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DebitoParcelaTributoRepository extends CrudRepository<DebitoParcelaTributo, Long>, DebitoParcelaTributoCustomRepository {

    /**
     * Follows the derived path debitoParcela.debito.id and matches tributo exactly, returning rows
     * for every installment of that debito.
     */
    List<DebitoParcelaTributo> findByDebitoParcelaDebitoIdAndTributo(Long debitoId, String tributo);

    @Query("SELECT t FROM DebitoParcelaTributo t WHERE t.debitoParcela.idDebitoParcela = :idDebitoParcela")
    List<DebitoParcelaTributo> findByIdDebitoParcela(@Param("idDebitoParcela") Long idDebitoParcela);

    /**
     * The inner join keeps a row only if some CancelamentoDebitoItem references it. Two items
     * pointing at the same row would produce it twice, which a single-result Optional cannot hold.
     */
    @Query("select dpt from DebitoParcelaTributo dpt " +
            " inner join CancelamentoDebitoItem cdi on cdi.id.debitoParcelaTributo.id = dpt.id " +
            " where dpt.entidade = ?1 " +
            " and dpt.exercicio = ?2 " +
            " and dpt.tipoCadastro = ?3 " +
            " and dpt.cadastroGeral = ?4 " +
            " and dpt.divida = ?5 " +
            " and dpt.subDivida = ?6 " +
            " and dpt.parcela = ?7 " +
            " and dpt.tributo = ?8 ")
    Optional<DebitoParcelaTributo> getDebitoParcelaComCancelamento(Long entidade, Long exercicio, Long tipoCadastro,
                                                          Long cadastroGeral, Long divida, Long subDivida,
                                                          Long parcela, String tributo);

    /**
     * A null formaCorrecao makes the OR clause true and turns that filter off, while 7 keeps only
     * debitos whose formaCorrecao id is 7. The situation is compared with the literal 1.
     */
    @Query("SELECT dpt FROM DebitoParcelaTributo dpt " +
            "JOIN dpt.debitoParcela tdp " +
            "JOIN tdp.debito td " +
            "WHERE tdp.situacaoDebito = 1 " +
            "AND td.idParcelamento = :idParcelamento " +
            "AND (td.formaCorrecao.id = :formaCorrecao OR :formaCorrecao IS NULL)")
    List<DebitoParcelaTributo> findDebitoParcelaTributoAbertoByParcelamento(
            @Param("idParcelamento") Long idParcelamento,
            @Param("formaCorrecao") Long formaCorrecao
    );

    /**
     * Uses the same eight-part key as getDebitoParcelaComCancelamento but without the cancellation
     * join, so it finds the row whether or not any cancellation item points at it.
     */
    @Query("select dpt from DebitoParcelaTributo dpt " +
            " where dpt.entidade = ?1 " +
            " and dpt.exercicio = ?2 " +
            " and dpt.tipoCadastro = ?3 " +
            " and dpt.cadastroGeral = ?4 " +
            " and dpt.divida = ?5 " +
            " and dpt.subDivida = ?6 " +
            " and dpt.parcela = ?7 " +
            " and dpt.tributo = ?8 ")
    Optional<DebitoParcelaTributo> findByKey(Long entidade, Long exercicio, Long tipoCadastro,
                                                                   Long cadastroGeral, Long divida, Long subDivida,
                                                                   Long parcela, String tributo);

    /**
     * Leaves out parcela and tributo, so it returns every tax row of every installment of one
     * debito.
     */
    @Query("select dpt from DebitoParcelaTributo dpt " +
            " where dpt.entidade = :entidade " +
            " and dpt.exercicio = :exercicio " +
            " and dpt.tipoCadastro = :tipocadastro " +
            " and dpt.cadastroGeral = :cadastrogeral " +
            " and dpt.divida = :divida " +
            " and dpt.subDivida = :subdivida ")
    List<DebitoParcelaTributo> findByDebitoKey(@Param("entidade") Long entidade,
                                               @Param("exercicio") Long exercicio,
                                               @Param("tipocadastro") Long tipoCadastro,
                                               @Param("cadastrogeral") Long cadastroGeral,
                                               @Param("divida") Long divida,
                                               @Param("subdivida") Long subDivida);

    /**
     * A subquery resolves the parcelamentos with that contract number and year, and the outer
     * query returns the tax rows of all their debitos' installments, with DISTINCT dropping
     * repeats.
     */
    @Query("SELECT DISTINCT dpt " +
            "FROM DebitoParcelaTributo dpt " +
            "JOIN dpt.debitoParcela dp " +
            "JOIN dp.debito d " +
            "WHERE d.idParcelamento IN ( " +
            "  SELECT pa.id " +
            "  FROM Parcelamento pa " +
            "  WHERE pa.numeroContrato = :numeroContrato " +
            "  AND pa.anoContrato = :anoContrato" +
            ")")
    List<DebitoParcelaTributo> findByContratoAndAnoContrato(
            @Param("numeroContrato") Long numeroContrato,
            @Param("anoContrato") Long anoContrato);
}
