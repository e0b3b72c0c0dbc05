/*
 * Reads debt records for the mobile API through JdbcTemplate, loading each SQL file from the
 * classpath on every call and binding positional ? parameters from an Object array. The three
 * lookups map result columns onto DebitoDTO through the shared column-name constants. They differ
 * in what they return and which columns they fill: one debt by id, every debt of an installment
 * plan, or the single-quota IPTU debt for an entity, year, registry type, registry and collection
 * guide.
 */
package br.com.ralronex.tributos.repository.mobile;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.DebitoDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DebitoMobileRepository {
    /**
     * Column labels shared by all three row mappers; renaming a column in any of the SQL files
     * requires renaming it here.
     */
    private static final String COLUMN_IDPARCELAMENTO = "idparcelamento";
    private static final String COLUMN_PESSOA = "pessoa";
    private static final String COLUMN_SUBDIVIDA = "subdivida";
    private static final String COLUMN_GUIARECOLHIMENTO = "guiarecolhimento";
    private static final String COLUMN_CADASTROGERAL = "cadastrogeral";
    private static final String COLUMN_TIPOCADASTRO = "tipocadastro";
    private static final String COLUMN_EXERCICIO = "exercicio";
    private static final String COLUMN_ENTIDADE = "entidade";
    private static final String COLUMN_IDDEBITO = "iddebito";
    @Autowired
    private JdbcTemplate jdbcTemplate;

    private static final String SQL_IDDEBITO = "br/com/ralronex/tributos/repository/mobile/findDebitoPorId.sql";
    private static final String SQL_IDPARCELAMENTO = "br/com/ralronex/tributos/repository/mobile/findDebitoPorIdParcelamento.sql";
    private static final String SQL_DEBITOIPTU = "br/com/ralronex/tributos/repository/mobile/findDebitoIPTU.sql";

    /**
     * Expects exactly one row: queryForObject throws EmptyResultDataAccessException when nothing
     * matches and IncorrectResultSizeDataAccessException when several do, and neither is caught
     * here. idParcelamento is left unset.
     */
    public DebitoDTO findDebitoPorId(final Long idDebito) {
        final String sql = FileUtils.readResourceAsString(SQL_IDDEBITO);
        // rs.getInt and rs.getLong return 0 for SQL NULL, so null columns reach the DTO as 0
        // rather than null.
        return jdbcTemplate.queryForObject(sql, new Object[]{idDebito}, (rs, rowNum) -> {
            DebitoDTO debito = new DebitoDTO();
            debito.setIdDebito(rs.getLong(COLUMN_IDDEBITO));
            debito.setEntidade(rs.getInt(COLUMN_ENTIDADE));
            debito.setExercicio(rs.getInt(COLUMN_EXERCICIO));
            debito.setTipoCadastro(rs.getInt(COLUMN_TIPOCADASTRO));
            debito.setCadastroGeral(rs.getInt(COLUMN_CADASTROGERAL));
            debito.setGuiaRecolhimento(rs.getInt(COLUMN_GUIARECOLHIMENTO));
            debito.setSubDivida(rs.getInt(COLUMN_SUBDIVIDA));
            debito.setPessoa(rs.getInt(COLUMN_PESSOA));
            return debito;
        });
    }

    /**
     * Yields one DTO per row and an empty list when nothing matches; unlike findDebitoPorId, it
     * also fills idParcelamento.
     */
    public List<DebitoDTO> findDebitoPorIdParcelamento(final Long idParcelamento) {
        final String sql = FileUtils.readResourceAsString(SQL_IDPARCELAMENTO);
        return jdbcTemplate.query(sql, new Object[]{idParcelamento}, (rs, rowNum) -> {
            DebitoDTO debito = new DebitoDTO();
            debito.setIdDebito(rs.getLong(COLUMN_IDDEBITO));
            debito.setExercicio(rs.getInt(COLUMN_EXERCICIO));
            debito.setEntidade(rs.getInt(COLUMN_ENTIDADE));
            debito.setCadastroGeral(rs.getInt(COLUMN_CADASTROGERAL));
            debito.setTipoCadastro(rs.getInt(COLUMN_TIPOCADASTRO));
            debito.setGuiaRecolhimento(rs.getInt(COLUMN_GUIARECOLHIMENTO));
            debito.setSubDivida(rs.getInt(COLUMN_SUBDIVIDA));
            debito.setPessoa(rs.getInt(COLUMN_PESSOA));
            debito.setIdParcelamento(rs.getLong(COLUMN_IDPARCELAMENTO));
            return debito;
        });
    }

    /**
     * Arguments bind in array order to the ? markers of findDebitoIPTU.sql: entidade, exercicio,
     * the numeric value of tipoCadastro, cadastroGeral, guiaRecolhimento. tipoCadastro must be
     * non-null because getValue is called on it before the query runs.
     */
    public DebitoDTO findDebitoCotaUnicaIPTU(final Long entidade,
                                             final Long exercicio,
                                             final TipoCadastro tipoCadastro,
                                             final Long cadastroGeral,
                                             final Long guiaRecolhimento) {
        final String sql = FileUtils.readResourceAsString(SQL_DEBITOIPTU);
        try {
            return jdbcTemplate.queryForObject(sql, new Object[]{entidade, exercicio, tipoCadastro.getValue(), cadastroGeral, guiaRecolhimento}, (rs, rowNum) -> {
                DebitoDTO debito = new DebitoDTO();
                // pessoa and idParcelamento are not read in this mapper, so they keep DebitoDTO's
                // defaults.
                debito.setEntidade(rs.getInt(COLUMN_ENTIDADE));
                debito.setIdDebito(rs.getLong(COLUMN_IDDEBITO));
                debito.setExercicio(rs.getInt(COLUMN_EXERCICIO));
                debito.setTipoCadastro(rs.getInt(COLUMN_TIPOCADASTRO));
                debito.setGuiaRecolhimento(rs.getInt(COLUMN_GUIARECOLHIMENTO));
                debito.setCadastroGeral(rs.getInt(COLUMN_CADASTROGERAL));
                debito.setSubDivida(rs.getInt(COLUMN_SUBDIVIDA));
                return debito;
            });
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }
}
