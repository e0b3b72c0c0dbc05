/*
 * Produces the query, the count query and the row mapper for the taxpayer-credit side of the
 * Fintel SGO integration. The SQL text at SQLPATH holds a %s that getSql and getCountSql fill with
 * conditions from getBuildFiltro, built from the filter's date range on tccon.data and its
 * registration pair. getCountSql wraps that same filled query in SELECT COUNT(*), so the total
 * agrees with the rows getSql returns. getMapper returns each row as an
 * OperacaoFintelSgoIntegracaoDTO, using the same column set the cancellation query maps.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.OperacaoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.ParseUtils;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

/**
 * Classe que gera uma consulta de toda a parte de crédito do contribuinte
 * para a integração com o sistema sgo
 */
public class IntegracaoCreditoContribuinteFintelSgoService implements ClassificacaoIntegracaoFintelSgo<OperacaoFintelSgoIntegracaoDTO> {

    /**
     * Path do arquivo sql para a classificação de crédito do contribuinte
     */
    private static final String SQLPATH = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-creditocontribuinte-fintel-sgo.sql";

    /**
     * @return conteúdo do arquivo de sql
     */
    private String sourceSqlFile() {
        // No caching happens here: every query build fetches the template again through FileUtils.
        return FileUtils.readResourceAsString(SQLPATH);
    }

    /**
     * Keep the filter steps identical to getSql, since the count only agrees with the fetched rows
     * when the nested query is the same one getSql returns.
     */
    @Override
    public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        String sql = sourceSqlFile();
        // A null filter object fails here with NullPointerException, while null fields inside it
        // are allowed and simply drop their condition.
        String sqlFiltro = getBuildFiltro(filtro.getDataInicial(),
                                          filtro.getDataFinal(),
                                          filtro.getTipoCadastro(),
                                          filtro.getCadastroGeral());

