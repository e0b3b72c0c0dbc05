/*
 * Streams the distinct non-deleted registrations of one registration type over a JDBC cursor, one
 * DTO per row, ordered by type and then registration number. The SQL is built once per step from
 * job parameters. Entity and exercise are echoed back as constant columns so every item carries
 * them. An optional multi-value filter on the registration number is added when filtroCadastros is
 * present.
 */
package br.com.ralronex.tributos.batch.bonificacaocotaunica;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.bonificacao.CadastroBonificacaoDTO;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@StepScope
@Component
public class BonificacaoCotaUnicaBatchReader extends JdbcCursorItemReader<CadastroBonificacaoDTO> {

    // Cláusulas WHERE base
    private static final String SQL_BASE = 
        "SELECT DISTINCT cg.tipocadastro as tipoCadastro, " +
        "cg.cadastrogeral as cadastroGeral, " +
        ":entidade as entidade, " +
        ":exercicio as exercicio " +
        "FROM tribcadastrogeral cg " +
        "WHERE cg.exclusaologica = 'N' ";

    public BonificacaoCotaUnicaBatchReader(
            @Value("#{jobParameters}") Map<String, Object> jobParameters,
            DataSource dataSource) {

        // The casts assume the launcher stored these as Long; a missing entidade, exercicio or
        // tipoCadastro ends in a NullPointerException when the SQL is finalised below.
        final Long entidade = (Long) jobParameters.get("entidade");
        final Long exercicio = (Long) jobParameters.get("exercicio");
        final Long tipoCadastro = (Long) jobParameters.get("tipoCadastro");
        final String filtroCadastros = (String) jobParameters.get("filtroCadastros");

        // Adiciona condições dinâmicas (filtros adicionais de cadastros)
        final StringBuilder sql = new StringBuilder(SQL_BASE);
        
        // Adiciona tipo de cadastro (sempre necessário)
        sql.append("AND cg.tipocadastro = :tipoCadastro");
        
        // Adiciona filtro opcional de cadastros específicos
        if (StringUtils.isNotBlank(filtroCadastros)) {
            // MultiValueFilter turns the filter text into a condition on cg.cadastrogeral; a blank
            // result adds nothing, so the query then covers the whole type.
            String condicao = construirCondicaoCadastroGeral(filtroCadastros);
            if (StringUtils.isNotBlank(condicao)) {
                sql.append(" AND ").append(condicao);
            }
        }

        // Ordenação
        sql.append(" ORDER BY cg.tipocadastro, cg.cadastrogeral");

        // Substitui os parâmetros nomeados por valores reais
        String sqlFinal = sql.toString()
                .replace(":entidade", entidade.toString())
                .replace(":exercicio", exercicio.toString())
                .replace(":tipoCadastro", tipoCadastro.toString());

        // Values are inlined into the SQL text before this point, so the reader needs no statement
        // setter. For entidade 3, exercicio 5 and tipoCadastro 1, the query selects "3 as
        // entidade, 5 as exercicio" and ends with "AND cg.tipocadastro = 1 ORDER BY
        // cg.tipocadastro, cg.cadastrogeral".
        this.setFetchSize(500);
        // The name prefixes the keys the reader saves in the step execution context for restart.
        this.setName("bonificacaoCotaUnicaReader");
        this.setDataSource(dataSource);
        // Turns off the check that the row mapper left the cursor on the row it was given.
        this.setVerifyCursorPosition(Boolean.FALSE);
        // Columns are mapped to DTO properties by name, which is why the query aliases
        // tipoCadastro, cadastroGeral, entidade and exercicio.
        this.setRowMapper(new RalronexBeanPropertyRowMapper<>(CadastroBonificacaoDTO.class));
        this.setSql(sqlFinal);
    }

    /**
     * Constrói as condições SQL para filtrar CadastroGeral, para uso no WHERE do SQL nativo
     */
    private String construirCondicaoCadastroGeral(String filtroCadastros) {
    	
        String condicao = MultiValueFilter.generateFilters(filtroCadastros, "cg.cadastrogeral");
        
        return StringUtils.isNotBlank(condicao) ? condicao : "";
    }
}
