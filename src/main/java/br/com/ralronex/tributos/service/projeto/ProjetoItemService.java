/*
 * Loads one project by its composite key and turns each of its items into a certificate-document
 * item DTO. The key pairs the context's main entity with the given number and year. If no project
 * matches, ProjetoNotFoundException is thrown.
 */
package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoItem;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.dto.DocumentoCertidaoItemDTO;
import br.com.ralronex.tributos.repository.projeto.ProjetoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.exception.projeto.ProjetoNotFoundException;

import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProjetoItemService {

    private final ProjetoRepository projetoRepository;
    private final ContextService contextService;

    public List<DocumentoCertidaoItemDTO> loadItensDocumentoCertidao(Long numeroProjeto, Long exercicioProjeto) {
        ProjetoPK projetoPK = new ProjetoPK();
        // The entity is not a parameter here; it always comes from ContextService.
        projetoPK.setEntidade(contextService.getEntidadePrincipal());
        projetoPK.setProjeto(numeroProjeto);
        projetoPK.setExercicio(exercicioProjeto);

        Projeto projeto = projetoRepository.findById(projetoPK)
                .orElseThrow(() -> new ProjetoNotFoundException(projetoPK));

        // A null item collection gives an empty list instead of an error, and the result follows
        // the collection's iteration order.
        return Optional.ofNullable(projeto.getItens())
                .stream()
                .flatMap(Collection::stream)
                .map(this::buildItemDocumentoCertidao)
                .collect(Collectors.toList());
    }

    private DocumentoCertidaoItemDTO buildItemDocumentoCertidao(ProjetoItem projetoItem) {
        DocumentoCertidaoItemDTO dto = new DocumentoCertidaoItemDTO();
        // Each related lookup may be null; when it is, the matching id on the DTO is simply left
        // unset.
        Optional.ofNullable(projetoItem.getTipoSegmento()).ifPresent(tipo -> dto.setIdTipoSegmento(tipo.getId()));
        Optional.ofNullable(projetoItem.getUtilizacao()).ifPresent(util -> dto.setIdUtilizacao(util.getId()));
        Optional.ofNullable(projetoItem.getTipoConstrucao()).ifPresent(tipo -> dto.setIdTipoConstrucao(tipo.getId()));
        dto.setArea(projetoItem.getArea());
        dto.setAreaCoberta(projetoItem.getAreaCoberta());
        dto.setAreaDescoberta(projetoItem.getAreaDescoberta());
        // Every item built here starts with both flags set to false.
        dto.setAtualizado(Boolean.FALSE);
        dto.setRegular(Boolean.FALSE);
        return dto;
    }

}
