/*
 * Main repository for cadastro geral records, combining derived queries, JPQL and native SQL with
 * the custom methods of CadastroGeralCustomRepository. A cadastro is addressed either by its
 * surrogate id or by the natural pair of tipoCadastro and cadastroGeral number. Most lookups skip
 * rows marked exclusaoLogica, which JPQL compares to false while native SQL compares it to 'N'.
 * The Boolean and Stream results come straight from Spring Data, with no extra mapping here.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.repository.projections.SituacaoCadastroProjection;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CadastroGeralRepository extends CrudRepository<CadastroGeral, Long>, CadastroGeralCustomRepository {

    /**
     * Checks existence by natural key without looking at exclusaoLogica, so logically deleted
     * cadastros still count as existing.
     */
    Boolean existsByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral);

    List<CadastroGeral> findByPessoaCnpjCpfAndExclusaoLogicaFalse(String cnpjCpf);

    /**
     * Natural-key lookup that ignores logically deleted rows. The next method does the same lookup
     * but includes them.
     */
    Optional<CadastroGeral> findOneByTipoCadastroAndCadastroGeralAndExclusaoLogicaFalse(TipoCadastro tipoCadastro, Long cadastroGeral);
    
    Optional<CadastroGeral> findOneByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral);

    /**
     * Selects the proprietarios collection path, so each owner of the cadastro becomes one row. An
     * unknown or logically deleted id gives an empty list.
     */
    @Query("select cg.proprietarios " +
            "from CadastroGeral cg " +
            "where cg.id = :id and cg.exclusaoLogica = false ")
    List<Proprietario> findProprietariosById(@Param("id") Long id);

    /**
     * Lists a person's active cadastros of one tipo in ascending cadastro number order.
     */
    List<CadastroGeral> findByPessoaIdAndTipoCadastroAndExclusaoLogicaFalseOrderByCadastroGeralAsc(Long pessoa, TipoCadastro tipoCadastro);

    /**
     * True when some constituted debit of the cadastro has a parcel whose situation type is 1 and
     * whose due date is before today. The CASE yields the text 'true' or 'false' for the Boolean
     * return. An unknown or logically deleted id matches no row, so the result is null.
     */
    @Query(value = "SELECT CASE WHEN EXISTS(SELECT 1 "
    		+ "                         FROM TRIBDEBITO DEB "
    		+ "                         INNER JOIN TRIBDEBITOPARCELA PAR ON DEB.ENTIDADE = PAR.ENTIDADE "
    		+ "                                                         AND DEB.EXERCICIO = PAR.EXERCICIO "
    		+ "                                                         AND DEB.TIPOCADASTRO = PAR.TIPOCADASTRO "
    		+ "                                                         AND DEB.CADASTROGERAL = PAR.CADASTROGERAL "
    		+ "                                                         AND DEB.GUIARECOLHIMENTO = PAR.GUIARECOLHIMENTO "
    		+ "                                                         AND DEB.SUBDIVIDA = PAR.SUBDIVIDA "
    		+ "                         INNER JOIN TRIBSITUACAOPARCELA SIT ON PAR.SITUACAODEBITO = SIT.SITUACAOPARCELA "
    		+ "                         INNER JOIN TRIBTIPOSITUACAOPARCELA TIP ON SIT.TIPOSITUACAOPARCELA = TIP.TIPOSITUACAOPARCELA "
    		+ "                         WHERE DEB.TIPOCADASTRO = CG.TIPOCADASTRO "
    		+ "                           AND DEB.CADASTROGERAL = CG.CADASTROGERAL "
    		+ "                           AND DEB.CONSTITUIDO = 'S' "
    		+ "                           AND TIP.TIPOSITUACAOPARCELA = 1 "
    		+ "                           AND PAR.DATAVENCIMENTO < CURRENT_DATE "
    		+ "         ) THEN 'true' ELSE 'false' END AS VENCIDO "
    		+ "FROM TRIBCADASTROGERAL CG "
    		+ " WHERE CG.EXCLUSAOLOGICA = 'N' AND CG.IDKEY = :idCadastro ", nativeQuery = true)
    Boolean hasDebitoVencido(@Param("idCadastro") Long idCadastro);

    /**
     * True when the person with this CPF/CNPJ already has an active cadastro of the given tipo.
     */
    Boolean existsByTipoCadastroAndPessoaCnpjCpfAndExclusaoLogicaFalse(TipoCadastro tipoCadastro, String cnpjCpf);

    /**
     * Starts from one active cadastro and finds its person. It then returns the tipo and number of
     * every cadastro of that person, including the starting one. The cgp side is not filtered on
     * exclusaoLogica.
     */
    @Query("select new br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO(cgp.tipoCadastro, cgp.cadastroGeral) "
    		+ "from CadastroGeral cg  "
    		+ "join Pessoa p on cg.pessoa = p.id  "
    		+ "join CadastroGeral cgp on cgp.pessoa = p.id  "
    		+ "where cg.tipoCadastro = :tipoCadastro "
    		+ "and cg.cadastroGeral = :cadastroGeral "
    		+ "and cg.exclusaoLogica = false")
    List<CadastroGeralResumidoDTO> findCadastrosPessoa(@Param("tipoCadastro") TipoCadastro tipoCadastro,
                                                       @Param("cadastroGeral") Long cadastroGeral);

    /**
     * Finds the cadastro linked to an ISS cadastro number. As a derived single-result query, it
     * fails if more than one row matches.
     */
    Optional<CadastroGeral> findByCadastroGeralISS(Long cadastroGeralIss);
    
    /**
     * Fetch-joins the owners with their vinculo and pessoa in one query, so reading them later
     * does not trigger lazy loads per row. DISTINCT removes the duplicate parent rows that the
     * collection join produces.
     */
    @Query("SELECT DISTINCT cg FROM CadastroGeral cg " +
            "LEFT JOIN FETCH cg.proprietarios prop " +
            "LEFT JOIN FETCH prop.vinculo " +
            "LEFT JOIN FETCH prop.pessoa " +
            "WHERE cg.id IN :ids")
     List<CadastroGeral> findAllByIdWithProprietarios(@Param("ids") List<Long> ids);

    /**
     * Returns only the non-null ISS numbers of the person's cadastros whose tipo is in the given
     * list.
     */
    @Query(" select cg.cadastroGeralISS from CadastroGeral cg "
            + " where cg.pessoa.id = :idPessoa and cg.cadastroGeralISS is not null "
            + "and cg.tipoCadastro in :tiposCadastro")
    List<Long> findCadastroGeralIssByPessoaIdAndTiposCadastro(@Param("idPessoa") Long idPessoa,
                                                              @Param("tiposCadastro") List<TipoCadastro> tipoCadastros);


    /**
     * Current situação (atual = 'S') of an imobiliário cadastro; none when it has no current one.
     */
    @Query(value = "SELECT TCG.TIPOCADASTRO AS TIPOCADASTRO, TCG.CADASTROGERAL AS CADASTROGERAL, "
            + "       TSI.SITUACAOIMOBILIARIO AS SITUACAOCADASTRO, TSI.DESCRICAO AS DESCRICAOSITUACAOCADASTRO "
            + "  FROM TRIBCADASTROGERAL TCG "
            + "  JOIN TRIBIMOBILIARIOSITUACAO TIS ON TIS.TRIBCADASTROGERAL_IDKEY = TCG.IDKEY "
            + "  JOIN TRIBSITUACAOIMOBILIARIO TSI ON TSI.SITUACAOIMOBILIARIO = TIS.SITUACAOIMOBILIARIO "
            + " WHERE TCG.TIPOCADASTRO = :tipoCadastro AND TCG.CADASTROGERAL = :cadastroGeral AND TIS.ATUAL = 'S' "
            + " ORDER BY TIS.SEQUENCIA DESC", nativeQuery = true)
    Stream<SituacaoCadastroProjection> findSituacaoCadastroImobiliario(@Param("tipoCadastro") Long tipoCadastro,
                                                                      @Param("cadastroGeral") Long cadastroGeral);

    /**
     * Current situação (atual = 'S') of a mobiliário cadastro; none when it has no current one.
     */
    @Query(value = "SELECT TCG.TIPOCADASTRO AS TIPOCADASTRO, TCG.CADASTROGERAL AS CADASTROGERAL, "
            + "       TSI.SITUACAOMOBILIARIO AS SITUACAOCADASTRO, TSI.DESCRICAO AS DESCRICAOSITUACAOCADASTRO "
            + "  FROM TRIBCADASTROGERAL TCG "
            + "  JOIN TRIBMOBILIARIOSITUACAO TIS ON (TCG.TIPOCADASTRO = TIS.TIPOCADASTRO AND TCG.CADASTROGERAL = TIS.CADASTROGERAL) "
            + "  JOIN TRIBSITUACAOMOBILIARIO TSI ON TIS.SITUACAOMOBILIARIO = TSI.SITUACAOMOBILIARIO "
            + " WHERE TCG.TIPOCADASTRO = :tipoCadastro AND TCG.CADASTROGERAL = :cadastroGeral AND TIS.ATUAL = 'S' "
            + " ORDER BY TIS.SEQUENCIA DESC", nativeQuery = true)
    Stream<SituacaoCadastroProjection> findSituacaoCadastroMobiliario(@Param("tipoCadastro") Long tipoCadastro,
                                                                     @Param("cadastroGeral") Long cadastroGeral);
}
