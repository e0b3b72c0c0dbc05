/*
 * Streams the rows of one debt query through a JDBC cursor and maps each row to a
 * ComunicadoDebitoConsultaDTO. The SQL is assembled once in the constructor from a classpath file,
 * an optional duplicate-exclusion clause and a group-by clause. The query id is then substituted
 * with String.format. Being step-scoped, the reader receives the job parameters of the running
 * job.
 */
package br.com.ralronex.tributos.batch;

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
public class ComunicadoByConsultaDebitoBatchReader extends JdbcCursorItemReader<ComunicadoDebitoConsultaDTO> {

    /**
     * The whole assembled text goes through String.format, so this file needs exactly one
     * placeholder for the id. Any literal percent sign must be written as %%. The file must also
     * end inside a WHERE clause so that the appended "and not exists" is valid.
     */
    private String SQLPATH = "sql/batch/comunicado/comunicadoByConsultaDebito.sql";
    /**
     * The trailing backslashes join the text block into a single line.
     */
    private final String SQLGROUPBY =
            """
                group by  \
                                    consultadebito.id, \
                                    consultadebitoitem.tipocadastro, \
                                    consultadebitoitem.cadastrogeral, \
                                    consultadebitoitem.pessoa, \
                                    tcg.idkey,           \
                            td.iddebito,           \
                            pessoa.nome; 
               """;

    /**
     * Drops cadastros that already have a comunicado still valid on the reference date, meaning
     * its datavalidade is on or after that date. :dataReferencia is replaced as text, not bound as
     * a parameter.
     */
    private final String ANDVALIDACAODUPLICADO =
            """
                    and not exists ( \
                                         select t.cadastrogeral from tribcomunicadocadastro t \
                                         join tribcomunicado tc on t.exercicio = tc.exercicio and t.entidade = tc.entidade and t.idcomunicado = tc.idcomunicado \
                                         where t.tipocadastro = tcg.tipocadastro \
                                         and t.cadastrogeral = tcg.cadastrogeral \
                                         and tc.datavalidade >= :dataReferencia ) \
                """;

    public ComunicadoByConsultaDebitoBatchReader(
        @Value("#{jobParameters}") Map<String,Object> jobParameters,
        DataSource dataSource
    ) {
        // The id must be passed as a long parameter for this cast to work.
        var idConsultaDebito = (Long) jobParameters.get("idConsultaDebito");
        var validacaoComunicadoDuplicado = BooleanSimNao.fromValue((String) jobParameters.get("VALIDACOMUNICADODUPLICADO"));

        // The fetch size matches the step's chunk of 1000.
        setFetchSize(1000);
        // The name prefixes the keys this reader keeps in the execution context.
        setName("comunicadoDebitoId");
        setDataSource(dataSource);
        // The cursor position is not checked after each row is mapped.
        setVerifyCursorPosition(Boolean.FALSE);
        setRowMapper(new RalronexBeanPropertyRowMapper<>(ComunicadoDebitoConsultaDTO.class));
        StringBuilder sql = new StringBuilder(FileUtils.readResourceAsString(SQLPATH));
        if (BooleanSimNao.SIM.equals(validacaoComunicadoDuplicado)) {
            // Today's date is inlined in ISO form (yyyy-MM-dd) between single quotes.
            sql.append(ANDVALIDACAODUPLICADO.replace(":dataReferencia", StringUtils.wrap(LocalDate.now().toString(),"'")));
        }
        sql.append(SQLGROUPBY);
        // For example, id 42 replaces the placeholder, giving the final statement.
        setSql(String.format(sql.toString(), idConsultaDebito));
    }
}