        // The template must carry exactly one %s. Without it the filter is ignored, with more it
        // throws MissingFormatArgumentException, and a literal percent sign must appear as %% in
        // the file.
        final String sqlFinal = String.format(sql, sqlFiltro);
        return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
    }

    @Override
    public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        String sql = sourceSqlFile();
        String sqlFiltro = getBuildFiltro(filtro.getDataInicial(),
                                          filtro.getDataFinal(),
                                          filtro.getTipoCadastro(),
                                          filtro.getCadastroGeral());
        // An empty fragment leaves the template unchanged, so a filter with no usable values
        // returns every credit row the SQL selects.
        return String.format(sql, sqlFiltro);
    }

    @Override
    public RowMapper<OperacaoFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {

            // The lambda holds no state of its own; each invocation maps the row at the current
            // ResultSet position into a new DTO.
            return (rs, rowNum) -> {
        var operacao = new OperacaoFintelSgoIntegracaoDTO();
        // A NULL column yields an empty Optional, so the setter is skipped and that DTO field
        // stays at its default instead of failing. Text columns for dates and numbers are
        // converted by DateUtils.stringToLocalDate, ParseUtils.parseLong or
        // ParseUtils.parseBigDecimal, and the rest are stored as returned. The labels must match
        // the SQL aliases or getString throws SQLException.
        Optional.ofNullable(rs.getString("DataBaixa")).map(DateUtils::stringToLocalDate).ifPresent(operacao::setDataBaixa);
        Optional.ofNullable(rs.getString("Exercicio")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicio);
        Optional.ofNullable(rs.getString("ExercicioReferencia")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicioReferencia);
        Optional.ofNullable(rs.getString("TipoPagto")).map(ParseUtils::parseLong).ifPresent(operacao::setTipoPagto);
        Optional.ofNullable(rs.getString("TipoOperacao")).ifPresent(operacao::setTipoOperacao);
        Optional.ofNullable(rs.getString("TipoCadastro")).map(ParseUtils::parseLong).ifPresent(operacao::setTipoCadastro);
        Optional.ofNullable(rs.getString("CadastroGeral")).map(ParseUtils::parseLong).ifPresent(operacao::setCadastroGeral);
        Optional.ofNullable(rs.getString("GuiaRecolhimento")).map(ParseUtils::parseLong).ifPresent(operacao::setGuiaRecolhimento);
        Optional.ofNullable(rs.getString("SubDivida")).map(ParseUtils::parseLong).ifPresent(operacao::setSubDivida);
        Optional.ofNullable(rs.getString("ParcelaOriginal")).map(ParseUtils::parseLong).ifPresent(operacao::setParcelaOriginal);
        Optional.ofNullable(rs.getString("Parcela")).map(ParseUtils::parseLong).ifPresent(operacao::setParcela);
        Optional.ofNullable(rs.getString("ExercicioLote")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicioLote);
        Optional.ofNullable(rs.getString("Lote")).map(ParseUtils::parseLong).ifPresent(operacao::setLote);
        Optional.ofNullable(rs.getString("SequenciaLote")).map(ParseUtils::parseLong).ifPresent(operacao::setSequenciaLote);
        Optional.ofNullable(rs.getString("DataPagamento")).map(DateUtils::stringToLocalDate).ifPresent(operacao::setDataPagamento);
        Optional.ofNullable(rs.getString("DataMovimento")).map(DateUtils::stringToLocalDate).ifPresent(operacao::setDataMovimento);
        Optional.ofNullable(rs.getString("SituacaoBaixa")).map(ParseUtils::parseLong).ifPresent(operacao::setSituacaoBaixa);
        Optional.ofNullable(rs.getString("ContaBancaria")).map(ParseUtils::parseLong).ifPresent(operacao::setContaBancaria);
        Optional.ofNullable(rs.getString("ContaBancariaDescr")).ifPresent(operacao::setContaBancariaDescr);
        Optional.ofNullable(rs.getString("Banco")).map(ParseUtils::parseLong).ifPresent(operacao::setBanco);
        Optional.ofNullable(rs.getString("Agencia")).ifPresent(operacao::setAgencia);
        Optional.ofNullable(rs.getString("Ocorrencia")).ifPresent(operacao::setOcorrencia);
        Optional.ofNullable(rs.getString("TipoBloqueto")).ifPresent(operacao::setTipoBloqueto);
        Optional.ofNullable(rs.getString("NossoNumero")).ifPresent(operacao::setNossoNumero);
        Optional.ofNullable(rs.getString("CodigoBarras")).ifPresent(operacao::setCodigoBarras);
        Optional.ofNullable(rs.getString("TipoDebito")).ifPresent(operacao::setTipoDebito);
        Optional.ofNullable(rs.getString("AutoInfracaoFiscal")).map(ParseUtils::parseLong).ifPresent(operacao::setAutoInfracaoFiscal);
        Optional.ofNullable(rs.getString("ExercicioAutoInfracao")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicioAutoInfracao);
        Optional.ofNullable(rs.getString("TipoDocumento")).ifPresent(operacao::setTipoDocumento);
        Optional.ofNullable(rs.getString("MesReferencia")).ifPresent(operacao::setMesReferencia);
        Optional.ofNullable(rs.getString("SistemaGeracao")).ifPresent(operacao::setSistemaGeracao);
        Optional.ofNullable(rs.getString("ChavePagamentoAise")).ifPresent(operacao::setChavePagamentoAise);
        Optional.ofNullable(rs.getString("CodigoDas")).ifPresent(operacao::setCodigoDas);
        Optional.ofNullable(rs.getString("CodigoGuiaIsse")).ifPresent(operacao::setCodigoGuiaIsse);
        Optional.ofNullable(rs.getString("ValorPago")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPago);
        Optional.ofNullable(rs.getString("ValorPrincipal")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPrincipal);
        Optional.ofNullable(rs.getString("ValorMulta")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorMulta);
        Optional.ofNullable(rs.getString("ValorJuros")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorJuros);
        Optional.ofNullable(rs.getString("ValorCorrecao")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorCorrecao);
        return operacao;
    };
    }

    /**
     * Builds zero, one or two AND conditions. The credit-date check on tccon.data is added only
     * when both dates are non-null, and through BETWEEN it includes both ends. The registration
     * check needs both tipoCadastro and cadastroGeral. For example, no dates with tipoCadastro 2
     * and cadastroGeral 7 returns just " and (tcg.tipocadastro = 2 and tcg.cadastrogeral = 7)",
     * since filtro starts as an empty string.
     */
    private String getBuildFiltro(LocalDate dataInicial, LocalDate dataFinal, Long tipoCadastro, Long cadastroGeral) {
        String filtro = "";
        if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
            filtro = " and tccon.data between ':dataInicial' and ':dataFinal' ";
            // Each marker appears once and the names do not overlap, so the two replacements
            // cannot disturb each other. The dates sit inside the quotes as text from
            // DateUtils.localDateToString.
            filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
            filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
        }

        if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
            // Concatenating onto filtro keeps the date condition when both filters apply.
            filtro = filtro + " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
            filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
            filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
        }

        return filtro;
    }

}
