package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Cidade;
import br.com.ralronex.tributos.domain.UnidadeFederacao;
import br.com.ralronex.tributos.dto.CidadeDTO;
import br.com.ralronex.tributos.repository.CidadeRepository;
import br.com.ralronex.tributos.service.CidadeService;
import br.com.ralronex.tributos.service.UnidadeFederacaoService;
import br.com.ralronex.tributos.util.ConvertToUpperCase;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Cities kept in the tax database itself (ralronex.unico.enable=false): finds a city by id or by
 * name and UF, and creates it locally when the UF exists and the city does not.
 */
public class CidadeServiceImpl extends CrudService<Cidade, Long> implements CidadeService {

    @Autowired
    private CidadeRepository cidadeRepository;

    @Autowired
    private UnidadeFederacaoService unidadeFederacaoService;

    /**
     * A blank name gives empty. With an id only that city is looked up. Otherwise an existing city
     * of the same name and UF is returned (an active one first); a new active city is created when
     * the UF is known, and empty is returned when it is not.
     */
    @Override
    public Optional<Cidade> buscaOuCriaCidade(CidadeDTO cidadeDTO) {
        if (StringUtils.isBlank(cidadeDTO.getDescricao())) {
            return Optional.empty();
        }
        ConvertToUpperCase.convert(cidadeDTO);

        if (Objects.nonNull(cidadeDTO.getId())) {
            return cidadeRepository.findById(cidadeDTO.getId());
        }

        List<Cidade> cidades = cidadeRepository.findByDescricaoIgnoreCaseAndUnidadeFederacaoIgnoreCase(
                cidadeDTO.getDescricao(), cidadeDTO.getUf());
        if (!cidades.isEmpty()) {
            return cidades.stream().max(Comparator.comparing(Cidade::getAtiva));
        }

        List<UnidadeFederacao> ufs = unidadeFederacaoService.findByUnidadeFederacaoIgnoreCase(cidadeDTO.getUf());
        if (ufs.isEmpty()) {
            return Optional.empty();
        }
        Cidade novaCidade = new Cidade();
        novaCidade.setDescricao(cidadeDTO.getDescricao());
        novaCidade.setUnidadeFederacao(ufs.get(0).getUnidadeFederacao());
        novaCidade.setAtiva(Boolean.TRUE);
        return Optional.of(save(novaCidade, null));
    }
}
