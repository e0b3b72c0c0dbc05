/*
 * Exposes CrudService operations for ZonaZoneamento as a Spring bean, with
 * ZonaZoneamentoRepository injected through the constructor Lombok generates for the final field.
 */
package br.com.ralronex.tributos.service.guiaamarela;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.guiaamarela.ZonaZoneamento;
import br.com.ralronex.tributos.repository.guiaamarela.ZonaZoneamentoRepository;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ZonaZoneamentoService extends CrudService<ZonaZoneamento, Long> {
    private final ZonaZoneamentoRepository zonaZoneamentoRepository;
}
