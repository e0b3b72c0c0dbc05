/*
 * Pairs a user's id and total-debt-permission flag with that user's list of debt permissions.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DividaUsuario;
import br.com.ralronex.tributos.domain.Usuario;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class PermissaoDividaUsuarioDTO {
	
	private String usuario;
	private Boolean permissaoTotalDivida;
	/**
	 * Holds an empty list rather than null when built through the no-argument constructor, until a
	 * setter replaces it.
	 */
	List<DividaUsuario> permissoes = new ArrayList<>();
	
	public PermissaoDividaUsuarioDTO() {
		
	}
	
	public static final PermissaoDividaUsuarioDTO of(Usuario usuario, List<DividaUsuario> permissoes) {
		PermissaoDividaUsuarioDTO permissaoDividaUsuarioDTO = new PermissaoDividaUsuarioDTO();
		
		permissaoDividaUsuarioDTO.setUsuario(usuario.getId());
		permissaoDividaUsuarioDTO.setPermissaoTotalDivida((usuario.getPermissaoTotalDivida()));
		// The list passed in is stored as is, so later changes to it show in the DTO.
		permissaoDividaUsuarioDTO.setPermissoes(permissoes);
		
		return permissaoDividaUsuarioDTO;
	}

}
