package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.dto.LogradouroDTO;
import br.com.ralronex.tributos.repository.LogradouroRepository;
import br.com.ralronex.tributos.service.LogradouroService;
import br.com.ralronex.tributos.util.ConvertToUpperCase;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Streets kept in the tax database itself (ralronex.unico.enable=false): finds one by code or
 * name within a city, and creates it locally with the city's next code when it does not exist.
 */
public class LogradouroServiceImpl extends CrudService<Logradouro, Long> implements LogradouroService {

    private final LogradouroRepository logradouroRepository;

    public LogradouroServiceImpl(LogradouroRepository logradouroRepository) {
        this.logradouroRepository = logradouroRepository;
    }

    /**
     * A blank name gives empty. With a code only that street of the city is looked up. Otherwise
     * an existing one of the same name in the city is returned (an active one first), or a new one
     * is created when the city is given.
     */
    @Override
    public Optional<Logradouro> buscaOuCriaLogradouro(LogradouroDTO logradouroDTO) {
        if (StringUtils.isBlank(logradouroDTO.getDescricao())) {
            return Optional.empty();
        }
        ConvertToUpperCase.convert(logradouroDTO);

        if (Objects.nonNull(logradouroDTO.getId())) {
            return logradouroRepository.findByCidadeIdAndLogradouro(logradouroDTO.getIdCidade(), logradouroDTO.getId());
        }

        List<Logradouro> logradouros = logradouroRepository.findByCidadeIdAndDescricaoIgnoreCase(
                logradouroDTO.getIdCidade(), logradouroDTO.getDescricao());
        if (!logradouros.isEmpty()) {
            return logradouros.stream().min(Comparator.comparing(Logradouro::getInativo,
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }

        if (Objects.isNull(logradouroDTO.getIdCidade())) {
            return Optional.empty();
        }
        Logradouro novoLogradouro = new Logradouro();
        novoLogradouro.setCidade(getEm().getReference(Cidade.class, logradouroDTO.getIdCidade()));
        novoLogradouro.setLogradouro(proximoCodigo(logradouroDTO.getIdCidade()));
        novoLogradouro.setDescricao(logradouroDTO.getDescricao());
        novoLogradouro.setInativo(Boolean.FALSE);
        novoLogradouro.setCorreto(Boolean.FALSE);
        novoLogradouro.setDataCriacao(LocalDate.now());
        return Optional.of(save(novoLogradouro, null));
    }

    @Override
    public Optional<Logradouro> findByLogradouroAndCidadeEntidadePrincipal(Long codigo) {
        return logradouroRepository.findByLogradouroAndCidadeEntidadePrincipal(codigo);
    }

    @Override
    public Page<Logradouro> findAllByCidadeEntidadePrincipal(Pageable pageable) {
        return logradouroRepository.findAllByCidadeEntidadePrincipal(pageable);
    }

    /** The highest street code of the city plus one (1 for a city without any). */
    private Long proximoCodigo(Long idCidade) {
        Long maior = getEm().createQuery("select max(l.logradouro) from logradouro l where l.cidade.id = :cidade", Long.class)
                .setParameter("cidade", idCidade)
                .getSingleResult();
        return Objects.isNull(maior) ? 1L : maior + 1;
    }
}
