/*
 * Resolves a street (logradouro) for a city from a DTO. It looks the street up locally and, when
 * nothing matches, creates it in the Único service and then reads back the local record by its
 * Único id. buscaOuCriaLogradouro is the only method with logic. The other two methods pass
 * straight to LogradouroRepository, and LogradouroClientUnico is used only for the remote save.
 */
package br.com.ralronex.tributos.service.unico;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.repository.LogradouroRepository;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.util.ConvertToUpperCase;
import br.com.ralronex.unico.client.dto.CidadeDTO;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public class LogradouroServiceUnico extends CrudService<Logradouro, Long> implements LogradouroService {
    private LogradouroRepository logradouroRepository;
    private LogradouroClientUnico logradouroClientUnico;

    public LogradouroServiceUnico(LogradouroRepository logradouroRepository, LogradouroClientUnico logradouroClientUnico) {
        this.logradouroRepository = logradouroRepository;
        this.logradouroClientUnico = logradouroClientUnico;
    }

    /**
     * Lookup order: a blank description returns empty. An explicit id is used as the only key,
     * together with the city id. Otherwise it tries a case-insensitive description match in the
     * city, then a remote create when idCidadeUnico is set, and else returns empty. An explicit id
     * that finds nothing returns empty without trying the later steps.
     */
    @Override
    public Optional<Logradouro> buscaOuCriaLogradouro(LogradouroDTO logradouroDTO) {
        if (StringUtils.isBlank(logradouroDTO.getDescricao())) {
            return Optional.empty();
        }

        // Runs before any field is read, so the lookups and the remote save see the converted
        // values.
        ConvertToUpperCase.convert(logradouroDTO);

        if (Objects.nonNull(logradouroDTO.getId())) {
            return logradouroRepository.findByCidadeIdAndLogradouro(logradouroDTO.getIdCidade(), logradouroDTO.getId());
        }

        List<Logradouro> logradouros = logradouroRepository.findByCidadeIdAndDescricaoIgnoreCase(logradouroDTO.getIdCidade(), logradouroDTO.getDescricao());
        if (!logradouros.isEmpty()) {
            // Several matches of the same description collapse to one: the record with the
            // smallest inativo value. For a Boolean inativo, false orders before true, so an
            // active street is preferred.
            return logradouros.stream().min(Comparator.comparing(Logradouro::getInativo));
        }

        if (Objects.nonNull(logradouroDTO.getIdCidadeUnico())) {
            CidadeDTO cidadeDTO = new CidadeDTO();
            cidadeDTO.setId(logradouroDTO.getIdCidadeUnico());
            br.com.ralronex.unico.client.dto.LogradouroDTO novoLogradouro = new br.com.ralronex.unico.client.dto.LogradouroDTO();
            novoLogradouro.setDescricao(logradouroDTO.getDescricao());
            novoLogradouro.setCidade(cidadeDTO);

            // The local record is then read by the id that Único returned; if no such record
            // exists locally, the result is empty.
            br.com.ralronex.unico.client.dto.LogradouroDTO logradouroUnicoCriado = logradouroClientUnico.saveLogradouro(novoLogradouro);

            return logradouroRepository.findByIdUnico(logradouroUnicoCriado.getId());
        }

        return Optional.empty();
    }

    @Override
    public Optional<Logradouro> findByLogradouroAndCidadeEntidadePrincipal(Long codigo) {
        return logradouroRepository.findByLogradouroAndCidadeEntidadePrincipal(codigo);
    }

    @Override
    public Page<Logradouro> findAllByCidadeEntidadePrincipal(Pageable page) {
        return logradouroRepository.findAllByCidadeEntidadePrincipal(page);
    }
}
