/*
 * Lists credit reversal entries for one entity and date range. A fixed SQL query sums cancelled
 * item values per credit number, credit year, legal act, cancellation date and motive text, and
 * each row is mapped to EstornoLancamentoCreditoDTO. Unlike the other repositories here, the class
 * implements no interface.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoLancamentoCreditoDTO;

import java.sql.Date;
import java.sql.JDBCType;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class EstornoLancamentoCreditoRepositoryImpl {

    /**
     * Placeholder names used in SQL_LANCAMENTOS; idPessoa carries the entity's TCE identification
     * and is echoed back as a result column.
     */
    private static final String PESSOA = "idPessoa";
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    /**
     * Cancellations reach credits through their items and tceDebitoLancCredito with inner joins,
     * so only items tied to a credit appear. The motive description and text are joined with '. '
     * and cut to 250 characters, and the reversal year is taken from the cancellation date. The
     * legal act comes from the motive when set, otherwise from the cancellation, and between
     * includes both end dates.
     */
    private static final String SQL_LANCAMENTOS = "select        :idPessoa AS idPessoa,        extract( year from cd.datacancelamento ) as nrAnoEstorno,        tlc.nrCredito,        tlc.nrAnoCredito,        ca.idtce as cdControleLeiAto,        cd.datacancelamento as dtEstorno,        substr(md.descricao  || '. ' || cd.motivo, 0, 250) as dsMotivo,        sum( tcdi.valor ) as vlEstorno from tribcancelamentodebito          cd left join tribmotivodesconto         md   on md.motivodesconto  = cd.motivocancelamento left join tribtipodeducao            td   on td.tipodeducao = coalesce(md.tipodeducao, cd.tipodeducao)      join tribcancelamentodebitoitem tcdi on tcdi.entidade = cd.entidade and tcdi.exercicio = cd.exercicio and tcdi.idcancelamento = cd.idcancelamento      join tceDebitoLancCredito       tdlc on tdlc.iddebitoParcelareceita = tcdi.iddebitoparcelareceita      join tcelanccredito             tlc  on tlc.idtcelanccredito = tdlc.idtcelanccredito left join cgato                      ca   on ca.entidade = cd.entidade and ca.idato = coalesce(md.idato, cd.idato) where (cd.datacancelamento between :dataInicial and :dataFinal)   and cd.entidade = :entidade   and td.tipotce = 8 /*estorno*/group by tlc.nrCredito,          tlc.nrAnoCredito,          ca.idtce,          cd.datacancelamento,          substr(md.descricao  || '. ' || cd.motivo, 0, 250)";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public List<EstornoLancamentoCreditoDTO> findLancamentos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(PESSOA, entidade.getIdentificacaoTce());
        parameters.addValue(ENTIDADE, entidade.getId());
        // A null date makes Date.valueOf throw, and the DATE type matches the date comparison in
        // the where clause.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), JDBCType.DATE.getVendorTypeNumber());
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), JDBCType.DATE.getVendorTypeNumber());

        return this.namedParameterJdbcTemplate.query(SQL_LANCAMENTOS, parameters, new RalronexBeanPropertyRowMapper<>(EstornoLancamentoCreditoDTO.class));
    }
}
