/*
 * Stores ADN query parameters and reads back the current one. Reading loads every row and picks
 * the one with the highest id, returning an empty Optional when there are no rows.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ParametroConsultaAdn;
import br.com.ralronex.tributos.repository.ParametroConsultaAdnRepository;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ParametroConsultaAdnService extends CrudService<ParametroConsultaAdn, Long> {

    private final ParametroConsultaAdnRepository parametroConsultaAdnRepository;

    public ParametroConsultaAdn save(ParametroConsultaAdn parametroConsultaAdn) {
        return parametroConsultaAdnRepository.save(parametroConsultaAdn);
    }

    public Optional<ParametroConsultaAdn> findParametroConsultaAdn(){
        List<ParametroConsultaAdn> list = parametroConsultaAdnRepository.findAll();
        // Compares by id, so the newest row by id wins; for ids 1, 4 and 2 the row with id 4 is
        // returned.
        return list.stream().max(Comparator.comparing(ParametroConsultaAdn::getId));
    }
}
