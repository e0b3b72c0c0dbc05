/*
 * Reads CadastroMobiliario records through Spring Data finders derived from method names, JPQL
 * queries, and one native SQL query. It also inherits the search declared in
 * CadastroMobiliarioRepositoryCustom. Annotated queries bind their arguments by the names given in
 * @Param. Projection results map query aliases or column names onto matching getters.
 */
package br.com.ralronex.tributos.repository.mobiliario;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.repository.projections.CadastroMobiliarioAlvaraVencidoProjection;
import br.com.ralronex.tributos.repository.projections.CadastroMobiliarioSolicitacaoAlvaraProjection;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CadastroMobiliarioRepository extends CrudRepository<CadastroMobiliario, Long>, CadastroMobiliarioRepositoryCustom {
	List<CadastroMobiliario> findByPessoaCnpjCpf(String cnpjCpf);
	/**
	 * Returns null when nothing matches. Spring Data throws IncorrectResultSizeDataAccessException
	 * if more than one row matches.
	 */
	CadastroMobiliario findByTipoCadastroAndCadastroGeral(TipoCadastro tipoCadastro, Long cadastroGeral);

	/**
	 * FETCH loads respostasMobiliarios in the same query, which yields one row per answer.
	 * DISTINCT collapses those rows back to one entity each. Records with no answers are still
	 * returned.
	 */
	@Query("SELECT DISTINCT cm FROM CadastroMobiliario cm " +
	       "LEFT JOIN FETCH cm.respostasMobiliarios " +
	       "WHERE cm.tipoCadastro = :tipoCadastro AND cm.cadastroGeral IN :cadastrosGeral")
	List<CadastroMobiliario> findByTipoCadastroAndCadastroGeralInComRespostas(
	                                                                          @Param("tipoCadastro") TipoCadastro tipoCadastro,
	                                                                          @Param("cadastrosGeral") List<Long> cadastrosGeral);

	List<CadastroMobiliario> findByPessoaId(Long id);

	List<CadastroMobiliario> findByPessoaNome(String nome);

	List<CadastroMobiliario> findByNumeroAlvaraAndExercicioAlvara(Long numeroAlvara, Long exercicio);

	/**
	 * Between is inclusive at both ends.
	 */
	List<CadastroMobiliario> findByDataAlteracaoBetween(LocalDate dataInicial, LocalDate dataFinal); 

	Page<CadastroMobiliario> findByDataAlteracaoBetween(LocalDate dataInicial, LocalDate dataFinal, Pageable page);

	List<CadastroMobiliario> findByDataInclusaoBetween(LocalDate dataInicial, LocalDate dataFinal); 

	Page<CadastroMobiliario> findByDataInclusaoBetween(LocalDate dataInicial, LocalDate dataFinal, Pageable page);

	/**
	 * Selects records created or altered inside the inclusive window. With no join, a record
	 * touched both ways still appears once.
	 */
	@Query("SELECT cm from CadastroMobiliario cm WHERE (cm.horaInclusao BETWEEN :dataHoraInicial AND :dataHoraFinal OR cm.horaAlteracao BETWEEN :dataHoraInicial AND :dataHoraFinal)")
	List<CadastroMobiliario> findCnpjsPorPeriodo(LocalDateTime dataHoraInicial, LocalDateTime dataHoraFinal);

	/**
	 * The filter on cms.atual drops records with no current situation. The strict less-than skips
	 * a licence that expires exactly on dataReferencia. Records already in situacaoMobiliarioId
	 * are excluded.
	 */
	@Query("SELECT cm.id as cadastroMobiliarioId, cms.id as situacaoAtualId, cms.sequencia as situacaoSequencia "
                + "FROM CadastroMobiliario cm "
                + "LEFT JOIN cm.cadastroMobiliarioSituacoes cms "
                + "WHERE cms.atual = true "
                + "AND cm.dataValidadeAlvara < :dataReferencia "
                + "AND cm.dataValidadeAlvara IS NOT NULL "
                + "AND cms.situacaoMobiliario.tipoSituacaoMobiliario.id = 0 " // se mudar o tipo no banco precisa atualizar aqui
                + "AND cms.situacaoMobiliario.id != :situacaoMobiliarioId")
        List<CadastroMobiliarioAlvaraVencidoProjection> findCadastroMobiliarioComAlvaraVencido(@Param("situacaoMobiliarioId") Long situacaoMobiliarioId, @Param("dataReferencia") LocalDate dataReferencia);

	/**
	 * Plain SQL with tipocadastromobiliario fixed at 2. It keeps only rows with efetivado 'S',
	 * listed newest solicitacaoalvara first.
	 */
	@Query(value = "select exercicio, numerosolicitacao, protocoloredesim from tribsolicitacaoalvara where tipocadastromobiliario = 2 and cadastrogeralmobiliario = :cadastrogeralmobiliario and efetivado = 'S' order by solicitacaoalvara desc", nativeQuery = true)
	List<CadastroMobiliarioSolicitacaoAlvaraProjection> findSolicitacoesAlvara(@Param("cadastrogeralmobiliario") Long cadastrogeralmobiliario);

	/**
	 * Compares the first 8 characters of cnpjCpf. For example, "12345678000190" matches cnpjBase
	 * "12345678". DISTINCT removes repeats caused by the situation join.
	 */
	@Query("select distinct cm " +
       " from CadastroMobiliario cm " +
       " join cm.cadastroMobiliarioSituacoes cms " +
       " join cm.pessoa p " +
       "where cms.atual = true " +
       " and substring(p.cnpjCpf, 1, 8) = :cnpjBase")
	List<CadastroMobiliario> findByCnpjBaseAndSituacaoAtual(@Param("cnpjBase") String cnpjBase);

}
