/*
 * Queries CadastroImobiliario records by cadastro geral, owner and location parts. It also checks
 * whether a quadricula, loteamento or logradouro testada is still referenced, and searches for
 * other records that share an inscricao prefix or a location. Two bulk updates are included.
 * Several queries exclude the record being edited, by id or by cadastroGeral, so callers get
 * duplicates or candidates without matching themselves. The @Modifying updates write directly to
 * the database and bypass the persistence context, so entities already loaded keep their old
 * values until they are reloaded.
 */
package br.com.ralronex.tributos.repository.imobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.projection.ImobiliarioAvaliacaoProjection;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Stream;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface CadastroImobiliarioRepository extends CrudRepository<CadastroImobiliario, Long> {

    /**
     * Finds the single record for a tipo and cadastro geral number; this derived single-entity
     * lookup returns null when nothing matches.
     */
    CadastroImobiliario findByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral);

    /**
     * Follows the pessoa association by its id.
     */
    List<CadastroImobiliario> findByPessoaId(Long pessoaId);

    /**
     * Compares the owner's name for equality, not as a pattern.
     */
    List<CadastroImobiliario> findByPessoaNome(String pessoaNome);

    /**
     * Returns other active records with exactly this inscricao. A null id disables the
     * self-exclusion, so a new record is checked against every record, while an edited record with
     * id 7 skips row 7.
     */
    @Query("Select ci from CadastroImobiliario ci "
            + "where ci.inscricaoCadastral = :inscricao "
            + "  and (:id is null or ci.id != :id) "
            + " and ci.exclusaoLogica = false ")
    List<CadastroImobiliario> findDuplicadosByInscricaoCadastralAndId(@Param("inscricao")String inscricao, @Param("id")Long id);

    /**
     * Native SQL that, for one cadastro geral of TIPOCADASTRO 1, returns the avaliacao row with
     * the highest SEQUENCIA joined with the owner's name. A row is returned only when the cadastro
     * geral is not logically deleted ('N'). The correlated MAX subquery keeps a single row, so
     * sequences 1, 2 and 3 yield only 3. The result is a Stream, so it must be consumed and closed
     * inside an open transaction.
     */
    @Query(value = "SELECT "
            + " CG.CADASTROGERAL, "
            + " AVAL.DATAAVALIACAO, "
            + " AVAL.INFORMADOMANUAL, "
            + " P.NOME, "
            + " AVAL.SEQUENCIA, "
            + " AVAL.ValorVenalCondominio, "
            + " AVAL.ValorVenalPredial, "
            + " AVAL.ValorVenalPredialITBI, "
            + " AVAL.ValorVenalTerritorial, "
            + " AVAL.ValorVenalTerritorialITBI"
            + " FROM "
            + " TRIBIMOBILIARIOAVALIACAO AVAL "
            + " INNER JOIN TRIBCADASTROGERAL CG "
            + " ON CG.TIPOCADASTRO = AVAL.TIPOCADASTRO AND CG.CADASTROGERAL = AVAL.CADASTROGERAL "
            + " INNER JOIN PESSOA P ON P.PESSOA = CG.PESSOA"
            + " WHERE AVAL.TIPOCADASTRO = 1 "
            + " AND AVAL.CADASTROGERAL = :cadastroGeral "
            + " AND CG.EXCLUSAOLOGICA = 'N' "
            + " AND AVAL.SEQUENCIA = (SELECT MAX(MX.SEQUENCIA) "
            + "                       FROM  "
            + "                       TRIBIMOBILIARIOAVALIACAO MX "
            + "                       WHERE MX.TIPOCADASTRO = AVAL.TIPOCADASTRO "
            + "                         AND MX.CADASTROGERAL = AVAL.CADASTROGERAL)", nativeQuery = true)
    Stream<ImobiliarioAvaliacaoProjection> findImobiliarioAvaliacao(@Param("cadastroGeral") Long cadastroGeral);

    /**
     * True when any record points to this quadricula id; exclusaoLogica is not checked.
     */
    Boolean existsByQuadriculaLocalizacaoId(String id);

    /**
     * True when any record points to this loteamento id; exclusaoLogica is not checked.
     */
    Boolean existsByLoteamentoId(Long id);

    /**
     * Walks the testadas collection, so a single matching testada on any record is enough.
     */
    Boolean existsByTestadasLogradouroTestadaId(Long id);

    /**
     * Prefix match: '%' is appended to the inscricao, so '0102' finds both '0102001' and '0102'. A
     * null idAtual keeps the current record in the result, and logically deleted rows are skipped.
     */
    @Query("select ci from CadastroImobiliario ci where ci.inscricaoCadastral like :inscricaoCadastral||'%' "
            + " and (:idAtual is null or ci.id != :idAtual) "
            + " and ci.exclusaoLogica = false")
    List<CadastroImobiliario> getCadastrosMesmaInscricao(
            @Param("inscricaoCadastral") String inscricao, @Param("idAtual") Long idAtual);

    /**
     * Lists unification candidates: active records that have the same distrito, setor and quadra
     * codes but a different cadastroGeral, ordered by cadastroGeral and then tipoCadastro. The
     * not-exists subqueries do not refer to ci. If the given cadastroGeral already belongs to a
     * UNIFICACAO operation, the list is empty; otherwise every such row is returned.
     */
    @Query("Select ci "
            + "   from CadastroImobiliario ci "
            + "    where ci.cadastroGeral <> :cadastroGeral "
            + "      and ci.distritoLocalizacao.distrito = :distritoInscr "
            + "      and ci.setorLocalizacao.setor = :setorInscr "
            + "      and ci.quadraLocalizacao.quadra = :quardraInscr "
            + "      and ci.exclusaoLogica = false "
            + "      and not exists ( select 1 "
            + "                           from DivisaoUnificacaoLote dul "
            + "                               join dul.cadastrosImobiliarios cdi "
            + "                          where cdi.cadastroGeral = :cadastroGeral "
            + "                             and dul.tipo = br.com.ralronex.tributos"
            + ".domain.TipoDivisaoUnificacaoLote.UNIFICACAO ) "
            + "      and not exists ( select 1 "
            + "                           from DivisaoUnificacaoLote dul "
            + "                               join dul.cadastrosImobiliarios cdi "
            + "                          where cdi.cadastroGeral = :cadastroGeral "
            + "                             and dul.tipo = br.com.ralronex.tributos"
            + ".domain.TipoDivisaoUnificacaoLote.UNIFICACAO ) "
            + "   order by ci.cadastroGeral, ci.tipoCadastro ")
    List<CadastroImobiliario> getImobiliariosElegiveisUnificacao(@Param("cadastroGeral") Long cadastroGeral,
            @Param("distritoInscr") String distrito, @Param("setorInscr") String setor, @Param("quardraInscr") String quadra);

    /**
     * Matches distrito by its code but setor and quadra by entity id, plus the lote string, among
     * active records only. The calling record is not excluded.
     */
    @Query("SELECT ci FROM CadastroImobiliario ci "
            + " WHERE ci.distritoLocalizacao.distrito = :distritoId "
            + "   AND ci.setorLocalizacao.id = :setorId "
            + "   AND ci.quadraLocalizacao.id = :quadraId "
            + "   AND ci.loteLocalizacao = :lote "
            + "   AND ci.exclusaoLogica = false")
    List<CadastroImobiliario> findByLocalizacaoCompleta(@Param("distritoId") String distritoId,
            @Param("setorId") Long setorId,
            @Param("quadraId") Long quadraId,
            @Param("lote") String lote);

    /**
     * Sets convencaoCondominio on every record whose inscricao starts with prefixo, compared
     * case-insensitively. Logically deleted records are included. It runs as one bulk update and
     * needs an active transaction.
     */
    @Modifying
    @Query("update CadastroImobiliario ci "
            + " set ci.convencaoCondominio = :convencaoCondominio "
            + " where lower(ci.inscricaoCadastral) like lower(concat(:prefixo, '%'))")
    void updateCadastrosMesmaInscricaoWithoutUnidade(@Param("prefixo") String prefixo, @Param("convencaoCondominio") Boolean convencaoCondominio);

    /**
     * Uses the same case-insensitive prefix rule, limited to one tipoCadastro and excluding the
     * given cadastroGeral number. Logically deleted rows are not filtered out.
     */
    @Query("select ci from CadastroImobiliario ci "
            + "where lower(ci.inscricaoCadastral) like lower(concat(:prefixo, '%')) "
            + "and ci.tipoCadastro = :tipoCadastro "
            + "and ci.cadastroGeral <> :cadastroGeral")
    List<CadastroImobiliario> getCadastrosMesmaInscricaoWithoutUnidade(@Param("prefixo") String prefixo,
            @Param("tipoCadastro") TipoCadastro tipoCadastro, @Param("cadastroGeral") Long idAtual);

    /**
     * Returns records of other cadastroGeral numbers that sit at the same location as the
     * reference record identified by tipoCadastro and cadastroGeral. They must share the tipo, the
     * distrito, setor and quadra codes, the lote, and the quadricula id, with both quadricula ids
     * passed through coalesce with '00' before they are compared.
     */
    @Query("select a from CadastroImobiliario a "
            + "where a.cadastroGeral <> :cadastroGeral "
            + "  and exists ( "
            + "    select b.tipoCadastro from CadastroImobiliario b "
            + "     where a.tipoCadastro = b.tipoCadastro "
            + "       and b.tipoCadastro = :tipoCadastro "
            + "       and b.cadastroGeral = :cadastroGeral "
            + "       and coalesce(a.quadriculaLocalizacao.id, '00') = coalesce(b.quadriculaLocalizacao.id, '00') "
            + "       and a.distritoLocalizacao.distrito = b.distritoLocalizacao.distrito "
            + "       and a.setorLocalizacao.setor = b.setorLocalizacao.setor "
            + "       and a.quadraLocalizacao.quadra = b.quadraLocalizacao.quadra "
            + "       and a.loteLocalizacao = b.loteLocalizacao)")
    List<CadastroImobiliario> findCadastrosMesmaInscricaoParaTransferenciaItbi(@Param("tipoCadastro") TipoCadastro tipoCadastro,
            @Param("cadastroGeral") Long idAtual);
    /**
     * Returns records that can be joined with idCadastro: same distrito code, same setor and
     * quadra ids and same lote, active and not englobado. The quadriculaId must match unless it is
     * null. A record is left out if it appears in any CadastroImobiliarioEnglobado row, as origem
     * or as englobado. idCadastro itself is also excluded.
     */
    @Query("SELECT ci FROM CadastroImobiliario ci "
            + "WHERE ci.id <> :idCadastro "
            + " AND ci.distritoLocalizacao.distrito = :distritoId "
            + "  AND ci.setorLocalizacao.id = :setorId "
            + "  AND ci.quadraLocalizacao.id = :quadraId "
            + "  AND ci.loteLocalizacao = :lote "
            + "  AND ci.exclusaoLogica = false "
            + " AND ci.englobado = false "
            + " AND (:quadriculaId IS NULL OR ci.quadriculaLocalizacao.id = :quadriculaId) "
            + " AND not exists (select cieo.id "
            + "                    from CadastroImobiliarioEnglobado cieo "
            + "                  where cieo.cadastroOrigem.id = ci.id) "
            + " AND not exists (select cie.id "
            + "                    from CadastroImobiliarioEnglobado cie "
            + "                  where cie.cadastroEnglobado.id = ci.id)")
    List<CadastroImobiliario> findImobiliariosAptosParaEnglobamento(@Param("idCadastro")
                                                                    Long idCadastro,
                                                                    @Param("distritoId") String distritoId,
                                                                    @Param("setorId") Long setorId,
                                                                    @Param("quadraId") Long quadraId,
                                                                    @Param("lote") String lote,
                                                                    @Param("quadriculaId") String quadriculaId);
    /**
     * Sets areaTotalInscricao on all listed ids in a single statement, and ids that do not exist
     * are ignored. Entities already in memory keep their old area until they are refreshed.
     */
    @Modifying
    @Query("UPDATE CadastroImobiliario c SET c.areaTotalInscricao = :areatotalinscricao WHERE c.id IN :ids")
    void updateAreaTotalInscricaoByIds(@Param("ids") List<Long> ids,
                                       @Param("areatotalinscricao")
                                                       BigDecimal areaTotalInscricao);
}
