/*
 * Runs the active-debt parcelling monetary-update queries with a named-parameter JDBC template and
 * maps each row to a DTO. loadParcelamentoDA executes a classpath SQL script.
 * loadParcelamentoDANrDivida assembles its SQL in code, filters the guide mirror by a destination
 * column chosen by classification, and leaves out parcel revenues already present in
 * tceAtualizaMoneParcDA for that classification.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaDAParcelamentoDTO;
import br.com.ralronex.tributos.dto.simam.AtualizacaoMonetariaDAParcelamentoNrDividaDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class AtualizacaoMonetariaCreditoParcelamentoDACustomRepositoryImpl implements AtualizacaoMonetariaCreditoParcelamentoDACustomRepository {

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<AtualizacaoMonetariaDAParcelamentoDTO> loadParcelamentoDA(String receitaPrincipal, Long idParcelamento) {
        // The script is read on every call, and its placeholders must be receitaPrincipal and
        // idparcelamento, the only keys bound.
        String sqlParcelamentoReceita = FileUtils.readResourceAsString("sql/simam/atualizacaoMonetariaDAParcelamento.sql");

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("receitaPrincipal", receitaPrincipal);
        parameters.addValue("idparcelamento", idParcelamento);

        return namedParameterJdbcTemplate.query(sqlParcelamentoReceita, parameters, new RalronexBeanPropertyRowMapper<>(AtualizacaoMonetariaDAParcelamentoDTO.class));
    }

    @Override
    public List<AtualizacaoMonetariaDAParcelamentoNrDividaDTO> loadParcelamentoDANrDivida(ClassificacaoTributo classificacao,
            Long idParcelamento, String receitaPrincipal, String receita) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("receitaPrincipal", receitaPrincipal);
        parameters.addValue("idparcelamento", idParcelamento);
        parameters.addValue("receita", receita);
        // classificacao must not be null, because getValue() is called before any query runs; its
        // value feeds the not-exists check at the end.
        parameters.addValue("classificacao", classificacao.getValue());

        // Left joins to the inscription tables keep parcel revenues with no registered active
        // debt, leaving nrdivida and nranodivida null. The guide-revenue and mirror joins match on
        // entity, year, guide and revenue.
        String sqlParcelamentoReceita = "select distinct tppro.idparcelamento,        tppro.iddebitoparcelareceita,        tppro.percentual,        tid.nrdivida,        tid.nranodivida from tribParcelamentoParcRecOrigem tppro left join tceDebitoInscCreditoDA        tdic on tdic.iddebitoparcelareceitadestino = tppro.iddebitoparcelareceita left join tceInscCreditoDA              tid  on tid.idtceinsccreditoda = tdic.idtceinsccreditoda join tribdebitoparcelareceita      tdpr on tdpr.iddebitoparcelareceita = tppro.iddebitoparcelareceita join tribguiarecolhimentoreceita   tgrr on tgrr.entidade = tdpr.entidade and tgrr.exercicio = tdpr.exercicio                                        and tgrr.guiarecolhimento = tdpr.guiarecolhimento and tgrr.receita = tdpr.receita join tribguiareceitaespelho        tgre on tgre.entidade = tgrr.entidade and tgre.exercicio = tgrr.exercicio                                        and tgre.guiarecolhimento = tgrr.guiarecolhimento and tgre.receita = tgrr.receita where tppro.idparcelamento = :idparcelamento ";

        // Unlike the credit query, only JUROS, MULTA and CORRECAO add a destination filter here.
        // Any other classification, such as JUROS_FINANCIAMENTO, leaves every destination of the
        // main revenue in the result.
        if (ClassificacaoTributo.JUROS.equals(classificacao)) {
            sqlParcelamentoReceita += " and tgre.jurosdestino = :receita ";
        }
        if (ClassificacaoTributo.MULTA.equals(classificacao)) {
            sqlParcelamentoReceita += " and tgre.multadestino = :receita ";
        }
        if (ClassificacaoTributo.CORRECAO.equals(classificacao)) {
            sqlParcelamentoReceita += " and tgre.correcaodestino = :receita ";
        }

        // The main revenue is matched on tgre.receita. The not-exists subquery drops a parcel
        // revenue once tceAtualizaMoneParcDA holds a row for the same parcelling, parcel revenue
        // and classification, so a rerun returns only revenues not yet recorded.
        sqlParcelamentoReceita += "and tgre.receita = :receitaPrincipal "
                + "  and not exists ("
                + "    select 1"
                + "    from tceAtualizaMoneParcDA tamp"
                + "    where tamp.idParcelamento = tppro.idParcelamento "
                + "     and tamp.idDebitoParcelaReceita = tppro.idDebitoParcelaReceita "
                + "    and tamp.classificacao = :classificacao "
                + "  )";

        return namedParameterJdbcTemplate.query(sqlParcelamentoReceita, parameters, new RalronexBeanPropertyRowMapper<>(AtualizacaoMonetariaDAParcelamentoNrDividaDTO.class));
    }
}
