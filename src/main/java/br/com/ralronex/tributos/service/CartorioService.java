/*
 * Offers CRUD for Cartorio, keeping the CNS unique across records, and lists the TipoCartorio
 * values.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.EnumValue;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Cartorio;
import br.com.ralronex.tributos.enums.cartorio.TipoCartorio;
import br.com.ralronex.tributos.repository.CartorioRepository;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class CartorioService extends CrudService<Cartorio, Long> {

	@Autowired
	private CartorioRepository cartorioRepository;

	/**
	 * A clash counts only when a record with a different id already has the same CNS, so saving a
	 * cartório again with its own CNS passes. A null CNS skips the check entirely. The base
	 * beforeSave runs only after the check passes.
	 */
	@Override
	protected void beforeSave(Cartorio cartorio, Authentication authentication) {
		if (cartorio.getCns() != null) {
			cartorioRepository.findByCns(cartorio.getCns())
					.filter(c -> !Objects.equals(c.getId(), cartorio.getId()))
					.ifPresent(c -> {
						throw new EloValidationException("Já existe um cartório cadastrado com o CNS " + cartorio.getCns() + ".");
					});
		}
		super.beforeSave(cartorio, authentication);
	}

	/**
	 * Returns the list of TipoCartorio values, taken from the enum's static list of values.
	 */
	public List<EnumValue<TipoCartorio, String>> findTipos() {
		return TipoCartorio.ENUM_VALUES.getListValues();
	}
}
