/*
 * Builds the data and count queries plus the row mapping for one classification of integration
 * records, using a SQL template read from a classpath resource. getSql and getCountSql each load
 * the template and put the same filter fragment from getBuildFiltro into its %s slot. Because of
 * this, the count always covers exactly the rows the data query would return. getMapper then turns
 * each result row into an OperacaoFintelSgoIntegracaoDTO by column label. The class holds no
 * instance state, so the methods need no particular call order.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.OperacaoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.ParseUtils;

import java.sql.ResultSet;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

public class IntegracaoDevolucaoFintelSgoService implements ClassificacaoIntegracaoFintelSgo<OperacaoFintelSgoIntegracaoDTO> {

    /**
     * Classpath location of the query template. Since the text goes through String.format with one
     * argument, it must hold exactly one %s, where the filter lands. Any literal percent sign in
     * it must be written as %%, or formatting throws.
     */
    private static final String SQLPATH = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-devolucao-fintel-sgo.sql";

    /**
     * Called once per getSql or getCountSql invocation; the template text is not kept in a field.
     */
    private String sourceSqlFile() {
        return FileUtils.readResourceAsString(SQLPATH);
    }

    @Override
    public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        final String sql = sourceSqlFile();
        final String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
        // Same template and filter as getSql, so the counted rows are the rows getSql would fetch.
        String sqlFinal = String.format(sql, sqlFiltro);
        // Wraps the full filtered query as a derived table instead of rewriting its select list,
        // so COUNT(*) yields one per row the template returns. The count_query alias is there
        // because many databases reject an unnamed derived table.
        return String.format("SELECT COUNT(*) FROM ( %s ) count_query", sqlFinal);
    }

    @Override
    public String getSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        final String sql = sourceSqlFile();
        final String sqlFiltro = getBuildFiltro(filtro.getDataInicial(), filtro.getDataFinal(), filtro.getTipoCadastro(), filtro.getCadastroGeral());
        // With both dates and both cadastro values set, %s becomes the date range condition
        // followed by the parenthesised cadastro condition. With none set, %s becomes an empty
        // string.
        return String.format(sql, sqlFiltro);
    }

    @Override
    public RowMapper<OperacaoFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {
        // Every column is read as text and converted here. A SQL NULL gives an empty Optional, so
        // that setter is skipped and the DTO field keeps its own default. Labels must match the
        // aliases in the SQL resource, or getString throws SQLException for that row.
        return (ResultSet rs, int rowNum) -> {
            OperacaoFintelSgoIntegracaoDTO operacao = new OperacaoFintelSgoIntegracaoDTO();

            // Date columns pass through DateUtils.stringToLocalDate, so the text the database
            // returns for them must be in a form that helper accepts.
            Optional.ofNullable(rs.getString("DataBaixa")).map(DateUtils::stringToLocalDate).ifPresent(operacao::setDataBaixa);
            // Identifier and year columns are parsed from their string form by
            // ParseUtils.parseLong, so the query may deliver them as numbers or as text.
            Optional.ofNullable(rs.getString("Exercicio")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicio);
            Optional.ofNullable(rs.getString("ExercicioReferencia")).map(ParseUtils::parseLong).ifPresent(operacao::setExercicioReferencia);
            Optional.ofNullable(rs.getString("TipoPagto")).map(ParseUtils::parseLong).ifPresent(operacao::setTipoPagto);
            // Columns with no map step are stored as the raw string, untrimmed and unconverted.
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
            // Money columns are parsed from text straight into BigDecimal, so no double value sits
            // between the database and the DTO.
            Optional.ofNullable(rs.getString("ValorPago")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPago);
            Optional.ofNullable(rs.getString("ValorPrincipal")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorPrincipal);
            Optional.ofNullable(rs.getString("ValorMulta")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorMulta);
            Optional.ofNullable(rs.getString("ValorJuros")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorJuros);
            Optional.ofNullable(rs.getString("ValorCorrecao")).map(ParseUtils::parseBigDecimal).ifPresent(operacao::setValorCorrecao);

            return operacao;
        };
    }

    /**
     * Returns extra conditions that each start with " and ", so the template must place %s after
     * an existing WHERE condition. Each pair is applied only when both of its values are non-null.
     * A start date without an end date adds no date condition at all. With nothing set, the result
     * is "" and only the template's own conditions apply.
     */
    private String getBuildFiltro(LocalDate dataInicial, LocalDate dataFinal, Long tipoCadastro, Long cadastroGeral) {
        String filtro = "";
        if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
            // The placeholders sit inside quotes, so the formatted dates become string literals
            // compared with tdc.data. The values are written into the SQL text rather than bound
            // as parameters.
            filtro = " and tdc.data between ':dataInicial' and ':dataFinal' ";
            filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
            filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
        }
        if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
            // Uses += so that any date condition already built stays in front. Example:
            // tipoCadastro 3 and cadastroGeral 1050 produce " and (tcg.tipocadastro = 3 and
            // tcg.cadastrogeral = 1050)".
            filtro += " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
            filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
            filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
        }
        return filtro;
    }
}
