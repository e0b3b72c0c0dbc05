/*
 * Offers CRUD for CartorioProtesto but replaces save with an insert-only version that rejects ids
 * already stored.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.protesto.CartorioProtesto;
import br.com.ralronex.tributos.repository.CartorioProtestoRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class CartorioProtestoService extends CrudService<CartorioProtesto, Long> {

	private final CartorioProtestoRepository cartorioProtestoRepository;


	/**
	 * Any entity whose id is already present is refused with a validation error, so this save can
	 * never update an existing record. It writes straight through the repository.
	 */
	public CartorioProtesto save(CartorioProtesto cartorioProtesto) {
		if (cartorioProtestoRepository.findById(cartorioProtesto.getId()).isPresent()) {
			throw new EloValidationException(String.format("Cartório do Protesto com código %s já cadastrado", cartorioProtesto.getId()));
		}
		return cartorioProtestoRepository.save(cartorioProtesto);
	}
}
