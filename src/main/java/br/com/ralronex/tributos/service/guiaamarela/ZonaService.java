/*
 * Exposes CrudService operations for Zona as a Spring bean, with ZonaRepository injected through
 * the constructor that Lombok generates.
 */
package br.com.ralronex.tributos.service.guiaamarela;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.guiaamarela.Zona;
import br.com.ralronex.tributos.repository.guiaamarela.ZonaRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ZonaService extends CrudService<Zona, Long> {
    private final ZonaRepository zonaRepository;
}
