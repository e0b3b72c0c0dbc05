/*
 * Spring Data repository for Documento, with JPA Specification support for dynamic filters. It
 * offers single lookups by business key or validation code, and type-specific searches where
 * certificates and petitions are picked by document type 26 or 27 as the queries state. It also
 * provides existence and count checks, report-layout lookups through native SQL, a native cleanup
 * of petition-certificate links, and per-registry selection of the latest valid document. Methods
 * returning a bare entity or Long give null when nothing matches, while Optional ones give empty.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DocumentoRelatorio;
import br.com.ralronex.tributos.repository.projections.DocumentoCdaIdProjection;
import br.com.ralronex.tributos.repository.projections.DocumentoProjection;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface DocumentoRepository extends CrudRepository<Documento, Long>, JpaSpecificationExecutor<Documento> {

    /**
     * Derived query that walks entidadeTributacao to its entidade id and exercicio, then matches
     * tipoDocumento and documento. It returns one Documento or null.
     */
    Documento findByEntidadeTributacaoEntidadeIdAndEntidadeTributacaoExercicioAndTipoDocumentoAndDocumento(
            Long entidadeId,
            Long exercicio,
            Long tipoDocumento,
            Long documento
    );

    /**
     * Exact match on the validation code, returning null when no document has it.
     */
    Documento findByCodigoValidacao(final String codigoValidacao);

    /**
     * Returns projections of web-printable documents for one registry whose dataValidade is on or
     * after the date passed in. dataHoje is compared inclusively, so a document expiring on that
     * day is still listed. The newest emission comes first.
     */
    @Query("select doc " +
            "from Documento doc " +
            "where doc.cadastroGeral = :cadastroGeral " +
            "and doc.documentoTipo.impressaoWeb is true " +
            "and doc.dataValidade >= :dataHoje " +
            "order by doc.dataEmissao desc")
    List<DocumentoProjection> findByCadastroGeral(@Param("cadastroGeral") CadastroGeral cadastroGeral, @Param("dataHoje") LocalDate dataHoje);

    /**
     * Evaluates to true when at least one document of type 26 has this number and exercise,
     * otherwise false.
     */
    @Query("select case when count(doc.id) > 0 then 'true' else 'false' end " +
            "from Documento doc " +
            "where doc.documentoTipo = 26 " +
            "and doc.documento = :numero " +
            "and doc.exercicio = :exercicio")
    Boolean existsDocumentoCDAByNumeroAndExercicio(@Param("numero") Long numero, @Param("exercicio") Long exercicio);

    /**
     * Despite the exists prefix, it returns the matching document's id, or null when no row
     * matches the four-part key.
     */
    @Query("select doc.id " +
            "from Documento doc " +
            "where doc.entidade = :entidade " +
            "and doc.exercicio = :exercicio " +
            "and doc.documentoTipo.id = :documentoTipo " +
            "and doc.documento = :documento")
    Long existsByEntidadeAndExercicioAndTipoDocumentoAndDocumento(
            @Param("entidade")      Long entidade,
            @Param("exercicio")     Long exercicio,
            @Param("documentoTipo") Long documentoTipo,
            @Param("documento")     Long documento
    );

    @Modifying
    @Query(value = "delete from tribdocumentopeticaocda where idcertidaodividaativa= :id", nativeQuery = true)
    void removeDividaAtivaPeticao(@Param("id") Long id);

    /**
     * Petition lookup by number and exercise among type 27 documents, wrapped in Optional so
     * absence is explicit.
     */
    @Query("select doc from Documento doc where doc.documentoTipo = 27 and doc.documento = :numero and doc.exercicio = :exercicio")
    Optional<Documento> findPeticaoByNumeroExercicio(@Param("numero") Long numero, @Param("exercicio") Long exercicio);

    /**
     * Same lookup for type 26, but it returns the entity directly, so absence comes back as null.
     */
    @Query("select doc from Documento doc where doc.documentoTipo = 26 and doc.documento = :numero and doc.exercicio = :exercicio")
    Documento findCdaByNumeroExercicioAndTipo(@Param("numero") Long numero, @Param("exercicio") Long exercicio);

    /**
     * numeros and exercicios are filtered independently, so any combination matches. Asking for 10
     * in exercise 5 and 20 in exercise 6 can also return 10/6 and 20/5. Callers must pair results
     * on numeroCda and exercicioCda.
     */
    @Query("""
           select doc.entidade as entidade,
                  doc.documento as numeroCda,
                  doc.exercicio as exercicioCda,
                  doc.id as id
           from Documento doc
           where doc.documentoTipo = 26
           and doc.entidade = :entidade
           and doc.documento in :numeros
           and doc.exercicio in :exercicios
           """)
    List<DocumentoCdaIdProjection> findCdaIdsByEntidadeAndDocumentoIn(@Param("entidade") Long entidade,
                                                                      @Param("numeros") List<Long> numeros,
                                                                      @Param("exercicios") List<Long> exercicios);

    /**
     * True when the registry has at least one non-cancelled type 27 document of the given registry
     * type. The registry is matched through its cadastroGeral number, not its entity id.
     */
    @Query("select case when count(*) > 0 then 'true' else 'false' end " +
            "from Documento doc " +
            "inner join doc.cadastroGeral cg " +
            "where doc.documentoTipo = 27 " +
            "and doc.cancelado = false " +
            "and doc.tipoCadastro = :tipoCadastro " +
            "and cg.cadastroGeral = :cadastroGeral")
    Boolean existsDocumentoPeticaoAtivoByTipoCadastroAndCadastroGeral(@Param("tipoCadastro") TipoCadastro tipoCadastro, @Param("cadastroGeral") final Long cadastroGeral);

    /**
     * Counts documents of the four listed types emitted between the two dates, with both ends
     * inclusive.
     */
    @Query("select count(*) from Documento doc where doc.tipoDocumento in (15,52,14,51) " +
            " and doc.dataEmissao >= :dataInicial and doc.dataEmissao <= :dataFinal")
    Long findQuantidadeDocumentosEmitidosByDataInicialAndDataFinal(@Param("dataInicial") final LocalDate dataInicial, @Param("dataFinal") final LocalDate dataFinal);

    /**
     * Finds the non-cancelled document holding an item for this debt and sub-debt across all
     * parcels. distinct collapses the duplicates produced by joining several items, leaving one
     * Documento as the single result.
     */
    @Query("select distinct d from Documento d join d.documentoItemDividaAtivas dida " +
            "where d.cancelado = 'N' " +
            "and dida.id.entidade = :entidade " +
            "and dida.exercicioDebito = :exercicioDebito " +
            "and dida.tipoCadastro = :tipoCadastro " +
            "and dida.cadastroGeral = :cadastroGeral " +
            "and dida.codigoDivida = :divida " +
            "and dida.subDivida = :subDivida")
    Documento findCdaEmAbertoByDebito(@Param("entidade") Long entidade,
                                                  @Param("exercicioDebito") Long exercicioDebito,
                                                  @Param("tipoCadastro") Long tipoCadastro,
                                                  @Param("cadastroGeral") Long cadastroGeral,
                                                  @Param("divida") Long divida,
                                                  @Param("subDivida") Long subDivida);

    /**
     * Same as findCdaEmAbertoByDebito but narrowed to one parcel, and it returns every matching
     * document as a list.
     */
    @Query("select distinct d from Documento d join d.documentoItemDividaAtivas dida " +
            "where d.cancelado = 'N' " +
            "and dida.id.entidade = :entidade " +
            "and dida.exercicioDebito = :exercicioDebito " +
            "and dida.tipoCadastro = :tipoCadastro " +
            "and dida.cadastroGeral = :cadastroGeral " +
            "and dida.codigoDivida = :divida " +
            "and dida.subDivida = :subDivida " +
            "and dida.parcela = :parcela")
    List<Documento> findCdasEmAbertoByDebito(@Param("entidade") Long entidade,
                                                       @Param("exercicioDebito") Long exercicioDebito,
                                                       @Param("tipoCadastro") Long tipoCadastro,
                                                       @Param("cadastroGeral") Long cadastroGeral,
                                                       @Param("divida") Long divida,
                                                       @Param("subDivida") Long subDivida,
                                                       @Param("parcela") Long parcela);

    /**
     * Derived top-1 query: among documents of this registry, registry type, document type and
     * person, it takes the highest exercicio and, within it, the highest documento number. It is
     * empty if none exist.
     */
    Optional<Documento> findTopByCadastroGeralAndTipoCadastroAndTipoDocumentoAndPessoaOrderByExercicioDescDocumentoDesc(CadastroGeral cadastroGeral, TipoCadastro tipoCadastro,
                                                                                                                        Long tipoDocumento, Pessoa pessoa);


    /**
     * Native lookup of all report layouts configured for a document type. The join to relrelatorio
     * keeps only layouts whose module and report exist there, and each row maps to a
     * DocumentoRelatorio.
     */
    @Query(value = "select tdtr.relatorio, tdtr.tiporelatorio\n" +
            " from tribdocumentotipo tdt\n" +
            "inner join tribdocumentotiporelatorio tdtr\n" +
            "   on tdtr.tipodocumento = tdt.tipodocumento\n" +
            "inner join relrelatorio rr\n" +
            "   on rr.modulo = tdtr.modulo\n" +
            "  and rr.relatorio = tdtr.relatorio\n" +
            "where tdt.tipodocumento = :tipoDocumento\n", nativeQuery = true)
    List<DocumentoRelatorio> findRelatorioMultiLayout(@Param("tipoDocumento") Long tipoDocumento);

    /**
     * Native lookup of the single report and report type stored directly on the document type row.
     */
    @Query(value = "select dt.relatorio, dt.tiporelatorio\n" +
            "from tribdocumentotipo dt\n" +
            "where dt.tipodocumento = :tipoDocumento\n", nativeQuery = true)
    DocumentoRelatorio findRelatorio(@Param("tipoDocumento") Long tipoDocumento);

    /**
     * Builds number/exercise labels, for example documento 15 with exercicio 7 becomes "15/7". The
     * list has no guaranteed order, so it need not follow the order of ids.
     */
    @Query("select concat(cast(d.documento as string), '/', cast(d.exercicio as string)) from Documento d where d.id in :ids")
    List<String> findDocumentoExercicioByIds(@Param("ids") final List<Long> ids);

    /**
     * Returns every document whose certidoesDividaAtivaPeticao collection contains the given
     * certificate. distinct removes repeats when the join yields several rows per document.
     */
    @Query("select distinct d from Documento d join d.certidoesDividaAtivaPeticao cda where cda = :cda")
    List<Documento> findPeticoesByCertidaoDividaAtiva(@Param("cda") final Documento cda);

    /**
     * For each listed registry, the correlated subquery finds the latest emission date among
     * non-cancelled documents of the type, and the outer query keeps documents on that date. Two
     * valid documents emitted on that same date both come back. Registries with none are simply
     * absent.
     */
    @Query("""
        select d
        from Documento d
        where d.cadastroGeral.id in :cadastroGeralIds
        and d.tipoDocumento = :tipoDocumento
        and d.cancelado = false
        and d.dataEmissao = (
           select max(d2.dataEmissao)
           from Documento d2
           where d2.cadastroGeral.id = d.cadastroGeral.id
           and d2.tipoDocumento = :tipoDocumento
           and d2.cancelado = false
        )
        """)
    List<Documento> findUltimosDocumentosValidosPorTipo(
        @Param("cadastroGeralIds") List<Long> cadastroGeralIds,
        @Param("tipoDocumento") Long tipoDocumento
    );
}
