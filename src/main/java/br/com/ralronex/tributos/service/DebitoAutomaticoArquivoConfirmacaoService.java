/*
 * Pages automatic debit confirmation file records, with an optional RSQL filter, and maps each
 * page element to a DTO. It also reports whether a file is already recorded for a given convênio
 * code, bank code and NSA. The EntityManager is used only to build RSQL specifications.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.DebitoAutomaticoArquivoConfirmacao;
import br.com.ralronex.tributos.dto.DebitoAutomaticoArquivoConfirmacaoDTO;
import br.com.ralronex.tributos.repository.DebitoAutomaticoArquivoConfirmacaoRepository;

import java.util.Optional;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class DebitoAutomaticoArquivoConfirmacaoService extends CrudService<DebitoAutomaticoArquivoConfirmacao, Long> {

    private final DebitoAutomaticoArquivoConfirmacaoRepository debitoAutomaticoArquivoConfirmacaoRepository;
    private final EntityManager em;

    /**
     * Each entity in the page is converted with DebitoAutomaticoArquivoConfirmacaoDTO.toDto, and
     * the page metadata is kept.
     */
    public Page<DebitoAutomaticoArquivoConfirmacaoDTO> findAllArquivos(String search, Pageable pageable) {
        return findByRsql(search, pageable).map(DebitoAutomaticoArquivoConfirmacaoDTO::toDto);
    }

    /**
     * An empty Optional returns all records, paged. A present string is turned into a JPA
     * Specification over the confirmation entity, and only matching records are paged.
     */
    public Page<DebitoAutomaticoArquivoConfirmacao> findByRsql(Optional<String> search, Pageable pageable) {
        if (search.isPresent()) {
            Specification<DebitoAutomaticoArquivoConfirmacao> specification = Specification.where(RsqlUtils.createSpecFrom(em, DebitoAutomaticoArquivoConfirmacao.class, search.get(), Optional.empty()));
            return debitoAutomaticoArquivoConfirmacaoRepository.findAll(specification, pageable);
        }
        return debitoAutomaticoArquivoConfirmacaoRepository.findAll(pageable);
    }

    /**
     * Returns true when any record matches all three values: convênio code, bank code and NSA.
     */
    public Boolean existsArquivoImportado(String codigoConvenio, Long codigoBanco, Long nsa) {
        return debitoAutomaticoArquivoConfirmacaoRepository.findByCodigoConvenioAndCodigoBancoAndNsa(codigoConvenio, codigoBanco, nsa).isPresent();
    }

}
