/*
 * Builds, stores and reads the items of a protest remittance. create makes one item per protest,
 * carrying the document's Pessoa and the tipo vinculo of the registration's principal owner.
 * createItens makes one item for each person linked to the document, with vinculo PRINCIPAL or
 * SOCIO. Sequence numbers come from the caller: findNextSequence gives a starting value, which
 * create takes as is and createItens consumes through a shared AtomicLong. The other methods pass
 * lookups to ProtestoRemessaItemRepository, and saveAll stores a built list.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.TipoVinculo;
import br.com.ralronex.tributos.domain.Vinculo;
import br.com.ralronex.tributos.domain.protesto.Protesto;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessa;
import br.com.ralronex.tributos.domain.protesto.ProtestoRemessaItem;
import br.com.ralronex.tributos.dto.ProtestoRemessaItemDTO;
import br.com.ralronex.tributos.repository.ProtestoRemessaItemRepository;
import br.com.ralronex.tributos.util.LongUtils;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ProtestoRemessaItemService extends CrudService<ProtestoRemessaItem, Long> {

    private final ProtestoRemessaItemRepository protestoRemessaItemRepository;

    public void saveAll(List<ProtestoRemessaItem> protestos) {
        protestoRemessaItemRepository.saveAll(protestos);
    }

    public List<ProtestoRemessaItem> findByProtestoRemessa(ProtestoRemessa protestoRemessa) {
        return protestoRemessaItemRepository.findByProtestoRemessa(protestoRemessa);
    }

    /**
     * When a protest has several items, the one with the highest id is returned.
     */
    public Optional<ProtestoRemessaItem> findByProtesto(Protesto protesto) {
        return protestoRemessaItemRepository.findFirstByProtestoOrderByIdDesc(protesto);
    }

    /**
     * Derives the next number from the last sequence stored for the given entidade, exercicio and
     * remessa by passing it through LongUtils.incrementAndGet.
     */
    public Long findNextSequence(Long entidade, Long exercicio, Long remessa) {
        return LongUtils.incrementAndGet(protestoRemessaItemRepository.findLastSequence(entidade, exercicio, remessa));
    }

    public ProtestoRemessaItem create(ProtestoRemessa protestoRemessa, Protesto protesto, Long sequencia) {
        ProtestoRemessaItem protestoRemessaItem = new ProtestoRemessaItem();
        protestoRemessaItem.setProtesto(protesto);
        protestoRemessaItem.setCodigoProtesto(protesto.getProtesto());
        protestoRemessaItem.setProtestoRemessa(protestoRemessa);
        protestoRemessaItem.setSequencia(sequencia);
        // Document fields are read directly here, so the protest needs a document with a non-null
        // TipoCadastro.
        protestoRemessaItem.setExercicioDocumento(protesto.getDocumento().getExercicio());
        protestoRemessaItem.setTipoDocumento(protesto.getDocumento().getTipoDocumento());
        protestoRemessaItem.setDocumento(protesto.getDocumento().getDocumento());
        protestoRemessaItem.setCadastroGeral(protesto.getDocumento().getCodigoCadastroGeral());
        protestoRemessaItem.setTipoCadastro(protesto.getDocumento().getTipoCadastro().getValue());
        protestoRemessaItem.setPessoa(protesto.getDocumento().getPessoa());
        protestoRemessaItem.setExercicioProtesto(protesto.getExercicio());
        // getProprietarioPrincipal returns an Optional, which flatMap unwraps. A missing
        // registration, principal owner, Vinculo or TipoVinculo at any step leaves the item's
        // vinculo null.
        protestoRemessaItem.setVinculo(
                Optional.ofNullable(protesto.getDocumento())
                        .map(Documento::getCadastroGeral)
                        .map(CadastroGeral::getProprietarioPrincipal)
                        .flatMap(optional -> optional)
                        .map(Proprietario::getVinculo)
                        .map(Vinculo::getTipoVinculo)
                        .map(TipoVinculo::getValue)
                        .orElse(null)
        );
        return protestoRemessaItem;
    }

    /**
     * An empty documentoPessoas list gives an empty result and leaves the counter unchanged.
     */
    public List<ProtestoRemessaItem> createItens(ProtestoRemessa protestoRemessa, Protesto protesto, AtomicLong sequencia) {
        return protesto.getDocumento().getDocumentoPessoas().stream()
                .map(documentoPessoa -> {
                    ProtestoRemessaItem protestoRemessaItem = new ProtestoRemessaItem();
                    protestoRemessaItem.setProtesto(protesto);
                    protestoRemessaItem.setCodigoProtesto(protesto.getProtesto());
                    protestoRemessaItem.setProtestoRemessa(protestoRemessa);
                    // getAndIncrement hands out consecutive numbers and leaves the counter one
                    // past the last. Starting at 4 with three people gives 4, 5 and 6 and leaves
                    // 7, so the next protest sharing the counter carries on from there.
                    protestoRemessaItem.setSequencia(sequencia.getAndIncrement());
                    protestoRemessaItem.setExercicioDocumento(protesto.getDocumento().getExercicio());
                    protestoRemessaItem.setTipoDocumento(protesto.getDocumento().getTipoDocumento());
                    protestoRemessaItem.setDocumento(protesto.getDocumento().getDocumento());
                    protestoRemessaItem.setCadastroGeral(protesto.getDocumento().getCodigoCadastroGeral());
                    protestoRemessaItem.setTipoCadastro(protesto.getDocumento().getTipoCadastro().getValue());
                    // Unlike create, each item carries the linked person rather than the
                    // document's own Pessoa.
                    protestoRemessaItem.setPessoa(documentoPessoa.getPessoa());
                    protestoRemessaItem.setExercicioProtesto(protesto.getExercicio());
                    final TipoVinculo vinculo;
                    // A null principal flag counts as not principal, so that person is marked
                    // SOCIO.
                    if (Boolean.TRUE.equals(documentoPessoa.getPrincipal())) {
                        vinculo = TipoVinculo.PRINCIPAL;
                    } else {
                        vinculo = TipoVinculo.SOCIO;
                    }
                    protestoRemessaItem.setVinculo(vinculo.getValue());
                    return protestoRemessaItem;
                })
                .collect(Collectors.toList());
    }

    /**
     * Loads the remittance's items and wraps each one in a ProtestoRemessaItemDTO through its
     * constructor, keeping the repository's order.
     */
    public List<ProtestoRemessaItemDTO> findByProtestoRemessaAndBuildProtestoRemessaItemDTO(ProtestoRemessa protestoRemessa) {
        return findByProtestoRemessa(protestoRemessa)
                .stream()
                .map(ProtestoRemessaItemDTO::new)
                .collect(Collectors.toList());
    }

}
