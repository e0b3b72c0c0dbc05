package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.repository.DebitoEmAbertoDTORowMapper;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoExtratoDebitoEnum;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;
import br.com.ralronex.tributos.dto.DebitoPagamentoNegociadoDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoPagamentoNegociado;
import br.com.ralronex.tributos.dto.FiltroDebitoPorContribuinteDTO;
import br.com.ralronex.tributos.dto.FiltroExtratoDebitoDTO;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.AllArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

import static java.lang.Boolean.FALSE;

@Repository
@AllArgsConstructor
public class DebitoEmAbertoRepository {

    /**
     * These are classpath resource paths read by FileUtils.readResourceAsString. Each _ORACLE
     * entry replaces its generic twin when the database type is ORACLE.
     */
    private static final String SQL_DEBITOS = "br/com/ralronex/tributos/repository/find-debito-aberto.sql";
    private static final String SQL_DEBITOS_COM_CDA_ORIGEM = "br/com/ralronex/tributos/repository/find-debito-aberto-cda-debito-origem.sql";
    private static final String SQL_EXTRATO_DEBITOS = "br/com/ralronex/tributos/repository/extrato-debito-contribuinte.sql";
    private static final String SQL_EXTRATO_DEBITOS_ORACLE = "br/com/ralronex/tributos/repository/extrato-debito-contribuinte-oracle.sql";
    private static final String SQL_EXTRATO_TOTAIS = "br/com/ralronex/tributos/repository/extrato-debito-totais.sql";
    private static final String SQL_EXTRATO_TOTAIS_ORACLE = "br/com/ralronex/tributos/repository/extrato-debito-totais-oracle.sql";
    private static final String FIND_DEBITO_SUPERBOLETO = "br/com/ralronex/tributos/repository/find-debitos-por-contribuinte.sql";
    private static final String FIND_DEBITO_PAGAMENTO_NEGOCIADO = "br/com/ralronex/tributos/repository/find-debitos-de-pagamento-negociado.sql";

    /**
     * Its wrapped JdbcTemplate is also the route to the DataSource whose type picks the extrato
     * templates.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * Supplies the fallback :DATAATUAL in getParameterSource when the filter has no reference
     * date.
     */
    private final ContextService contextService;
    /**
     * Read on every loadDebitoEmAberto call to choose between the two open-debit templates.
     */
    private final ParametroGeralService parametroGeralService;


