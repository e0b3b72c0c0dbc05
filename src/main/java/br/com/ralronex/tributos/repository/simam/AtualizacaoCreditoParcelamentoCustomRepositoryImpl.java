/*
 * Runs the parcelling credit-update queries through a named-parameter JDBC template and maps each
 * result row to a DTO. loadParcelamento executes a SQL script read from the classpath.
 * loadParcelamentoNrCredito builds its SQL in code and adds a destination-revenue filter chosen by
 * the tax classification. The two methods are independent and share only the injected template.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoParcelamentoDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoParcelamentoNrCreditoDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class AtualizacaoCreditoParcelamentoCustomRepositoryImpl implements AtualizacaoCreditoParcelamentoCustomRepository {

    /**
     * Injected through the Lombok-generated constructor; the template resolves the :name
     * placeholders against each MapSqlParameterSource.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<AtualizacaoCreditoParcelamentoDTO> loadParcelamento(String receitaPrincipal, Long idParcelamento, Long entidade,
            Long exercicio) {
        // The script is read again on every call, and its placeholders must match the four keys
        // bound below, including the lower-case idparcelamento.
        String sqlParcelamentoReceita = FileUtils.readResourceAsString("sql/simam/atualizacaoCreditoParcelamento.sql");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("receitaPrincipal", receitaPrincipal);
        parameters.addValue("idparcelamento", idParcelamento);
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);

        return namedParameterJdbcTemplate.query(sqlParcelamentoReceita, parameters, new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoParcelamentoDTO.class));
    }

    @Override
    public List<AtualizacaoCreditoParcelamentoNrCreditoDTO> loadParcelamentoNrCredito(ClassificacaoTributo classificacao,
            Long idParcelamento, String receitaPrincipal, String receita,
            Long entidade, Long exercicio) {
        // entidade and exercicio only appear in the left join to tribguiarecolhimento, so they
        // narrow which guide and legal act are attached, not which parcel rows come back.
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("receitaPrincipal", receitaPrincipal);
        parameters.addValue("idparcelamento", idParcelamento);
        parameters.addValue("receita", receita);
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);

        // Left joins to the credit tables keep parcel-revenue origins with no linked credit,
        // giving null nrcredito and nranocredito, and distinct drops duplicates produced by the
        // joins. The mirror table tgre ties the parcelling and debt to the origin revenue whose
        // destination columns are filtered next.
        StringBuilder sqlParcelamentoReceita = new StringBuilder();
        sqlParcelamentoReceita.append("select distinct tppro.idparcelamento,        tppro.iddebitoparcelareceita,        tppro.percentual,        tlc.nrcredito,        tlc.nranocredito,        ca.idTce as cdControleLeiAto  from tribParcelamentoParcRecOrigem tppro  left join tcedebitolanccredito     tdlc  on tdlc.iddebitoparcelareceita = tppro.iddebitoparcelareceita  left join tcelanccredito           tlc   on tlc.idTceLancCredito = tdlc.idtcelanccredito  join tribdebitoparcelareceita      tdpr  on tdpr.iddebitoparcelareceita = tppro.iddebitoparcelareceita  join tribdebito                    td    on tdpr.entidade = td.entidade and tdpr.exercicio = td.exercicio                                          and tdpr.tipocadastro = td.tipocadastro and tdpr.cadastrogeral = td.cadastrogeral                                          and tdpr.guiarecolhimento = td.guiarecolhimento and tdpr.subdivida = td.subdivida  left join tribguiarecolhimento     tg    on tg.entidade = :entidade                                         and tg.exercicio  = :exercicio                                         and tg.guiarecolhimento = td.guiarecolhimento  left join cgato                    ca    on ca.entidade = tg.entidade and ca.idato = tg.fundamentolegal  join tribparcelamentoreceitaespelho tgre on tgre.idparcelamento = tppro.idparcelamento                                         and tgre.iddebito = td.iddebito                                         and tgre.receitaorigem = tdpr.receita  where tppro.idparcelamento = :idparcelamento ");

        // At most one of these branches applies, and each compares a different destination column
        // of the mirror row with receita. For example, MULTA with receita 'R2' keeps only rows
        // whose multadestino is 'R2'. A null or other classification adds no destination filter,
        // so every destination of the origin revenue is returned.
        if (ClassificacaoTributo.JUROS.equals(classificacao)) {
            sqlParcelamentoReceita.append(" and tgre.jurosdestino = :receita ");
        }
        if (ClassificacaoTributo.MULTA.equals(classificacao)) {
            sqlParcelamentoReceita.append(" and tgre.multadestino = :receita ");
        }
        if (ClassificacaoTributo.CORRECAO.equals(classificacao)) {
            sqlParcelamentoReceita.append(" and tgre.correcaodestino = :receita ");
        }
        if (ClassificacaoTributo.JUROS_FINANCIAMENTO.equals(classificacao)) {
            sqlParcelamentoReceita.append(" and tgre.jurosfinandestino  = :receita ");
        }
        // This clause is always appended last and keeps only mirror rows whose origin revenue is
        // receitaPrincipal; the leading spaces separate it from the previous clause.
        sqlParcelamentoReceita.append("  and tgre.receitaorigem = :receitaPrincipal ");

        return namedParameterJdbcTemplate.query(sqlParcelamentoReceita.toString(), parameters, new RalronexBeanPropertyRowMapper<>(AtualizacaoCreditoParcelamentoNrCreditoDTO.class));
    }
}
