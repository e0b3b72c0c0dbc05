/*
 * Runs the two estorno queries declared by EstornoAtualizacaoMonetariaCreditoDACustomRepository,
 * each reading its SQL from a resource file on every call. Both bind the period as SQL DATE values
 * and map rows through RalronexBeanPropertyRowMapper. findEstornos derives two parameters from one
 * Entidade object, while findEstornosMa binds only the entity id it is given.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.dto.simam.EstornoAtualizacaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.simam.manutencaoarquivo.EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@RequiredArgsConstructor
@Repository
public class EstornoAtualizacaoMonetariaCreditoDACustomRepositoryImpl implements EstornoAtualizacaoMonetariaCreditoDACustomRepository {

    /**
     * In findEstornos below, the PESSOA parameter is filled from the entity, not from a separate
     * person id.
     */
    private static final String PESSOA = "idPessoa";
    private static final String ENTIDADE = "entidade";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";

    /**
     * Injected through the Lombok-generated constructor for this final field.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    @Override
    public List<EstornoAtualizacaoDividaAtivaDTO> findEstornos(Entidade entidade, LocalDate dataInicial, LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        // The idPessoa placeholder receives the entity's getIdentificacaoTce value and entidade
        // receives its id; a null entidade fails here with NullPointerException before any query
        // runs.
        parameters.addValue(PESSOA, entidade.getIdentificacaoTce());
        parameters.addValue(ENTIDADE, entidade.getId());
        // Date.valueOf throws NullPointerException for a null date, so both bounds are required.
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sqlLancamentos = FileUtils.readResourceAsString("sql/simam/estornoAtualizacaoDALancamentos.sql");
        return namedParameterJdbcTemplate.query(sqlLancamentos, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoDividaAtivaDTO.class));
    }

    /**
     * Binds entity and dates only, so the resource SQL must not use :idPessoa, or
     * NamedParameterJdbcTemplate reports that no value was supplied for it.
     */
    @Override
    public List<EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO> findEstornosMa(Long entidade,
                                                                                   LocalDate dataInicial,
                                                                                   LocalDate dataFinal) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sql = FileUtils.readResourceAsString("sql/simam/manutencaoarquivo/estornoAtualizacaoMonetariaCreditoDividaAtivaMa.sql");
        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(EstornoAtualizacaoMonetariaCreditoDividaAtivaMaDTO.class));
    }
}
