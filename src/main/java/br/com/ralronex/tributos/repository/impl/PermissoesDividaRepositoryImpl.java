/*
 * Returns the debts a user may work with for an entity and year. It reads the SQL from a classpath
 * resource on each call, binds entidade, exercicio and usuario as named parameters and maps each
 * row onto DividaUsuarioDTO.
 */
package br.com.ralronex.tributos.repository.impl;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.DividaUsuarioDTO;
import br.com.ralronex.tributos.repository.PermissoesDividaCustomRepository;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class PermissoesDividaRepositoryImpl implements PermissoesDividaCustomRepository {

	private static final String SQL_PERMISSAO_DIVIDA_USUARIO = "br/com/ralronex/tributos/repository/permissao-dividas-usuario.sql";
	private final NamedParameterJdbcTemplate jdbcTemplate;
	
	public PermissoesDividaRepositoryImpl(NamedParameterJdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}
	
	/**
	 * When no row matches, the result is an empty list rather than an exception.
	 */
	@Override
	public List<DividaUsuarioDTO> findByEntidadeAndExercicioAndUsuario(Long entidade, Long exercicio, String usuario) {
		
		String sql = FileUtils.readResourceAsString(SQL_PERMISSAO_DIVIDA_USUARIO);
		
		MapSqlParameterSource params = new MapSqlParameterSource("entidade", entidade);
		params.addValue("exercicio", exercicio);
		params.addValue("usuario", usuario);
		
		return jdbcTemplate.query(sql, params, new RalronexBeanPropertyRowMapper(DividaUsuarioDTO.class));	
	}
	
}
