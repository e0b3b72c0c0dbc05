/*
 * Service for the items of a negativation lot whose lookups and link to a generated negativacao go
 * straight to the item repository, while alterarResponsavel changes the person an item is charged
 * to. That change runs in one transaction and checks, in order, that the item exists, that it has
 * no negativacao and its lote is still at SIMULACAO_GERADA, that the cadastro is not mobiliário,
 * that the chosen person owns the cadastro, and that the person's CPF/CNPJ has no exclusion. Any
 * failed check throws EloValidationException before the item is changed.
 */
package br.com.ralronex.tributos.service.lotenegativacao;

import static br.com.ralronex.tributos.enums.lotenegativacao.SituacaoLoteNegativacao.SIMULACAO_GERADA;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.lotenegativacao.LoteNegativacaoItem;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.lotenegativacao.ItensLoteNegativacaoDTO;
import br.com.ralronex.tributos.repository.lotenegativacao.LoteNegativacaoItemRepository;

import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class LoteNegativacaoItemService extends CrudService<LoteNegativacaoItem, Long> {

    private final LoteNegativacaoItemRepository loteNegativacaoItemRepository;

    public Long getNextItemSequenceByLoteId(Long id) {
        return loteNegativacaoItemRepository.getNextItemSequenceByLoteId(id);
    }

    public List<String> findPessoaCpfCnpjComExclusao(List<String> cnpjCpf) {
        return loteNegativacaoItemRepository.findPessoaCpfCnpjComExclusao(cnpjCpf);
    }

    /**
     * Only the negativacao's id is passed on, so the argument must be non-null; a null one fails
     * with NullPointerException before the repository is reached.
     */
    public void setNegativacao(Long id, Negativacao negativacao) {
        loteNegativacaoItemRepository.setNegativacaoById(id, negativacao.getId());
    }

    @Transactional
    public ItensLoteNegativacaoDTO alterarResponsavel(Long idItem, Long idPessoa) {
        LoteNegativacaoItem item = findById(idItem)
                .orElseThrow(() -> new EloValidationException(String.format("Item de Negativação '%d' não encontrado", idItem)));

        if (Objects.nonNull(item.getNegativacao()) || !SIMULACAO_GERADA.equals(item.getLote().getSituacao())) {
            throw new EloValidationException("O vínculo só pode ser alterado enquanto a simulação não foi gerada em negativação.");
        }

        if (item.getCadastroGeral().getTipoCadastro().isMobiliario()) {
            throw new EloValidationException("Não é possível selecionar vínculo para cadastros mobiliários.");
        }

        // Owners without a person are skipped; a null idPessoa never matches any owner and so ends
        // in the same exception.
        Pessoa novaPessoa = item.getCadastroGeral().getProprietarios().stream()
                .map(Proprietario::getPessoa)
                .filter(pessoa -> Objects.nonNull(pessoa) && pessoa.getId().equals(idPessoa))
                .findFirst().orElseThrow(() -> new EloValidationException("O vínculo selecionado não pertence aos proprietários deste cadastro."));

        // The exclusion query is reused with a one-element list, so any returned value means this
        // person's CPF/CNPJ has an exclusion.
        boolean pessoaComExclusao = !findPessoaCpfCnpjComExclusao(List.of(novaPessoa.getCnpjCpf())).isEmpty();
        if (pessoaComExclusao) {
            throw new EloValidationException("A pessoa do vínculo selecionado possui exclusão de negativação cadastrada.");
        }

        // The new person starts as not valid with no invalid message, so a result from checking
        // the previous person is not kept.
        item.setPessoa(novaPessoa);
        item.setPessoaValida(Boolean.FALSE);
        item.setMensagemInvalida(null);

        return ItensLoteNegativacaoDTO.from(loteNegativacaoItemRepository.save(item));
    }

}
