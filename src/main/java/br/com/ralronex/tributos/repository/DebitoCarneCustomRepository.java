/*
 * Runs SQL loaded from classpath resource files through a NamedParameterJdbcTemplate and maps each
 * row by bean properties into DTOs. Both methods read their SQL file again on every call. The
 * payment-forms query has an extra condition formatted into it before it runs.
 */
package br.com.ralronex.tributos.repository;

import static java.lang.Boolean.TRUE;
import static java.lang.String.format;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoCotaUnicaDTO;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DebitoCarneCustomRepository {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    /**
     * These are classpath paths of SQL scripts. The payment-forms script passes through
     * String.format, so it needs one %s placeholder, and any literal percent sign in it must be
     * written as %%.
     */
    private static final String GET_DEBITOS_CARNE = "br/com/ralronex/tributos/repository/get-debitos-carne.sql";
    private static final String GET_FORMAS_PAGAMENTO = "br/com/ralronex/tributos/repository/get-formas-pagamento.sql";

    public DebitoCarneCustomRepository(NamedParameterJdbcTemplate jdbcTemplate) {
        this.jdbcTemplate = jdbcTemplate;
    }

    /**
     * The four values are bound by name, so the script must refer to :entidade, :exercicio,
     * :tipoCadastro and :cadastroGeral.
     */
    public List<DebitoCarneDTO> getDebitosCarne(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral) {
        String sql = FileUtils.readResourceAsString(GET_DEBITOS_CARNE);

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("entidade", entidade);
        parameters.addValue("exercicio", exercicio);
        parameters.addValue("tipoCadastro", tipoCadastro);
        parameters.addValue("cadastroGeral", cadastroGeral);

        return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(DebitoCarneDTO.class));
    }

	/**
	 * Passes TRUE for validaCotaUnica, so the due-date rule in the overload below is applied.
	 */
	public List<DebitoParcelaTributoCotaUnicaDTO> findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(Long id) {
		return findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(id,TRUE);
	}

	public List<DebitoParcelaTributoCotaUnicaDTO> findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(Long id, Boolean validaCotaUnica) {
		// When validaCotaUnica is TRUE, the placeholder gets a clause that keeps 'U' payment forms
		// only if fpag.vencimento is today or later, while other types always pass. With null or
		// FALSE the placeholder becomes empty. For example, a 'U' row due yesterday is dropped
		// with TRUE but kept with FALSE.
		String sql =  format(FileUtils.readResourceAsString(GET_FORMAS_PAGAMENTO),
					TRUE.equals(validaCotaUnica) ? "and   ((fpag.vencimento >= CURRENT_DATE and fp.tipoformapagamento = 'U') or (fp.tipoformapagamento <> 'U'))" : ""
			);

		MapSqlParameterSource parameters = new MapSqlParameterSource();
		parameters.addValue("idDebito", id);

		return jdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper(DebitoParcelaTributoCotaUnicaDTO.class));
	}
}
