package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.repository.BairroRepository;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.util.ConvertToUpperCase;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

/**
 * Neighbourhoods kept in the tax database itself (ralronex.unico.enable=false): finds one by code
 * or name within a city, and creates it locally with the city's next code when it does not exist.
 */
public class BairroServiceImpl extends CrudService<Bairro, Long> implements BairroService {

    private final BairroRepository bairroRepository;

    public BairroServiceImpl(BairroRepository bairroRepository) {
        this.bairroRepository = bairroRepository;
    }

    /**
     * A blank name gives empty. With a code only that neighbourhood of the city is looked up.
     * Otherwise an existing one of the same name in the city is returned (an active one first), or
     * a new one is created when the city is given.
     */
    @Override
    public Optional<Bairro> buscaOuCriaBairro(BairroDTO bairroDTO) {
        if (StringUtils.isBlank(bairroDTO.getDescricao())) {
            return Optional.empty();
        }
        ConvertToUpperCase.convert(bairroDTO);

        if (Objects.nonNull(bairroDTO.getId())) {
            return bairroRepository.findByCidadeIdAndBairro(bairroDTO.getIdCidade(), bairroDTO.getId());
        }

        List<Bairro> bairros = bairroRepository.findByCidadeIdAndDescricaoIgnoreCase(bairroDTO.getIdCidade(), bairroDTO.getDescricao());
        if (!bairros.isEmpty()) {
            return bairros.stream().min(Comparator.comparing(Bairro::getInativo));
        }

        if (Objects.isNull(bairroDTO.getIdCidade())) {
            return Optional.empty();
        }
        Bairro novoBairro = new Bairro();
        novoBairro.setCidade(getEm().getReference(Cidade.class, bairroDTO.getIdCidade()));
        novoBairro.setBairro(proximoCodigo(bairroDTO.getIdCidade()));
        novoBairro.setDescricao(bairroDTO.getDescricao());
        novoBairro.setInativo(Boolean.FALSE);
        novoBairro.setCorreto(Boolean.FALSE);
        novoBairro.setExclusaoLogica(Boolean.FALSE);
        return Optional.of(save(novoBairro, null));
    }

    @Override
    public Optional<Bairro> findByBairroAndCidadeEntidadePrincipal(Long codigo) {
        return bairroRepository.findByBairroAndCidadeEntidadePrincipal(codigo);
    }

    @Override
    public Page<Bairro> findAllByCidadeEntidadePrincipal(Pageable pageable) {
        return bairroRepository.findAllByCidadeEntidadePrincipal(pageable);
    }

    /** The highest neighbourhood code of the city plus one (1 for a city without any). */
    private Long proximoCodigo(Long idCidade) {
        Long maior = getEm().createQuery("select max(b.bairro) from bairro b where b.cidade.id = :cidade", Long.class)
                .setParameter("cidade", idCidade)
                .getSingleResult();
        return Objects.isNull(maior) ? 1L : maior + 1;
    }
}
