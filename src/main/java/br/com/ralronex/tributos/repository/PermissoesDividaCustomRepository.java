/*
 * Declares a hand-written lookup of a user's dívida permissions for an entity and year, as DTOs.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.DividaUsuarioDTO;

import java.util.List;

public interface PermissoesDividaCustomRepository {

	List<DividaUsuarioDTO> findByEntidadeAndExercicioAndUsuario(Long entidade, Long exercicio, String usuario);
}
