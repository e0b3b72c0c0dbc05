/*
 * Exposes CrudService operations for TipoViaUrbana as a Spring bean and adds no behaviour of its
 * own.
 */
package br.com.ralronex.tributos.service.guiaamarela;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.guiaamarela.TipoViaUrbana;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class TipoViaUrbanaService extends CrudService<TipoViaUrbana, Long> {
}
