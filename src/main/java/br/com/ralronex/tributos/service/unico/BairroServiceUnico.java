/*
 * Finds a bairro locally or, when none matches, creates it in the único service through
 * BairroClientUnico and reads back the local row that carries the new único id. The other two
 * methods only delegate to the repository.
 */
package br.com.ralronex.tributos.service.unico;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bairro;
import br.com.ralronex.tributos.dto.BairroDTO;
import br.com.ralronex.tributos.repository.BairroRepository;
import br.com.ralronex.tributos.service.BairroService;
import br.com.ralronex.tributos.util.ConvertToUpperCase;
import br.com.ralronex.unico.client.dto.CidadeDTO;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public class BairroServiceUnico extends CrudService<Bairro, Long> implements BairroService {

    private BairroRepository bairroRepository;
    private BairroClientUnico bairroClientUnico;

    public BairroServiceUnico(final BairroRepository bairroRepository, final BairroClientUnico bairroClientUnico) {
        this.bairroRepository = bairroRepository;
        this.bairroClientUnico = bairroClientUnico;
    }

    @Override
    public Optional<Bairro> buscaOuCriaBairro (final BairroDTO bairroDTO) {
        if (StringUtils.isBlank(bairroDTO.getDescricao())) {
            return Optional.empty();
        }

        // Runs before any lookup, so the description used both to search and to create is the one
        // this conversion leaves in the DTO.
        ConvertToUpperCase.convert(bairroDTO);

        // When an id is given, the result comes only from the repository query for that city and
        // id, and nothing is created if it is absent.
        if (Objects.nonNull(bairroDTO.getId())) {
            return bairroRepository.findByCidadeIdAndBairro(bairroDTO.getIdCidade(), bairroDTO.getId());
        }

        List<Bairro> bairros = bairroRepository.findByCidadeIdAndDescricaoIgnoreCase(bairroDTO.getIdCidade(), bairroDTO.getDescricao());

        if (!bairros.isEmpty()) {
            // Several matches are narrowed to the smallest inativo value. For a Boolean flag,
            // false sorts first, so an active bairro wins over an inactive one.
            return bairros.stream().min(Comparator.comparing(Bairro::getInativo));
        }

        if (Objects.nonNull(bairroDTO.getIdCidadeUnico())) {
            var novoBairro = new br.com.ralronex.unico.client.dto.BairroDTO();

            novoBairro.setDescricao(bairroDTO.getDescricao());

            CidadeDTO cidadeDTO = new CidadeDTO();
            cidadeDTO.setId(bairroDTO.getIdCidadeUnico());
            novoBairro.setCidade(cidadeDTO);

            br.com.ralronex.unico.client.dto.BairroDTO novoBairroCriado = bairroClientUnico.saveBairro(novoBairro);

            // Creation needs the city's único id. The return is the local row whose idunico equals
            // the id the único service returned, or empty if no such row exists.
            return this.bairroRepository.findByIdunico(novoBairroCriado.getId());
        }

        return Optional.empty();
    }

    @Override
    public Optional<Bairro> findByBairroAndCidadeEntidadePrincipal(Long codigo) {
        return this.bairroRepository.findByBairroAndCidadeEntidadePrincipal(codigo);
    }

    @Override
    public Page<Bairro> findAllByCidadeEntidadePrincipal(final Pageable page) {
        return this.bairroRepository.findAllByCidadeEntidadePrincipal(page);
    }

}
