/*
 * JDBC implementation of AtendimentoCustomRepository that Spring Data attaches to
 * AtendimentoRepository through the Impl suffix. It runs a classpath SQL file and maps the rows
 * onto DebitoEmAbertoDTO.
 */
package br.com.ralronex.tributos.repository.atendimento;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.DebitoEmAbertoDTO;

import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class AtendimentoRepositoryImpl implements AtendimentoCustomRepository {

    private static final String TOTAL_PARCELAMENTO =
            "br/com/ralronex/tributos/repository/parcelamento-total-debito.sql";

    private final JdbcTemplate jdbcTemplate;

    public AtendimentoRepositoryImpl(JdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    @Override
    public List<DebitoEmAbertoDTO> findTotalParcelamentosEmAberto(Long idCadastro) {
        // FileUtils is called on every invocation, and idCadastro is bound as the only positional
        // argument, so the SQL must hold exactly one placeholder.
        final String sql = FileUtils.readResourceAsString(TOTAL_PARCELAMENTO);

        return jdbcTemplate.query(sql, new Object[]{idCadastro}, new RalronexBeanPropertyRowMapper<>(DebitoEmAbertoDTO.class));
    }
}
