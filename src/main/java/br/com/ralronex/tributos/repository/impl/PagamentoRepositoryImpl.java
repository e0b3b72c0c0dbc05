/*
 * Reads payment data for the tax module in two ways: native SQL kept in classpath resource files
 * and run with named parameters on the JDBC template, and JPQL built as strings and run on the
 * entity manager. The paged, summed and full payment searches start from the same join chain, from
 * payment through boleto, person, lote, debit rows and tribute to parcel. Each search adds the
 * filter text from FiltroPagamentoDTO, then binds the entity id and the filter's date parameters.
 * Paged results pair a row query limited by the Pageable offset and size with a separate count
 * query that supplies the PageImpl total.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaPagamentoDTO;
import br.com.ralronex.tributos.dto.FiltroPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoTotalizadoresDTO;
import br.com.ralronex.tributos.repository.PagamentoRepositoryCustom;
import br.com.ralronex.tributos.util.SqlUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.hibernate.transform.Transformers;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class PagamentoRepositoryImpl implements PagamentoRepositoryCustom {

	private static final String SQL_PAGAMENTOS_PARCELA = "sql/ConsultaDebitoParcelaPagamento.sql";
	
	private static final String SQL_PAGAMENTOS_EXISTENTES_MESMA_PARCELA_TRIBUTO = "br/com/ralronex/tributos/repository/pagamento/existePagamentoMesmaParcelaTributo.sql";
	
	/**
	 * Shared by the ITBI and quitado lookups: its text goes through String.format with one
	 * argument, so a %s placeholder gets either the ITBI condition or an empty string, and any
	 * literal percent sign in the file must be written as %%.
	 */
	private static final String SQL_DEBITO_QUITADO_BY_PAGAMENTO = "br/com/ralronex/tributos/repository/pagamento/find-debito-quitado-by-pagamento.sql";
	
	private static final String SQL_DEBITO_NAO_CONSTITUIDO_BY_PAGAMENTO = "br/com/ralronex/tributos/repository/pagamento/find-debito-nao-constituido-by-pagamento.sql";
	
	/**
	 * Named-parameter key for the entity id, used by every native query in this class.
	 */
	private static final String ENTIDADE = "entidade";
	
	private final EntityManager em;
	private final NamedParameterJdbcTemplate jdbcTemplate;
	
	public PagamentoRepositoryImpl(EntityManager em,
			NamedParameterJdbcTemplate jdbcTemplate) {
		super();
		this.em = em;
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * Lists payment rows for one parcel of a debt by binding the debt's key parts (entity, year,
	 * register type, general register, debt, sub-debt) and the parcel number to the SQL resource.
	 * The debt must have cadastroGeral and divida set, because their ids are read through them.
	 * Each result row is mapped onto DebitoParcelaPagamentoDTO.
	 */
	@Override
	public List<DebitoParcelaPagamentoDTO> loadDebitoParcelaPagamento(Debito debito, Long parcela) {
		
		String sql = FileUtils.readResourceAsString(SQL_PAGAMENTOS_PARCELA);
		
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		
		parameters.addValue(ENTIDADE, debito.getEntidade());
		parameters.addValue("exercicio", debito.getExercicio());
		parameters.addValue("tipoCadastro", debito.getTipoCadastro());
		parameters.addValue("cadastroGeral", debito.getCadastroGeral().getCadastroGeral());
		parameters.addValue("divida", debito.getDivida().getDivida());
		parameters.addValue("subDivida", debito.getSubDivida());
		parameters.addValue("parcela", parcela);
		
		return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(DebitoParcelaPagamentoDTO.class));
	}

	/**
	 * Builds one page of payment grid rows. The FROM text, with the filter appended, is shared by
	 * two queries. A count of distinct payment boletos gives the page total. The grouped select is
	 * limited to the page's offset and size, and its rows become PagamentoDTO objects by matching
	 * each alias to a bean property.
	 */
	@Override
	public Page<PagamentoDTO> findPagamentosDTO(Long entidade, FiltroPagamentoDTO filtroPagamento, Pageable pageable) {
		/* ATENÇÃO:
		 * 	A consulta SQL deste método não está retornando todos os campos do objeto Pagamento, a 
		 * 	finalidade deste retorno é trazer informações sobre os pagamentos a serem exibios no grid 
		 * 	de pagamentos. Caso seja necessário atualizar o code abaixo e acrescentar-lhe + campos, é 
		 * 	preciso tomar cuidado com o volume de dados retornados por esta consulta SQL.
		 * */
		String sqlFrom = String.format(" from Pagamento pagamento "
										+ " join pagamento.pagamentoBoleto pagamentoBoleto "
										+ " join pagamentoBoleto.boleto boleto "
										+ " join boleto.pessoa pessoa "
										+ " join pagamento.lote lote "
										+ " join pagamentoBoleto.pagamentosDebito pagamentosDebito "
										+ " join pagamentosDebito.id.debitoParcelaTributo tributo "
										+ " join tributo.debitoParcela debitoParcela "
										+ " left join pagamento.creditos creditos "
										+ " where pagamento.id.entidade = :entidade "
										+ " %s ", filtroPagamento.buildFiltro());
		
		// Sort order comes from the Pageable, turned into text by SqlUtils and placed after the
		// group by.
		StringBuilder sqlOrderBy = new StringBuilder("order by ").append(SqlUtils.convertSortToString(pageable.getSort()));
		
		String sqlPagamentos = getSqlPagamentos(sqlFrom, sqlOrderBy);
		
		String sqlCountForPage = String.format(" select count(distinct pagamentoBoleto.id) %s ", sqlFrom);
		
		final TypedQuery<Long> queryCount = em.createQuery(sqlCountForPage, Long.class)
												  .setParameter("entidade", entidade);
		// Both queries contain the same filter text, so both must get the same date parameters
		// bound.
		setFiltroDatas(queryCount, filtroPagamento);
		final Long quantidadeTotal = queryCount.getSingleResult();
		
		final Query query = em.createQuery(sqlPagamentos)
				.setParameter("entidade", entidade);
		setFiltroDatas(query, filtroPagamento);
		
		// unwrap exposes the Hibernate query so aliasToBean can be applied; every select alias
		// must match a PagamentoDTO property name.
		final List<PagamentoDTO> result = query.setParameter("entidade", entidade)
			 .setFirstResult((int) pageable.getOffset())
			 .setMaxResults(pageable.getPageSize())
			 .unwrap(org.hibernate.query.Query.class)
			 .setResultTransformer(Transformers.aliasToBean(PagamentoDTO.class))
			 .getResultList();
		
		return new PageImpl<>(result, pageable, quantidadeTotal);
	}

	/**
	 * Wraps the given FROM clause with a select list, a group by and the order by. The status is
	 * taken from the first branch that matches. Any DEVOLVIDOPARCIAL row, or a mix of DEVOLVIDO
	 * and NORMAL rows, gives DEVOLVIDOPARCIAL. Otherwise any DEVOLVIDO gives DEVOLVIDO, then any
	 * ESTORNADO gives ESTORNADO, else NORMAL. For example, rows DEVOLVIDO and ESTORNADO yield
	 * DEVOLVIDO because that branch is tested first. usadoEmAcerto is true when at least one
	 * AcertoPagamentoItem points back to the payment.
	 */
	private static String getSqlPagamentos(String sqlFrom, StringBuilder sqlOrderBy) {
		// Lists every selected expression not inside an aggregate, the baixaManual case included,
		// so each payment collapses to one row per linked credit from the left join;
		// creditoPagamentoId is read as a single value, so it expects at most one PagamentoCredito
		// per origin payment.
		String sqlGroupBy = " group by "
							+ "pagamento.id.entidade, "
							+ " pagamento.id.exercicioPagamento, "
							+ " pagamento.id.pagamento, "
							+ " lote.id.exercicio, "
							+ " lote.id.lote, "
							+ " pagamento.sequenciaLote, "
							+ " pessoa.id, "
							+ " pessoa.nome, "
							+ " pagamento.dataMovimento, "
							+ " pagamento.dataPagamento, "
							+ " pagamento.valorPago, "
							+ " pagamento.valorPagoAMaior, "
							+ " creditos.creditoContribuinte.id.exercicio, "
							+ " creditos.creditoContribuinte.id.creditoContribuinte, "
							+ " case when lote.tipo = 'M' then true else false end ";
		
		// @formatter:off
		String sqlPagamentos = String.format("select distinct pagamento.id.entidade as entidade, "
										+ " pagamento.id.exercicioPagamento as exercicioPagamento, "
										+ " pagamento.id.pagamento as pagamento, "
										+ " lote.id.exercicio as exercicioLote, "
										+ " lote.id.lote as lote, "
										+ " pagamento.sequenciaLote as sequenciaLote, "
										+ " max(pagamentosDebito.estorno) as estorno, "
										+ " case "
										+ "   when sum(case when pagamentosDebito.situacao = 'DEVOLVIDOPARCIAL' then 1 else 0 end) > 0 then 'DEVOLVIDOPARCIAL' "
										+ "   when sum(case when pagamentosDebito.situacao = 'DEVOLVIDO' then 1 else 0 end) > 0 "
										+ "        and sum(case when pagamentosDebito.situacao = 'NORMAL' then 1 else 0 end) > 0 then 'DEVOLVIDOPARCIAL' "
										+ "   when sum(case when pagamentosDebito.situacao = 'DEVOLVIDO' then 1 else 0 end) > 0 then 'DEVOLVIDO' "
										+ "   when sum(case when pagamentosDebito.situacao = 'ESTORNADO' then 1 else 0 end) > 0 then 'ESTORNADO' "
										+ "   else 'NORMAL' "
										+ " end as situacao, "
										+ " sum(pagamentosDebito.valorDevolvido) as valorDevolvido, "
										+ " pessoa.id as pessoaId, "
										+ " pessoa.nome as nome, "
										+ " pagamento.dataMovimento as dataMovimento, "
										+ " pagamento.dataPagamento as dataPagamento, "
										+ " pagamento.valorPago as valorPago, "
										+ " pagamento.valorPagoAMaior as valorPagoAMaior, "
										+ " case when "
										+ " ( select count(*) from AcertoPagamentoItem api "
										+ "       where api.pagamentoOrigem.id.pagamento = pagamento.id.pagamento "
										+ "         and api.pagamentoOrigem.id.exercicioPagamento = pagamento.id.exercicioPagamento "
										+ "         and api.pagamentoOrigem.id.entidade = pagamento.id.entidade "
										+ ") "
										+ " > 0 then true "
										+ " else false end as usadoEmAcerto, "
										+ "   creditos.creditoContribuinte.id.exercicio as exercicioCredito, "
										+ "   creditos.creditoContribuinte.id.creditoContribuinte as creditoContribuinte, "
										+ "   (select pc.id from PagamentoCredito pc "
										+ "       where pc.pagamentoOrigem.id.entidade = pagamento.id.entidade "
										+ "         and pc.pagamentoOrigem.id.exercicioPagamento = pagamento.id.exercicioPagamento "
										+ "         and pc.pagamentoOrigem.id.pagamento = pagamento.id.pagamento) as creditoPagamentoId, "
										+ " case when lote.tipo = 'M' then true else false end as baixaManual"
										+ " %s "
										+ " %s "
										+ " %s ", sqlFrom, sqlGroupBy, sqlOrderBy);
		// @formatter:on
		return sqlPagamentos;
	}
	
	/**
	 * Returns the amount paid across the payments matching the filter, as the sum of paid values
	 * plus the sum of overpaid values, with a null overpaid value counted as zero. For example,
	 * debit rows paid 100 and 50, with overpaid null and 5, give 150 + 5 = 155. When no rows
	 * match, SQL sum yields null, so null is what reaches PagamentoTotalizadoresDTO.of.
	 */
	@Override
	public PagamentoTotalizadoresDTO findPagamentosTotalizadores(Long entidade, FiltroPagamentoDTO filtroPagamento) {
		String sqlFrom = String.format(" from Pagamento pagamento "
										+ " join pagamento.pagamentoBoleto pagamentoBoleto "
										+ " join pagamentoBoleto.boleto boleto "
										+ " join boleto.pessoa pessoa "
										+ " join pagamento.lote lote "
										+ " join pagamentoBoleto.pagamentosDebito pagamentosDebito "
										+ " join pagamentosDebito.id.debitoParcelaTributo tributo "
										+ " join tributo.debitoParcela debitoParcela "
										+ " left join pagamento.creditos creditos "
										+ " where pagamento.id.entidade = :entidade "
										+ " %s ", filtroPagamento.buildFiltro());
		
		String sqlSumTotalValue = String.format(" select sum(pagamentosDebito.valorPago) + sum(coalesce(pagamentosDebito.valorPagoMaior,0)) %s ", sqlFrom);
		
		TypedQuery<BigDecimal> totalValueSum = em.createQuery(sqlSumTotalValue, java.math.BigDecimal.class)
												  .setParameter("entidade", entidade);
		
		setFiltroDatas(totalValueSum, filtroPagamento);
		
		final BigDecimal somaTotal = totalValueSum.getSingleResult();
		
		return PagamentoTotalizadoresDTO.of(somaTotal);
	}
	
	/**
	 * Loads whole Pagamento entities matching the filter, without paging. This join chain reaches
	 * debitoParcela.debito instead of the credits, so the debito alias is available to the filter
	 * text. Distinct drops the repeats the joins produce. Results come in descending key order, so
	 * keys (1,5,15), (1,5,9) and (1,4,40) are returned in that order.
	 */
	@Override
	public List<Pagamento> findPagamentos(Long entidade, FiltroPagamentoDTO filtroPagamento) {
		// @formatter:off
		String sqlFrom = String.format(" from Pagamento pagamento "
										+ " join pagamento.pagamentoBoleto pagamentoBoleto "
										+ " join pagamentoBoleto.boleto boleto "
										+ " join boleto.pessoa pessoa "
										+ " join pagamento.lote lote "
										+ " join pagamentoBoleto.pagamentosDebito pagamentosDebito "
										+ " join pagamentosDebito.id.debitoParcelaTributo tributo "
										+ " join tributo.debitoParcela debitoParcela "
										+ " join debitoParcela.debito debito "
										+ " where pagamento.id.entidade = :entidade "
										+ " %s ", filtroPagamento.buildFiltro());
		
		String sqlPagamentos = String.format("select distinct pagamento "
							+ " %s"
							+ " order by pagamento.id.entidade desc, pagamento.id.exercicioPagamento desc, pagamento.id.pagamento desc ", sqlFrom);
		// @formatter:on
		
		TypedQuery<Pagamento> query = em.createQuery(sqlPagamentos, Pagamento.class)
										 .setParameter("entidade", entidade);
		
		setFiltroDatas(query, filtroPagamento);
		
		return query.setParameter("entidade", entidade).getResultList();
	}

	/**
	 * Binds each entry of the filter's date map as a named parameter. An empty map binds nothing,
	 * and a key that does not occur in the query text makes JPA throw IllegalArgumentException.
	 */
	private void setFiltroDatas(Query query, FiltroPagamentoDTO filtroPagamento) {
		Map<String, LocalDate> filtros = filtroPagamento.getFiltroDatas();
		filtros.forEach(query::setParameter);
	}
	
	/**
	 * Runs the SQL resource with the payment's composite id and the tribute parcel id, and reads
	 * its single boolean column exist. queryForObject needs exactly one row and throws otherwise;
	 * a SQL null in exist is read as false.
	 */
	@Override
	public Boolean existePagamentoNaoEstornadoParaMesmaParcelaTributo(Pagamento pagamento,
			DebitoParcelaTributo debitoParcelaTributo) {
		
		String sql = FileUtils.readResourceAsString(SQL_PAGAMENTOS_EXISTENTES_MESMA_PARCELA_TRIBUTO);
		
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		
		parameters.addValue(ENTIDADE, pagamento.getId().getEntidade());
		parameters.addValue("exercicio", pagamento.getId().getExercicioPagamento());
		parameters.addValue("pagamento", pagamento.getId().getPagamento());		
		parameters.addValue("idDebitoParcelaTributo", debitoParcelaTributo.getId());
		
		return jdbcTemplate.queryForObject(sql, parameters, (rs, rowNum) -> rs.getBoolean("exist"));
	}
	
	/**
	 * Fills the shared resource's placeholder with an extra AND condition on
	 * TGR.TIPOGUIARECOLHIMENTO = 'T'. The quitado lookup below passes an empty string instead and
	 * so returns the same query without that restriction.
	 */
	@Override
	public List<DebitoIdDTO> findIdDebitoItbiListByPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
		
		final String tipoGuiaITBI = " AND TGR.TIPOGUIARECOLHIMENTO = 'T' ";
		String sql = String.format(FileUtils.readResourceAsString(SQL_DEBITO_QUITADO_BY_PAGAMENTO), tipoGuiaITBI);
		
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue(ENTIDADE, entidade);
		parameters.addValue("exerciciopagamento", exercicioPagamento);
		parameters.addValue("pagamento", pagamento);
		
		return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(DebitoIdDTO.class));
	}
	
	@Override
	public List<DebitoIdDTO> findIdDebitoQuitadoListByPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
		
		String sql = String.format(FileUtils.readResourceAsString(SQL_DEBITO_QUITADO_BY_PAGAMENTO), "");
		
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue(ENTIDADE, entidade);
		parameters.addValue("exerciciopagamento", exercicioPagamento);
		parameters.addValue("pagamento", pagamento);
		
		return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(DebitoIdDTO.class));
	}
	
	/**
	 * Passes the resource through String.format with an empty argument, like the quitado lookup,
	 * then reads one Long column from each row; an empty result gives an empty list.
	 */
	@Override
	public List<Long> findIdDebitoNaoConstituidoByPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
		
		String sql = String.format(FileUtils.readResourceAsString(SQL_DEBITO_NAO_CONSTITUIDO_BY_PAGAMENTO), "");
		
		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue(ENTIDADE, entidade);
		parameters.addValue("exerciciopagamento", exercicioPagamento);
		parameters.addValue("pagamento", pagamento);
		
		return jdbcTemplate.queryForList(sql, parameters, Long.class);
	}
	
	/**
	 * Pages the payments that can still be reversed. The caller's search text is inserted as the
	 * first WHERE condition and may use the aliases p, pb, b and cg. A payment also needs at least
	 * one debit row with a remaining value above zero, and must not be the origin of any
	 * PagamentoCredito. Remaining value is paid minus returned minus adjustment minus negotiated
	 * amount, with null adjustment or negotiated amounts taken as zero: 100 - 30 - 0 - 20 = 50
	 * qualifies, while 100 - 100 - 0 - 0 = 0 does not.
	 */
	@Override
	public Page<Pagamento> findPagamentosParaEstorno(final String search, final Pageable pageable) {
		
		final String baseFromClause = "FROM Pagamento p JOIN p.pagamentoBoleto pb JOIN pb.boleto b JOIN b.cadastroGeral cg WHERE " + search 
								+ " AND EXISTS (" 
								+ "    SELECT pd FROM PagamentoDebito pd " 
								+ "    WHERE pd.id.idPagamentoBoleto = pb.id " 
								+ "    AND (pd.valorPago - pd.valorDevolvido - coalesce(pd.valorAcerto,0) - coalesce(pd.valorPgtoNegociado,0)) > 0)"
								+ " AND NOT EXISTS ("
								+ "    SELECT pc FROM PagamentoCredito pc " 
								+ "    WHERE pc.pagamentoOrigem = p)";
		
		final String jpql = "SELECT DISTINCT p " + baseFromClause;
	    // The count reuses the same FROM and WHERE text, so the page total covers the same rows
	    // the select pages through.
	    final String countJpql = "SELECT COUNT(DISTINCT p) " + baseFromClause;
	    
		TypedQuery<Pagamento> query = em.createQuery(jpql, Pagamento.class);
	    TypedQuery<Long> countQuery = em.createQuery(countJpql, Long.class);
	    
		query.setFirstResult((int) pageable.getOffset());
	    query.setMaxResults(pageable.getPageSize());
	    
	    List<Pagamento> pagamentos = query.getResultList();
	    Long total = countQuery.getSingleResult();
	    
		return new PageImpl<>(pagamentos, pageable, total);
	}
	
}
