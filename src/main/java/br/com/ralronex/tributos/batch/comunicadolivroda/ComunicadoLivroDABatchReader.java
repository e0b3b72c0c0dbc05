/*
 * Streams rows through a JDBC cursor and maps each row into a ComunicadoDebitoConsultaDTO for the
 * comunicado generation step. The whole query is built once, in the constructor, from the job
 * parameters. It starts from a base SQL resource, adds an optional duplicate filter, and ends with
 * a fixed group by and order by.
 */
package br.com.ralronex.tributos.batch.comunicadolivroda;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.BooleanSimNao;
import br.com.ralronex.tributos.dto.ComunicadoDebitoConsultaDTO;

import java.time.LocalDate;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class ComunicadoLivroDABatchReader extends JdbcCursorItemReader<ComunicadoDebitoConsultaDTO> {

    private String SQLPATH = "sql/batch/comunicado/comunicadoLivroDaBatchReader.sql";

    /**
     * Grouping gives one row per cadastro and debito, and the order by tipocadastro, then
     * cadastrogeral, hands items to the processor sorted by cadastro.
     */
    private String SQLGROUPBY = "group by tlr.entidade,           tlr.exercicio,           tlr.livro,           tlr.pessoacontribuinte,           tlr.nomecontribuinte,           tlr.tipocadastro,           tlr.cadastrogeral,       tcg.idkey,        td.iddebito     order by tlr.tipocadastro,           tlr.cadastrogeral; ";

    /**
     * Excludes cadastros that already have a comunicado valid on or after the reference date. The
     * clause refers to the alias tcg, so the loaded SQL must define it.
     */
    private final String ANDVALIDACAODUPLICADO = " and not exists (                            select t.cadastrogeral  from tribcomunicadocadastro t  join tribcomunicado tc on t.exercicio = tc.exercicio and t.entidade = tc.entidade and t.idcomunicado = tc.idcomunicado  where t.tipocadastro = tcg.tipocadastro  and t.cadastrogeral = tcg.cadastrogeral  and tc.datavalidade >= :dataReferencia ) ";

    public ComunicadoLivroDABatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                        DataSource dataSource) {

        Long livro = (Long) jobParameters.get("livro");
        Long exercicio = (Long) jobParameters.get("exercicio");
        Long entidade = (Long)jobParameters.get("entidade");
        BooleanSimNao validacaoComunicadoDuplicado = BooleanSimNao.fromValue((String)jobParameters.get("VALIDACOMUNICADODUPLICADO"));

        this.setFetchSize(1000);
        this.setName("comunicadoDebitoId");
        this.setDataSource(dataSource);
        this.setVerifyCursorPosition(Boolean.FALSE);
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(ComunicadoDebitoConsultaDTO.class));
        StringBuilder sql = new StringBuilder(FileUtils.readResourceAsString(SQLPATH));

        // The filter is added only when VALIDACOMUNICADODUPLICADO maps to SIM. It must come before
        // the group by, because a condition cannot follow it, and its placeholder becomes today's
        // ISO date in single quotes.
        if(BooleanSimNao.SIM.equals(validacaoComunicadoDuplicado)){
            sql.append(ANDVALIDACAODUPLICADO.replace(":dataReferencia", StringUtils.wrap(LocalDate.now().toString(), "'")));
        }
        sql.append(SQLGROUPBY);

        // The assembled text is used as a format string, with entidade, exercicio and livro passed
        // in that order.
        this.setSql(String.format(sql.toString(), entidade, exercicio, livro));

    }
}
