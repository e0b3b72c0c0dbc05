/*
 * Reads and bulk-updates debt installment rows, each keyed by entidade, exercicio, tipoCadastro,
 * cadastroGeral, divida, subDivida and parcela. Lookups reach installments in several ways: by
 * that key, by the owning debito id, by parcelamento, by a petition or document through its debt
 * certificate items, or by protest id. Several queries keep only installments whose situation type
 * is ABERTO. The two @Modifying methods run as bulk statements that skip any loaded entities, so
 * callers already holding DebitoParcela instances must re-read them to see the changed protest or
 * negativacao columns.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.SituacaoLegal;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DebitoParcelaRepository extends CrudRepository<DebitoParcela, DebitoParcelaId> {

    /**
     * All seven key parts are compared with =, so at most one row is expected, and a null argument
     * matches nothing and gives an empty Optional.
     */
    @Query(" select dp from DebitoParcela dp " +
            " where dp.id.entidade = :entidade " +
            " and dp.id.exercicio = :exercicio " +
            " and dp.id.tipoCadastro = :tipoCadastro " +
            " and dp.id.cadastroGeral = :cadastroGeral " +
            " and dp.id.divida = :divida " +
            " and dp.id.subDivida = :subDivida " +
            " and dp.id.parcela = :parcela ")
    Optional<DebitoParcela> findByDebitoParcela(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("tipoCadastro") Long tipoCadastro,
                                                @Param("cadastroGeral") Long cadastroGeral, @Param("divida") Long divida, @Param("subDivida") Long subDivida,
                                                @Param("parcela") Long parcela);

    /**
     * Derived from the method name and returns a bare entity, so no match gives null and more than
     * one match fails.
     */
    DebitoParcela findParcelasByDebitoIdAndIdParcela(Long debitoId, Long idParcela);

    /**
     * Between is inclusive at both ends: bounds 3 and 5 return parcelas 3, 4 and 5 of the debito.
     */
    List<DebitoParcela> findParcelasByDebitoIdAndIdParcelaBetween(Long debitoId, Long idParcelaInicial, Long idParcelaFinal);

    /**
     * Uses the six-part debito key without parcela and sorts by ascending parcela, so the first
     * element is the lowest-numbered open installment.
     */
    @Query(" select dp from DebitoParcela dp " +
        " where dp.id.entidade = :entidade " +
        " and dp.id.exercicio = :exercicio " +
        " and dp.id.tipoCadastro = :tipoCadastro " +
        " and dp.id.cadastroGeral = :cadastroGeral " +
        " and dp.id.divida = :divida " +
        " and dp.id.subDivida = :subDivida " +
        " and dp.situacaoDebito.tipoSituacaoParcela = br.com.ralronex.tributos.domain.TipoSituacaoParcela.ABERTO " +
        " order by dp.id.parcela " )
    List<DebitoParcela> findByDebitoAndAberto(@Param("entidade") Long entidade, @Param("exercicio") Long exercicio, @Param("tipoCadastro") Long tipoCadastro,
                                              @Param("cadastroGeral") Long cadastroGeral, @Param("divida") Long divida, @Param("subDivida") Long subDivida);

    /**
     * Starts from Parcelamento and walks its debitos to their installments. The parcelas list
     * holds installment numbers, not ids, so number 2 picks installment 2 of every debito in every
     * listed parcelamento, as long as it is ABERTO and in the given entidade.
     */
    @Query(" select dp FROM Parcelamento parcelamento" +
        " inner join parcelamento.debitos debito" +
        " inner join debito.parcelas dp " +
        " WHERE dp.id.entidade = :entidade " +
        " and dp.id.parcela in (:parcelas) " +
        " and dp.situacaoDebito.tipoSituacaoParcela = br.com.ralronex.tributos.domain.TipoSituacaoParcela.ABERTO" +
        " and parcelamento.id in (:parcelamentos)" )
    List<DebitoParcela> findByParcelamentoParcelaAndAberto(@Param("entidade") Long entidade, @Param("parcelas") List<Long> parcelas, @Param("parcelamentos") List<Long> parcelamentos);

    /**
     * Matches full composite id values.
     */
    List<DebitoParcela> findByIdIn(List<DebitoParcelaId> ids);

    /**
     * Matches the single Long idDebitoParcela column instead of the composite key.
     */
    List<DebitoParcela> findByIdDebitoParcelaIn(List<Long> ids);

    /**
     * Returns every installment of each listed debito, in no set order.
     */
    List<DebitoParcela> findByDebitoIdIn(List<Long> debitoIds);

    /**
     * Keeps only the given ids that pass every test. The divida must be passivelRefis, and the
     * debito must be constituido and neither parcelado nor reparcelado. The situacaoLegal must be
     * in the allowed list and the situation type outside the suspended one. The due date must fall
     * strictly before inicioExercicioAtual, so a date equal to it is excluded. It returns ids, not
     * entities.
     */
    @Query("select dp.id from DebitoParcela dp join dp.situacaoDebito sd " +
            "where dp.id in :ids and dp.debito.divida.passivelRefis = TRUE and dp.debito.constituido = TRUE and " +
            "dp.debito.parcelado = FALSE and dp.debito.reparcelado = FALSE and dp.situacaoLegal in :situacoesLegais and " +
            "sd.tipoSituacaoParcela not in :situacoesSuspensas and dp.dataVencimento < :inicioExercicioAtual")
    List<DebitoParcelaId> findIdsPassivelRefis(@Param("ids") List<DebitoParcelaId> ids, @Param("situacoesLegais") List<SituacaoLegal> situacoesLegais,
                                               @Param("situacoesSuspensas") List<TipoSituacaoParcela> situacoesSuspensas,
                                               @Param("inicioExercicioAtual") LocalDate inicioExercicioAtual);

    /**
     * Walks the petition document to its certificates, their items and each item's debito, then
     * returns every parcela of those debitos whatever parcela the item names. With no DISTINCT, a
     * debito cited by two items yields its installments twice.
     */
    @Query("select parcela                                                 " +
        "from Documento                           peticao       " +
        "inner join peticao.certidoesDividaAtivaPeticao cda           " +
        "inner join cda.documentoItemDividaAtivas       itemCda       " +
        "inner join itemCda.debito                      deb           " +
        "inner join deb.parcelas                        parcela            " +
        "where peticao.id = :idPeticao")
    List<DebitoParcela> findByIdPeticao(@Param("idPeticao") Long idPeticao);

    /**
     * Unlike findByIdPeticao, this joins installments on both the item's debito and its parcela
     * number, so only the named installments come back. IS NOT TRUE drops documents flagged
     * cancelado but lets a null cancelado through.
     */
    @Query("SELECT dp                                                 " +
        "FROM Documento                           doc       " +
        "INNER JOIN doc.certidoesDividaAtivaPeticao cda           " +
        "INNER JOIN cda.documentoItemDividaAtivas       itemCda       " +
        "INNER JOIN DebitoParcela dp    ON itemCda.debito = dp.debito    AND itemCda.parcela = dp.id.parcela    " +
        "WHERE doc.documento = :numero    AND doc.exercicio = :exercicio    " +
        "AND doc.entidade = :entidade    AND doc.cancelado IS NOT TRUE AND doc.tipoDocumento = :tipoDocumento")
    List<DebitoParcela> findByNumeroExercicioDocumento(@Param("numero") Long numero, @Param("exercicio") Long exercicio,
                                                       @Param("entidade") Long entidade, @Param("tipoDocumento") Long tipoDocumento);

    /**
     * Exact match on idProtesto; installments with a null idProtesto never match.
     */
    List<DebitoParcela> findByIdProtesto(Long idProtesto);

    List<DebitoParcela> findByIdProtestoIn(List<Long> idsProtesto);

    /**
     * Detaches installments from the listed protests in one statement. As a bulk update it needs
     * an active transaction and leaves already loaded entities unchanged.
     */
    @Modifying
    @Query("UPDATE DebitoParcela dp SET dp.idProtesto = NULL WHERE dp.idProtesto IN :ids")
    void clearIdProtestoByProtestoIds(@Param("ids") List<Long> ids);

    /**
     * The caller supplies the situation types that count as open instead of a fixed ABERTO; rows
     * come in ascending parcela order.
     */
    @Query(" select dp from DebitoParcela dp " +
        " join dp.situacaoDebito sd " +
        " where dp.debito.id = :idDebito " +
        " and dp.situacaoLegal = :situacaoLegal " +
        " and sd.tipoSituacaoParcela in :tiposAbertos " +
        " order by dp.id.parcela ")
    List<DebitoParcela> findAjuizadasByDebito(@Param("idDebito") Long idDebito,
                                              @Param("situacaoLegal") SituacaoLegal situacaoLegal,
                                              @Param("tiposAbertos") List<TipoSituacaoParcela> tiposAbertos);

    /**
     * A native UPDATE with a FROM clause. Every installment whose full key matches a receita row
     * linked through tribnegativacaoitem to the given negativacao gets that id and date. Here
     * divida's role is played by the guiarecolhimento column. An installment with several linked
     * receitas matches more than once but gets the same values.
     */
    @Modifying
    @Query(
        nativeQuery = true,
        value = "UPDATE tribdebitoparcela dp " +
            "SET datanegativacao = :data, negativacao = :idNegativacao " +
            "FROM tribdebitoparcelareceita dpt " +
            "JOIN tribnegativacaoitem ni ON ni.iddebitoparcelareceita = dpt.iddebitoparcelareceita " +
            "WHERE ni.negativacao = :idNegativacao " +
            "  AND dp.entidade = dpt.entidade " +
            "  AND dp.exercicio = dpt.exercicio " +
            "  AND dp.tipocadastro = dpt.tipocadastro " +
            "  AND dp.cadastrogeral = dpt.cadastrogeral " +
            "  AND dp.guiarecolhimento = dpt.guiarecolhimento " +
            "  AND dp.subdivida = dpt.subdivida " +
            "  AND dp.parcela = dpt.parcela"
    )
    void setNegativacaoOnDebitoParcelas(@Param("data") LocalDate data, @Param("idNegativacao") Long idNegativacao);

}