    /**
     * The :Filtro marker is replaced with the DTO's SQL before NamedParameterJdbcTemplate parses
     * named parameters, so the marker itself is never taken for a parameter.
     */
    public List<DebitoEmAbertoDTO> findDebitosPorContribuinte(Long entidade, Long exercicio, FormaPagamento padrao, Long idPessoa, FiltroDebitoPorContribuinteDTO filtro) {

        String sql = FileUtils.readResourceAsString(FIND_DEBITO_SUPERBOLETO);

        sql = sql.replace(":Filtro", filtro.buildFilter());

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        // The due-date bounds are bound only when set. An unbound :datavencimentoinicial or
        // :datavencimentofinal left in the SQL makes the query fail, so the filter text may use
        // them only in that case.
        if(Objects.nonNull(filtro.getDataVencimentoInicial())){
            parameters.addValue("datavencimentoinicial", filtro.getDataVencimentoInicial());
        }

        if(Objects.nonNull(filtro.getDataVencimentoFinal())){
            parameters.addValue("datavencimentofinal", filtro.getDataVencimentoFinal());
        }

        // Today's date comes from the system clock here, not from ContextService as in the extrato
        // queries.
        parameters.addValue("DATAATUAL", LocalDate.now());
        parameters.addValue("Exercicio", exercicio);
        parameters.addValue("idPessoa", idPessoa);
        parameters.addValue("Entidade", entidade);
        parameters.addValue("formapagamento", padrao.getId());

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(DebitoEmAbertoDTO.class));
    }

    /**
     * Defaults exibirDebitosZerados to false, so only receipt lines with VALOR above zero are
     * returned.
     */
    public List<DebitoEmAbertoDTO> loadDebitoEmAberto(String filtro, Boolean geraBoletoSomenteConstituidos) {
        return loadDebitoEmAberto(filtro, geraBoletoSomenteConstituidos, FALSE);
    }

    /**
     * Builds the text that replaces [FILTER]: the caller's predicate, then an optional CONSTITUIDO
     * = 'S' test, then the VALOR bound. Nothing is bound as a parameter, so filtro must be
     * complete literal SQL.
     */
    public List<DebitoEmAbertoDTO> loadDebitoEmAberto(String filtro, Boolean geraBoletoSomenteConstituidos, boolean exibirDebitosZerados) {
        // Boolean.TRUE.equals treats a null parameter value as false, which selects SQL_DEBITOS.
        final Boolean utilizaConsultaComCda = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_CONSULTA_DEBITOS_CDA_DEBITO_ORIGEM);
        final String sql =  Boolean.TRUE.equals(utilizaConsultaComCda) ? FileUtils.readResourceAsString(SQL_DEBITOS_COM_CDA_ORIGEM) : FileUtils.readResourceAsString(SQL_DEBITOS);
        // Wrapping filtro in parentheses keeps an OR inside it within the AND chain. For example,
        // "a = 1 or b = 2" becomes " and ( a = 1 or b = 2 ) ".
        StringBuilder filtrosSql = new StringBuilder()
                .append(" and ( ")
                .append(filtro).append(" ) ");

        // This value is unboxed, so a null geraBoletoSomenteConstituidos throws
        // NullPointerException.
        if (geraBoletoSomenteConstituidos) {
            filtrosSql.append(" and TRIBDEBITO.CONSTITUIDO = 'S'");
        }

        appendExibirDebitosZerados(exibirDebitosZerados, filtrosSql);

        // String.replace is literal and replaces every [FILTER]. A template without the marker
        // would run without any of these filters.
        var finalSql = sql.replace("[FILTER]", filtrosSql.toString());

        return jdbcTemplate.query(finalSql, new DebitoEmAbertoDTORowMapper());
    }

    /**
     * With true the bound is >= 0, so zero-value lines are kept; with false it is > 0, so they are
     * dropped. Negative values are excluded either way.
     */
    private void appendExibirDebitosZerados(Boolean exibirDebitosZerados, StringBuilder filtrosSql) {
        if (exibirDebitosZerados) {
            filtrosSql.append(" and TRIBDEBITOPARCELARECEITA.VALOR >= 0 ");
        } else {
            filtrosSql.append(" and TRIBDEBITOPARCELARECEITA.VALOR > 0 ");
        }
    }


    /**
     * filtro is appended right after the template text, so it must continue the template's last
     * clause. FILTROTODOSCADASTROS is fixed to 0. The parameter source is empty, so the final SQL
     * must contain no named parameters.
     */
    public List<ExtratoDebitoDTO> loadExtratoDebitosByFilter(String filtro) {

        var sqlFile = DatabaseType.ORACLE.equals(SqlUtils.getDatabaseType(jdbcTemplate.getJdbcTemplate().getDataSource())) ? SQL_EXTRATO_DEBITOS_ORACLE : SQL_EXTRATO_DEBITOS;
        var sql = FileUtils.readResourceAsString(sqlFile) + filtro;
        return jdbcTemplate.query(sql.replace("$[FILTROTODOSCADASTROS]", "0 as FILTROTODOSCADASTROS"), new MapSqlParameterSource(), new RalronexBeanPropertyRowMapper<>(ExtratoDebitoDTO.class));

    }

    /**
     * The template goes through String.format with tipoCadastro and cadastroGeral as positional
     * arguments, so any literal percent sign in it must be written %%. filtro is appended
     * afterwards, so its own % characters are not interpreted.
     */
    public List<ExtratoDebitoDTO> loadExtratoTotaisByFilter(String filtro, Long tipoCadastro, Long cadastroGeral) {

        var sqlFile = DatabaseType.ORACLE.equals(SqlUtils.getDatabaseType(jdbcTemplate.getJdbcTemplate().getDataSource())) ? SQL_EXTRATO_TOTAIS_ORACLE : SQL_EXTRATO_TOTAIS;
        var sqlBase = String.format(FileUtils.readResourceAsString(sqlFile), tipoCadastro, cadastroGeral);

        var sql = sqlBase + filtro;

        return jdbcTemplate.query(sql, new MapSqlParameterSource(), new RalronexBeanPropertyRowMapper<>(ExtratoDebitoDTO.class));

    }

    /**
     * Assembles the template with FILTROTODOSCADASTROS set to 1 or 0 from getTodosCadastros, then
     * the DTO filter in parentheses, then the optional extra predicates. ORDER BY TD.IDDEBITO,
     * TDP.PARCELA comes last, so wheres may hold only predicates starting with "and". A null or
     * blank wheres adds nothing.
     */
    private String getSqlExtrato(FiltroExtratoDebitoDTO filtro, String wheres){
        var sqlFile = DatabaseType.ORACLE.equals(SqlUtils.getDatabaseType(jdbcTemplate.getJdbcTemplate().getDataSource())) ? SQL_EXTRATO_DEBITOS_ORACLE : SQL_EXTRATO_DEBITOS;
        return FileUtils.readResourceAsString(sqlFile)
                .replace("$[FILTROTODOSCADASTROS]", filtro.getTodosCadastros() ? "1 as FILTROTODOSCADASTROS" : "0 as FILTROTODOSCADASTROS")
                +" ( "+filtro.buildFilter()
                + " )\n" + (StringUtils.isNotBlank(wheres) ? wheres:"")
                + " ORDER BY TD.IDDEBITO, TDP.PARCELA ";
    }

    /**
     * The flag is set on the caller's own filter object, so the change stays visible to the
     * caller. The CustomDataReferencia methods set it on a clone instead.
     */
    public List<ExtratoDebitoDTO> loadExtratoDebitosByFiltro(FiltroExtratoDebitoDTO filtro, Boolean visualizaDebitosNaoConstituidos) {
        filtro.setVisualizaDebitosNaoConstituidos(visualizaDebitosNaoConstituidos);
        String sql = getSqlExtrato(filtro, null);
        return jdbcTemplate.query(sql, getParameterSource(filtro), new RalronexBeanPropertyRowMapper<>(ExtratoDebitoDTO.class));
    }

    /**
     * The due dates are always bound, as SQL NULL when unset, so the template and the buildWhere
     * text may reference them unconditionally.
     */
    public List<DebitoPagamentoNegociadoDTO> loadDebitosPagamentoNegociado(FiltroConsultaDebitoPagamentoNegociado filtro, Long entidadePrincipal) {

        String sql = FileUtils.readResourceAsString(FIND_DEBITO_PAGAMENTO_NEGOCIADO);

        sql = sql.replace(":Filtros", filtro.buildWhere());

        var parameter = new MapSqlParameterSource();
        parameter.addValue("ENTIDADEPRINCIPAL", entidadePrincipal);
        parameter.addValue("DATAVENCIMENTOINICIAL", filtro.getDataVencimentoInicial());
        parameter.addValue("DATAVENCIMENTOFINAL", filtro.getDataVencimentoFinal());

        return jdbcTemplate.query(sql, parameter, new RalronexBeanPropertyRowMapper<>(DebitoPagamentoNegociadoDTO.class));

    }

    /**
     * DATAATUAL is always bound. The other six names are bound only when their filter value is
     * non-null, so SQL that uses them must appear only in that case.
     */
    private MapSqlParameterSource getParameterSource(FiltroExtratoDebitoDTO filtro) {

        MapSqlParameterSource params = new MapSqlParameterSource();

        // orElseGet calls ContextService only when the filter has no reference date. This is the
        // value every :DATAATUAL in the extra EXISTS clauses compares against.
        params.addValue("DATAATUAL", Date.valueOf(Optional.ofNullable(filtro.getDataReferencia()).orElseGet(contextService::getDataAtual)));
        if(Objects.nonNull(filtro.getDataLancamentoInicial())){
            params.addValue("DATALANCAMENTOINICIAL", filtro.getDataLancamentoInicial());
        }
        if(Objects.nonNull(filtro.getDataLancamentoFinal())){
            params.addValue("DATALANCAMENTOFINAL", filtro.getDataLancamentoFinal());
        }
        if(Objects.nonNull(filtro.getDataVencimentoInicial())){
            params.addValue("DATAVENCIMENTOINICIAL", filtro.getDataVencimentoInicial());
        }
        if(Objects.nonNull(filtro.getDataVencimentoFinal())){
            params.addValue("DATAVENCIMENTOFINAL", filtro.getDataVencimentoFinal());
        }
        if(Objects.nonNull(filtro.getIdDebito())){
            params.addValue("IDDEBITO", filtro.getIdDebito());
        }
        if(Objects.nonNull(filtro.getIdParcelamento())){
            params.addValue("IDPARCELAMENTO", filtro.getIdParcelamento());
        }
        return params;
    }

    /**
     * Works on a filter clone limited to PARCELADO and REPARCELADO parcels. It keeps debits that
     * are the origin of a parcelamento with situacao 1, where that parcelamento's new debit has a
     * parcel of tipo 'A' launched after :DATAATUAL.
     */
    public List<ExtratoDebitoDTO> loadExtratoParcelamentoByCustomDataReferencia(FiltroExtratoDebitoDTO filtro, Boolean visualizaDebitosNaoConstituidos, SituacaoParcela situacaoParcelaAberto){

        var filtroNovo = filtro.clone();
        filtroNovo.setVisualizaDebitosNaoConstituidos(visualizaDebitosNaoConstituidos);
        filtroNovo.setFiltroCard(TipoExtratoDebitoEnum.TODOS);
        filtroNovo.setTipoSituacaoParcelas(List.of(TipoSituacaoParcela.PARCELADO, TipoSituacaoParcela.REPARCELADO));
        // Both EXISTS clauses join to the outer alias td, so they rely on the extrato templates
        // using that alias for the debit.
        var wheres = "  and exists (select 1 from tribparcelamento p\n" +
                    "              join tribparcelamentodebitoorigem pdo on p.idparcelamento = pdo.idparcelamento \n" +
                    "              where p.situacao = 1\n" +
                    "              and pdo.iddebito = td.iddebito)\n" +
                    "  and exists (select 1 from tribparcelamento p\n" +
                "              join tribparcelamentodebitoorigem pdo on p.idparcelamento = pdo.idparcelamento \n" +
                    "              join tribdebito tdnovo on pdo.iddebitonovo = tdnovo.iddebito\n" +
                    "              join tribdebitoparcela tdpnovo\n" +
                "               on tdnovo.entidade = tdpnovo.entidade\n" +
                "              and tdnovo.exercicio = tdpnovo.exercicio\n" +
                "              and tdnovo.tipocadastro = tdpnovo.tipocadastro\n" +
                "              and tdnovo.cadastrogeral = tdpnovo.cadastrogeral\n" +
                "              and tdnovo.guiarecolhimento = tdpnovo.guiarecolhimento\n" +
                "              and tdnovo.subdivida = tdpnovo.subdivida\n" +
                "              join tribsituacaoparcela spnovo on tdpnovo.situacaodebito = spnovo.situacaoparcela\n" +
                "              join tribtiposituacaoparcela tspnovo on spnovo.tiposituacaoparcela = tspnovo.tiposituacaoparcela\n" +
                    "              where p.situacao = 1\n" +
                "              and tspnovo.tipo = 'A'\n" +
                "              and tdnovo.datalancamento > :DATAATUAL\n" +
                "              and pdo.iddebito = td.iddebito)\n"
                ;

        var sql = getSqlExtrato(filtroNovo, wheres);

        return retornarExtratoProcessado(sql, filtroNovo, situacaoParcelaAberto);
    }

    /**
     * Copies the reference date into the clone's dataPagamento and adds no extra predicates before
     * the shared processing.
     */
    public List<ExtratoDebitoDTO> loadExtratoPagamentoByCustomDataReferencia(FiltroExtratoDebitoDTO filtro, Boolean visualizaDebitosNaoConstituidos, SituacaoParcela situacaoParcelaAberto){

        var filtroNovo = filtro.clone();
        filtroNovo.setVisualizaDebitosNaoConstituidos(visualizaDebitosNaoConstituidos);
        filtroNovo.setFiltroCard(TipoExtratoDebitoEnum.TODOS);
        filtroNovo.setDataPagamento(filtro.getDataReferencia());

        var sql = getSqlExtrato(filtroNovo, null);

        return retornarExtratoProcessado(sql, filtroNovo, situacaoParcelaAberto);
    }

    /**
     * Keeps INSCRITO_DIVIDA_ATIVA parcels whose datadividaativa is on or after :DATAATUAL and
     * whose livro entry points to a new debit parcel launched after :DATAATUAL. The receipt line
     * must also have no estorno entry. These clauses use the outer aliases tdp and tdpr.
     */
    public List<ExtratoDebitoDTO> loadExtratoDAByCustomDataReferencia(FiltroExtratoDebitoDTO filtro, Boolean visualizaDebitosNaoConstituidos, SituacaoParcela situacaoParcelaAberto){

        var filtroNovo = filtro.clone();
        filtroNovo.setVisualizaDebitosNaoConstituidos(visualizaDebitosNaoConstituidos);
        filtroNovo.setFiltroCard(TipoExtratoDebitoEnum.TODOS);
        filtroNovo.setTipoSituacaoParcelas(List.of(TipoSituacaoParcela.INSCRITO_DIVIDA_ATIVA));
        var wheres = " and tdp.datadividaativa >= :DATAATUAL\n" +
            " and exists (select 1 from triblivroparcelareceita tlpr\n" +
                "             join tribdebitoparcelareceita ldpr on tlpr.iddebitoparcelareceita = ldpr.iddebitoparcelareceita\n" +
                "             join tribdebitoparcela tdpnovo\n" +
            "               on ldpr.entidade = tdpnovo.entidade\n" +
            "              and ldpr.exercicio = tdpnovo.exercicio\n" +
            "              and ldpr.tipocadastro = tdpnovo.tipocadastro\n" +
            "              and ldpr.cadastrogeral = tdpnovo.cadastrogeral\n" +
            "              and ldpr.guiarecolhimento = tdpnovo.guiarecolhimento\n" +
            "              and tlpr.novasubdivida = tdpnovo.subdivida\n" +
            "              join tribsituacaoparcela spnovo on tdpnovo.situacaodebito = spnovo.situacaoparcela\n" +
            "              join tribtiposituacaoparcela tspnovo on spnovo.tiposituacaoparcela = tspnovo.tiposituacaoparcela\n" +
            "              join tribdebito tdnovo\n" +
            "               on tdnovo.entidade = tdpnovo.entidade\n" +
            "              and tdnovo.exercicio = tdpnovo.exercicio\n" +
            "              and tdnovo.tipocadastro = tdpnovo.tipocadastro\n" +
            "              and tdnovo.cadastrogeral = tdpnovo.cadastrogeral\n" +
            "              and tdnovo.guiarecolhimento = tdpnovo.guiarecolhimento\n" +
            "              and tdnovo.subdivida = tdpnovo.subdivida\n" +
            "             where tlpr.iddebitoparcelareceita = tdpr.iddebitoparcelareceita\n" +
                "               and tdnovo.datalancamento > :DATAATUAL)\n" +
            "  and not exists (select 1\n" +
            "                  from triblivroestornoparcelareceita tlpre\n" +
            "                  where tlpre.iddebitoparcelareceita = tdpr.iddebitoparcelareceita)\n";

        var sql = getSqlExtrato(filtroNovo, wheres);

        return retornarExtratoProcessado(sql, filtroNovo, situacaoParcelaAberto);
    }

    /**
     * Keeps CANCELADO parcels whose receipt line has an unreversed cancellation item dated after
     * :DATAATUAL. A null estornado counts as 'N' through coalesce.
     */
    public List<ExtratoDebitoDTO> loadExtratoCancelamentoByCustomDataReferencia(FiltroExtratoDebitoDTO filtro, Boolean visualizaDebitosNaoConstituidos, SituacaoParcela situacaoParcelaAberto){

        var filtroNovo = filtro.clone();
        filtroNovo.setVisualizaDebitosNaoConstituidos(visualizaDebitosNaoConstituidos);
        filtroNovo.setFiltroCard(TipoExtratoDebitoEnum.TODOS);
        filtroNovo.setTipoSituacaoParcelas(List.of(TipoSituacaoParcela.CANCELADO));
        var wheres = "  and exists (select 1 from tribcancelamentodebitoitem cdi\n" +
            "             join tribcancelamentodebito cd\n" +
            "              on cdi.entidade = cd.entidade\n" +
            "             and cdi.exercicio = cd.exercicio\n" +
            "             and cdi.idcancelamento = cd.idcancelamento\n" +
            "             where cdi.iddebitoparcelareceita = tdpr.iddebitoparcelareceita\n" +
            "               and coalesce(cdi.estornado,'N') = 'N'\n" +
            "               and cd.datacancelamento > :DATAATUAL)\n";

        var sql = getSqlExtrato(filtroNovo, wheres);

        return retornarExtratoProcessado(sql, filtroNovo, situacaoParcelaAberto);
    }

    /**
     * The sql must come from getSqlExtrato with the same filter, because
     * getParameterSource(filtro) supplies exactly the names that the filter's text may use. Each
     * row is updated in place through mudarSituacao, and the same list is returned, which is empty
     * when nothing matches.
     */
    public List<ExtratoDebitoDTO> retornarExtratoProcessado(String sql, FiltroExtratoDebitoDTO filtro, SituacaoParcela situacaoParcela){
        List<ExtratoDebitoDTO> retorno = jdbcTemplate.query(sql, getParameterSource(filtro), new RalronexBeanPropertyRowMapper<>(ExtratoDebitoDTO.class));

        retorno.forEach(e -> e.mudarSituacao(situacaoParcela));

        return retorno;
    }


}
