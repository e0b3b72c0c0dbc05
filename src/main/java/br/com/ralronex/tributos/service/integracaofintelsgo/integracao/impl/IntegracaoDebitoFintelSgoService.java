/*
 * Supplies the debt side of the Fintel SGO integration: a filtered query, a matching count query
 * and a mapper to DebitoFintelSgoIntegracaoDTO. Both SQL builders take the template at SQLPATH and
 * fill its %s with the fragment from getBuildFiltro, and getCountSql nests the result inside
 * SELECT COUNT(*). getMapper hands each row to mapperDebito, which reads a smaller, debt-specific
 * column set than the two operation queries.
 */
package br.com.ralronex.tributos.service.integracaofintelsgo.integracao.impl;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.integracaofintelsgo.DebitoFintelSgoIntegracaoDTO;
import br.com.ralronex.tributos.dto.integracaofintelsgo.FiltroIntegracaoFintelSgoDTO;
import br.com.ralronex.tributos.service.integracaofintelsgo.integracao.ClassificacaoIntegracaoFintelSgo;
import br.com.ralronex.tributos.util.DateUtils;
import br.com.ralronex.tributos.util.ParseUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Objects;
import java.util.Optional;

import org.springframework.batch.support.DatabaseType;
import org.springframework.jdbc.core.RowMapper;

public class IntegracaoDebitoFintelSgoService implements ClassificacaoIntegracaoFintelSgo<DebitoFintelSgoIntegracaoDTO> {

    /**
     * Path do arquivo sql para a classificação de debito
     */
    private static final String SQLPATH = "br/com/ralronex/tributos/repository/integracaofintelsgo/find-debito-fintel-sgo.sql";

    /**
     * @return conteúdo do arquivo de sql
     */
    private String sourceSqlFile() {
        // Read again on each query build; nothing is cached.
        return FileUtils.readResourceAsString(SQLPATH);
    }


    @Override
    public String getCountSql(FiltroIntegracaoFintelSgoDTO filtro, DatabaseType databaseType) {
        String sql = sourceSqlFile();
        String sqlFiltro = getBuildFiltro(filtro.getDataInicial(),
                                          filtro.getDataFinal(),
                                          filtro.getTipoCadastro(),
                                          filtro.getCadastroGeral());
        // String.format needs a single %s in the template and any literal percent sign written as
        // %%. The count then reflects exactly the rows getSql returns for the same filter.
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
        return String.format(sql, sqlFiltro);
    }

    @Override
    public RowMapper<DebitoFintelSgoIntegracaoDTO> getMapper(DatabaseType databaseType) {
        // Delegates to mapperDebito, which builds one new DTO per row and shares nothing between
        // rows.
        return (rs, rowNum) -> mapperDebito(rs);
    }

    /**
     * Null columns are skipped through Optional, leaving the field at its default. Dates go
     * through DateUtils, codes and counts through parseLong, and Valor and Aliquota through
     * parseBigDecimal. Columns such as Ativa, Juizo, Parcelado and Reparcelado stay as text, and
     * here MesReferencia becomes a number, unlike in the operation mappers.
     */
    private DebitoFintelSgoIntegracaoDTO mapperDebito(ResultSet rs) throws SQLException {
        DebitoFintelSgoIntegracaoDTO debito = new DebitoFintelSgoIntegracaoDTO();
        Optional.ofNullable(rs.getString("TipoCadastro")).map(ParseUtils::parseLong).ifPresent(debito::setTipoCadastro);
        Optional.ofNullable(rs.getString("CadastroGeral")).map(ParseUtils::parseLong).ifPresent(debito::setCadastroGeral);
        Optional.ofNullable(rs.getString("Exercicio")).map(ParseUtils::parseLong).ifPresent(debito::setExercicio);
        Optional.ofNullable(rs.getString("GuiaRecolhimento")).map(ParseUtils::parseLong).ifPresent(debito::setGuiaRecolhimento);
        Optional.ofNullable(rs.getString("Subdivida")).map(ParseUtils::parseLong).ifPresent(debito::setSubDivida);
        Optional.ofNullable(rs.getString("Parcela")).map(ParseUtils::parseLong).ifPresent(debito::setParcela);
        Optional.ofNullable(rs.getString("DataLancamento")).map(DateUtils::stringToLocalDate).ifPresent(debito::setDataLancamento);
        Optional.ofNullable(rs.getString("DataVencimento")).map(DateUtils::stringToLocalDate).ifPresent(debito::setDataVencimento);
        Optional.ofNullable(rs.getString("Valor")).map(ParseUtils::parseBigDecimal).ifPresent(debito::setValor);
        Optional.ofNullable(rs.getString("Ativa")).ifPresent(debito::setAtiva);
        Optional.ofNullable(rs.getString("Juizo")).ifPresent(debito::setJuizo);
        Optional.ofNullable(rs.getString("situacaoDebito")).ifPresent(debito::setSituacaoDebito);
        Optional.ofNullable(rs.getString("Aliquota")).map(ParseUtils::parseBigDecimal).ifPresent(debito::setAliquota);
        Optional.ofNullable(rs.getString("SistemaGeracao")).ifPresent(debito::setSistemaGeracao);
        Optional.ofNullable(rs.getString("Parcelado")).ifPresent(debito::setParcelado);
        Optional.ofNullable(rs.getString("Reparcelado")).ifPresent(debito::setReparcelado);
        Optional.ofNullable(rs.getString("MesReferencia")).map(ParseUtils::parseLong).ifPresent(debito::setMesReferencia);
        return debito;
    }

    /**
     * The situation-date range on tdp.datasituacao is added only when both dates are set, and
     * BETWEEN includes both ends. The registration pair also needs both values, e.g. tipoCadastro
     * 1 and cadastroGeral 25 add " and (tcg.tipocadastro = 1 and tcg.cadastrogeral = 25)". With
     * neither, the empty string leaves the template unfiltered.
     */
    private String getBuildFiltro(LocalDate dataInicial, LocalDate dataFinal, Long tipoCadastro, Long cadastroGeral) {
        String filtro = "";
        if (Objects.nonNull(dataInicial) && Objects.nonNull(dataFinal)) {
            filtro = " and tdp.datasituacao between ':dataInicial' AND ':dataFinal'";
            filtro = filtro.replace(":dataInicial", DateUtils.localDateToString(dataInicial));
            filtro = filtro.replace(":dataFinal", DateUtils.localDateToString(dataFinal));
        }

        if (Objects.nonNull(tipoCadastro) && Objects.nonNull(cadastroGeral)) {
            filtro = filtro + " and (tcg.tipocadastro = :tipoCadastro and tcg.cadastrogeral = :cadastroGeral)";
            filtro = filtro.replace(":tipoCadastro", String.valueOf(tipoCadastro));
            filtro = filtro.replace(":cadastroGeral", String.valueOf(cadastroGeral));
        }

        return filtro;
    }

}
