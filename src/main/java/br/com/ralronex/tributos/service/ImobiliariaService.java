/*
 * Manages imobiliária records, each tied to a pessoa and optionally to a cadastro geral found by
 * tipo and number. Reads use the inherited RSQL search and findById, mapped to ImobiliariaDTO.
 * save and edit copy pessoa, ativo and the resolved cadastro geral onto an entity, then check that
 * the pessoa is not in another imobiliária whose cadastro geral is not logically excluded before
 * writing. delete refuses while the repository reports linked cadastros.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Imobiliaria;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.dto.ImobiliariaDTO;
import br.com.ralronex.tributos.repository.ImobiliariaRepository;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;

@Service
public class ImobiliariaService extends ReadOnlyService<Imobiliaria, Long> {

    private final ImobiliariaRepository imobiliariaRepository;
    private final CadastroGeralService cadastroGeralService;

    public ImobiliariaService(ImobiliariaRepository imobiliariaRepository, CadastroGeralService cadastroGeralService) {
        this.imobiliariaRepository = imobiliariaRepository;
        this.cadastroGeralService = cadastroGeralService;
    }

    public Page<ImobiliariaDTO> getImobiliarias(String search, Pageable pageable) {
        // The search string goes to the inherited findByRsql; mapping the Page keeps its paging
        // metadata while turning each entity into a DTO.
        Page<Imobiliaria> imobiliariasPaged = findByRsql(search, pageable);
        return imobiliariasPaged.map(ImobiliariaDTO::of);
    }

    public ImobiliariaDTO getResumo(Long id) {
        // The not-found message is fixed and does not include the requested id.
        final Imobiliaria imobiliariasCadastro = this.imobiliariaRepository.findById(id)
                .orElseThrow(() -> new EloValidationException("Não foi possível encontrar os dados da imobiliária."));

        return ImobiliariaDTO.of(imobiliariasCadastro);
    }

    public void delete(Long id) {
        // Boolean.TRUE.equals treats a null answer from the repository like false, so deletion
        // goes ahead.
        if (Boolean.TRUE.equals(imobiliariaRepository.hasCadastroVinculado(id))) {
            throw new EloValidationException("Não é possível remover esta Imobiliária pois existem cadastros vinculados.");
        }
        imobiliariaRepository.deleteById(id);
    }

    /**
     * A pessoa may belong to only one imobiliária whose cadastro geral is not logically excluded.
     * Rows with the given id (by default the DTO's) are dropped so an edit does not match itself.
     * For a null id, every match counts. The message names the first other one found.
     */
    private void validaVinculoPessoaImobiliaria(ImobiliariaDTO imobiliariaDTO) {
        validaVinculoPessoaImobiliaria(imobiliariaDTO, imobiliariaDTO.getId());
    }

    private void validaVinculoPessoaImobiliaria(ImobiliariaDTO imobiliariaDTO, Long id) {
        List<Imobiliaria> imobiliarias = imobiliariaRepository
                .findByPessoaIdAndCadastroGeralExclusaoLogicaFalse(imobiliariaDTO.getPessoa().getId()).stream()
                .filter(imobiliaria -> !imobiliaria.getId().equals(id)).collect(Collectors.toList());

        if (!imobiliarias.isEmpty())
            throw new EloValidationException(
                    String.format("Pessoa já vinculada com outra imobiliária %d", imobiliarias.get(0).getId()));
    }

    /**
     * The cadastro geral lookup runs before the pessoa check, so an unknown tipo/number is
     * reported first; either failure throws before the repository save, so nothing is written.
     */
    public ImobiliariaDTO save(ImobiliariaDTO imobiliariaDTO) {
        Imobiliaria imobiliaria = new Imobiliaria();
        imobiliaria.setId(imobiliariaDTO.getId());
        imobiliaria.setPessoa(imobiliariaDTO.getPessoa());
        imobiliaria.setCadastroGeral(buscaCadastroGeral(imobiliariaDTO));
        imobiliaria.setAtivo(imobiliariaDTO.getAtivo());
        validaVinculoPessoaImobiliaria(imobiliariaDTO);
        return ImobiliariaDTO.of(imobiliariaRepository.save(imobiliaria));
    }

    /**
     * Loads by the path id and replaces cadastro geral, pessoa and ativo from the DTO. The pessoa
     * check filters by the path id.
     */
    public ImobiliariaDTO edit(Long id, ImobiliariaDTO imobiliariaDTO) {

        final Imobiliaria imobiliaria = imobiliariaRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Imobiliária %d não encontrada!", id)));

        // Unlike save, the id is never taken from the DTO, so the row loaded under the path id is
        // the one written.
        imobiliaria.setCadastroGeral(buscaCadastroGeral(imobiliariaDTO));
        imobiliaria.setPessoa(imobiliariaDTO.getPessoa());
        imobiliaria.setAtivo(imobiliariaDTO.getAtivo());
        validaVinculoPessoaImobiliaria(imobiliariaDTO, id);
        return ImobiliariaDTO.of(imobiliariaRepository.save(imobiliaria));
    }

    /**
     * Returns null when tipo or number is missing, leaving the entity with no cadastro geral; when
     * both are given but unmatched it throws, e.g. "Cadastro 2/15 não encontrado!".
     */
    private CadastroGeral buscaCadastroGeral(ImobiliariaDTO imobiliariaDTO) {
        if (Objects.nonNull(imobiliariaDTO.getTipoCadastro())
                && Objects.nonNull(imobiliariaDTO.getCadastroGeral())) {
            return cadastroGeralService.findByTipoCadastroAndCadastroGeral(
                            TipoCadastro.fromValue(imobiliariaDTO.getTipoCadastro()), imobiliariaDTO.getCadastroGeral())
                    .orElseThrow(() -> new EloValidationException(
                            String.format("Cadastro %d/%d não encontrado!", imobiliariaDTO.getTipoCadastro(),
                                    imobiliariaDTO.getCadastroGeral())));
        }
        return null;
    }
}
