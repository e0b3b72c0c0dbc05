/*
 * Lookups over Bloqueto records by business key, validation code, nossoNumero, barcode or typed
 * line, Pix txid, and through their links to debts, parcelamentos and protests. Most single-result
 * methods return Optional, but some return the entity directly and give null when nothing matches.
 * Several queries are native SQL on trib* tables, so they depend on physical column names and on
 * stored flag values such as 'N'. The repository also extends BoletoRepositoryCustom.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.TipoCadastro;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface BoletoRepository extends CrudRepository<Bloqueto, Long>, BoletoRepositoryCustom {

    /**
     * Derived query on the three business-key fields. It returns null when no boleto matches and
     * fails on more than one match.
     */
    Bloqueto findByEntidadeAndExercicioBloquetoAndBloqueto(
            @Param("entidade") Long entidade,
            @Param("exercicioBloqueto") Long exercicioBloqueto,
            @Param("bloqueto") Long bloqueto);

    /**
     * Same filter as the derived method above, written as explicit JPQL, so both return the same
     * row for the same arguments.
     */
    @Query("select bloq from Bloqueto bloq where bloq.entidade = :entidade and bloq.exercicioBloqueto = :exercicioBloqueto and bloq.bloqueto = :bloqueto")
    Bloqueto findByBloqueto(@Param("entidade") Long entidade,
                            @Param("exercicioBloqueto") Long exercicioBloqueto,
                            @Param("bloqueto") Long bloqueto);

    /**
     * Returns a single result, or null when no boleto carries that code.
     */
    Bloqueto findByCodigoValidacao(String codigoValidacao);

    /**
     * Walks from the Divida identified by entidade, exercicio and divida to its payment forms.
     * Returns the ModeloBoleto of the form whose formaPagamento id matches, or empty if the divida
     * has no such form.
     */
    @Query(" select formasPagamento.modeloBoleto " +
            " from Divida divida " +
            " inner join divida.formasPagamento formasPagamento " +
            " where divida.entidade = :entidade " +
            " and   divida.exercicio = :exercicio " +
            " and   divida.divida = :divida " +
            " and   formasPagamento.formaPagamento.id = :formaPagamento ")
    Optional<ModeloBoleto> findModeloBoleto(
            @Param("entidade") Long entidade,
            @Param("exercicio") Long exercicio,
            @Param("divida") Long divida,
            @Param("formaPagamento") Long formaPagamento
    );

    /**
     * Native count of TribBloqueto rows whose dataEmissao equals the given day; for example, three
     * boletos issued that day give 3.
     */
    @Query(value = "select count(a.idkey) " +
            " from TribBloqueto a" +
            " where a.dataEmissao = :data", nativeQuery = true)
    Long getQuantidadeBoletosGerados(@Param("data") final LocalDate data);

    /**
     * Returns empty when no boleto has this nossoNumero, and fails on more than one match.
     */
    Optional<Bloqueto> findByNossoNumero(String nossoNumero);

    /**
     * Filters by bloqueto number and exercicio without entidade, so the same number under two
     * entidades makes the single result fail.
     */
    Optional<Bloqueto> findByBloquetoAndExercicioBloqueto(
            final Long bloqueto,
            final Long exercicio
    );

    /**
     * Matches the term against the stored barcode or against the typed line rebuilt from campo1 to
     * campo4 plus campo5. Coalesce turns a null campo5 into '' so the concatenation stays
     * non-null. Boletos whose cadastroGeral is logically deleted are skipped.
     */
    @Query("select bloq from Bloqueto bloq " +
            " join bloq.cadastroGeral cg " +
            " where (bloq.codigoBarras = :termo" +
            " or concat(bloq.campo1, bloq.campo2, bloq.campo3, bloq.campo4, coalesce(bloq.campo5,'')) = :termo) " +
            " and cg.exclusaoLogica = false "
    )
    Optional<Bloqueto> findByCodigoBarrasOuLinhaDigitavel(@Param("termo") String termo);

    /**
     * Same barcode or typed-line match as above, further limited to the given entidade and to a
     * cadastroGeral with this number and tipoCadastro, so a boleto from another register is not
     * returned.
     */
    @Query("select bloq from Bloqueto bloq " +
            " join bloq.cadastroGeral cg " +
            " where (bloq.codigoBarras = :termo or concat(bloq.campo1, bloq.campo2, bloq.campo3, bloq.campo4, coalesce(bloq.campo5,'')) = :termo) " +
            " and bloq.entidade = :entidade " +
            " and cg.cadastroGeral = :cadastroGeral " +
            " and cg.tipoCadastro = :tipoCadastro " +
            " and cg.exclusaoLogica = false "
    )
    Optional<Bloqueto> findByCodigoBarrasOuLinhaDigitavelComMesmoCadastroPagamento(
            @Param("termo") String termo,
            @Param("entidade") Long entidade,
            @Param("cadastroGeral") Long cadastroGeral,
            @Param("tipoCadastro") TipoCadastro tipoCadastro
    );

    /**
     * Exact match on txidPix; returns empty when absent.
     */
    Optional<Bloqueto> findByTxidPix(final String txidPix);

    /**
     * Exact match on codigoBarras; returns empty when absent.
     */
    Optional<Bloqueto> findByCodigoBarras(final String codigoBarras);

    /**
     * Native SQL that starts from tribcnab750arquivodetalhe rows with no codigoerro, links them by
     * identificadortxid to the remessa detail, then to tribbloquetocalc and tribbloqueto. It
     * returns the boleto with this idkey only while pago is 'N'. The WHERE filters on tb columns,
     * so the left joins behave as inner joins, and the result is null when no row qualifies.
     */
    @Query(value =
            "select tb.* from tribcnab750arquivodetalhe ad\n"
                    + "    left join tribarquivoremessadetalhe ard on ad.identificadortxid = ard.identificadortxid\n"
                    + "    left join tribbloquetocalc tbc on ard.bloquetocalc = tbc.bloqueto "
                    + "and ard.exerciciobloquetocalc = tbc.exerciciobloqueto and ard.entidade = tbc.entidade\n"
                    + "    left join tribbloqueto tb on tbc.bloqueto = tb.bloqueto "
                    + "and tbc.exerciciobloqueto = tb.exerciciobloqueto and tbc.entidade = tb.entidade\n"
                    + "   where tb.pago = 'N' and ad.codigoerro is null and tb.idkey = :idBloqueto ", nativeQuery = true)
    Bloqueto findBloquetoNaoPagoAndcnab750arquivodetalhe(@Param("idBloqueto") final Long idBloqueto);

    /**
     * Returns unpaid boletos of type P or A, due on or after dataReferencia, that hold at least
     * one of the given ids and no tributo outside the list. For example, with ids {1,2} a boleto
     * holding 1 and 2 qualifies, but one holding 1 and 3 does not. Distinct removes repeats from
     * the debitos join.
     */
    @Query("select distinct bloq from Bloqueto bloq " +
            "left join bloq.debitos dbts " +
            "where not exists ( " +
            "select bd from BoletoDebito bd " +
            "where bd.id.entidade = bloq.entidade " +
            "and bd.id.exercicioBoleto = bloq.exercicioBloqueto " +
            "and bd.id.boleto = bloq.bloqueto " +
            "and bd.id.debitoParcelaTributo.id not in :ids " +
            ") " +
            "and dbts.id.debitoParcelaTributo.id in :ids " +
            "and bloq.pago = false " +
            "and bloq.tipoBloqueto in ('P', 'A') " +
            "and bloq.dataVencimento >= :dataReferencia"
    )
    List<Bloqueto> findByListIdDebitoParcelaReceitaAndNaoVencido(
            @Param("ids") List<Long> ids,
            @Param("dataReferencia") LocalDate dataReferencia
    );

    /**
     * Native SQL that follows boleto, boleto debits, parcela tributo, parcela and debito, then
     * joins tribparcelamentodebito. It returns the distinct idkeys of unpaid ('N') boletos whose
     * debt belongs to the given parcelamento. The debito join matches on the debt key fields
     * without parcela.
     */
    @Query(value =
            "select distinct tb.idKey from tribbloqueto tb "
                    + "left join tribbloquetodebito tbd on tbd.entidade  = tb.entidade "
                    + "                                 and tbd.exerciciobloqueto  = tb.exerciciobloqueto "
                    + "                                 and tbd.bloqueto  = tb.bloqueto "
                    + "left join tribdebitoparcelareceita tdpr on tdpr.iddebitoparcelareceita = tbd.iddebitoparcelareceita "
                    + "left join tribdebitoparcela tdp on tdp.entidade = tdpr.entidade "
                    + "                                and tdp.exercicio = tdpr.exercicio "
                    + "                                and tdp.tipocadastro = tdpr.tipocadastro "
                    + "                                and tdp.cadastrogeral  = tdpr.cadastrogeral "
                    + "                                and tdp.guiarecolhimento = tdpr.guiarecolhimento "
                    + "                                and tdp.subdivida = tdpr.subdivida "
                    + "                                and tdp.parcela = tdpr.parcela "
                    + "left join tribdebito td on td.entidade = tdp.entidade "
                    + "                        and td.exercicio = tdp.exercicio "
                    + "                        and td.tipocadastro = tdp.tipocadastro "
                    + "                        and td.cadastrogeral  = tdp.cadastrogeral "
                    + "                        and td.guiarecolhimento = tdp.guiarecolhimento "
                    + "                        and td.subdivida = tdp.subdivida "
                    + "join tribparcelamentodebito tpd on tpd.iddebito = td.iddebito "
                    + "where tpd.idparcelamento  = :idParcelamento "
                    + "and tb.pago  = 'N'"
            , nativeQuery = true
    )
    List<Long> findByIdParcelamento(
            @Param("idParcelamento") final Long idParcelamento
    );

    /**
     * Returns true only when the boleto exists, has a barcode and has registroOnline set; an
     * unknown id gives false.
     */
    @Query("select case when count(bloq) > 0 then true else false end from Bloqueto bloq where bloq.id = :idBoleto and bloq.codigoBarras is not null and bloq.registroOnline = true")
    Boolean isRegistrado(@Param("idBoleto") Long idBoleto);

    /**
     * Returns ids of online-registered boletos that are not paid, not cancelled and due on or
     * after CURRENT_DATE, and that hold a tributo of any of the given debits. Distinct is needed
     * because one boleto can carry several matching tributos.
     */
    @Query("select distinct bloq.id from Bloqueto bloq join bloq.debitos debitoBoleto join debitoBoleto.id.debitoParcelaTributo debitoParcelaTributo join debitoParcelaTributo.debitoParcela debitoParcela join debitoParcela.debito debito where debito.id in :idDebitos and bloq.registroOnline = true and bloq.pago = false and bloq.cancelado = false and bloq.dataVencimento >= CURRENT_DATE")
    List<Long> findIdsBoletosRegistradosElegiveisByDebitos(@Param("idDebitos") List<Long> idDebitos);

    /**
     * Encontra IDs de boletos ativos (não pagos e não cancelados) associados aos protestos informados.
     */
    @Query("select distinct bloq.id from Bloqueto bloq, ProtestoBloqueto pb where pb.entidade = bloq.entidade and pb.exercicioBloqueto = bloq.exercicioBloqueto and pb.bloqueto = bloq.bloqueto and pb.protesto.id in :idsProtesto and bloq.pago = false and bloq.cancelado = false")
    List<Long> findIdsBoletosAtivosPorProtestos(@Param("idsProtesto") List<Long> idsProtesto);

    /**
     * Derived query that returns true only when a boleto with this id exists and has no debitos.
     * Unknown ids and boletos with debts both give false.
     */
    boolean existsByIdAndDebitosIsEmpty(Long idBloqueto);
}
