/*
 * Lists debt-registration entries for a date range by loading SQL text from classpath resources
 * and running it with named parameters. findLancamentos splices a filter into its file's $FILTRO
 * placeholder before running it. findLancamentosMa runs its file unchanged. Both bind the range
 * ends as SQL DATE values.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.simam.InscricaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.InscricaoCreditoDividaAtivaMaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.time.Month;
import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class InscricaoCreditoDividaAtivaCustomRepositoryImpl implements InscricaoCreditoDividaAtivaCustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public InscricaoCreditoDividaAtivaCustomRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    @Override
    public List<InscricaoDividaAtivaDTO> findLancamentos(Long entidade, Long idPessoa, LocalDate dataInicial,
            LocalDate dataFinal) {
        // dataInicial is dereferenced here, so a null start date fails before any SQL runs.
        boolean consideraImplantacaoSaldo = Month.JANUARY.equals(dataInicial.getMonth());

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("idPessoa", idPessoa);
        // Sends the dates typed as DATE, so the BETWEEN in the filter compares whole days.
        parameters.addValue("dataInicial", Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue("dataFinal", Date.valueOf(dataFinal), Types.DATE);
        // exercicio is bound only when the filter below adds :exercicio; both depend on the same
        // flag and must change together.
        if (consideraImplantacaoSaldo) {
            parameters.addValue("exercicio", dataInicial.getYear());
        }

        final String filtroBase = "icd.dtinscricao between :dataInicial and :dataFinal ";
        // When the range starts in January of year Y, entries with operation type 2 and debt year
        // Y are added even if their inscription date falls outside the range.
        final String filtro = consideraImplantacaoSaldo
                ? filtroBase + " OR (icd.idtipooperacaocredito = 2 and icd.nranodivida = :exercicio)"
                : filtroBase;

        // The filter is inserted as plain text; only the dates and exercicio are passed as bound
        // values.
        String sql = FileUtils.readResourceAsString("sql/simam/inscricaoDividaAtivaLancamentos.sql")
                .replace("$FILTRO", filtro);

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(InscricaoDividaAtivaDTO.class));
    }

    @Override
    public List<InscricaoCreditoDividaAtivaMaDTO> findLancamentosMa(Long entidade, LocalDate dataInicial,
            LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("dataInicial", Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue("dataFinal", Date.valueOf(dataFinal), Types.DATE);

        final var sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/inscricaoCreditoDividaAtivaMa.sql");

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(InscricaoCreditoDividaAtivaMaDTO.class));
    }

}
