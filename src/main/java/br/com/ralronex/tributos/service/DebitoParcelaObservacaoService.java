/*
 * Reads and stores observations on a single debit installment, keyed like a debit plus the
 * installment number. saveObservacaoParcela fills a missing date, user and sequence into the DTO,
 * then copies it into a new entity and persists that. saveAll persists entities exactly as given.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.DebitoParcelaObservacao;
import br.com.ralronex.tributos.dto.DebitoParcelaObservacaoDTO;
import br.com.ralronex.tributos.repository.DebitoParcelaObservacaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DebitoParcelaObservacaoService {
	
	private final DebitoParcelaObservacaoRepository debitoParcelaObservacaoRepository;
	
    public DebitoParcelaObservacaoService(DebitoParcelaObservacaoRepository debitoParcelaObservacaoRepository) {
        this.debitoParcelaObservacaoRepository = debitoParcelaObservacaoRepository;
    }

    public List<DebitoParcelaObservacao> findByDebitoParcela(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral, Long divida, Long subdivida, Long parcela) {
        return debitoParcelaObservacaoRepository.findObservacoesParcelas(entidade, exercicio, tipoCadastro, cadastroGeral, divida, subdivida, parcela);
    }
    
    /**
     * Items are saved unchanged in one transaction; unlike saveObservacaoParcela, no date, user or
     * sequence is filled here.
     */
    @Transactional
    public void saveAll(Iterable<DebitoParcelaObservacao> observacoes) {
    	debitoParcelaObservacaoRepository.saveAll(observacoes);
    }
    
	/**
	 * Defaults are written into the DTO itself, so the caller's object is changed.
	 */
	public DebitoParcelaObservacao saveObservacaoParcela(DebitoParcelaObservacaoDTO observacaoDTO) {
		if(Objects.isNull(observacaoDTO.getDataInclusao())) {
			observacaoDTO.setDataInclusao(LocalDate.now());					
		}
			
		if(Objects.isNull(observacaoDTO.getUsuario())) {
			observacaoDTO.setUsuario(SecurityUtils.getUserAise());
		}
		// The sequence is the last one for the same installment key plus one; a last sequence of 7
		// yields 8.
		if(Objects.isNull(observacaoDTO.getId().getSequencia())) {
			observacaoDTO.getId().setSequencia(
						debitoParcelaObservacaoRepository.findLastSequence(
								observacaoDTO.getId().getEntidade(), 
								observacaoDTO.getId().getExercicio(), 
								observacaoDTO.getId().getTipoCadastro(), 
								observacaoDTO.getId().getCadastroGeral(), 
								observacaoDTO.getId().getDivida(), 
								observacaoDTO.getId().getSubDivida(), 
								observacaoDTO.getId().getParcela()
						) + 1L);
		}
		
		// The entity receives the DTO's own id object rather than a copy, so the key and its
		// assigned sequence are shared between the two.
		DebitoParcelaObservacao observacao =  new DebitoParcelaObservacao();
		observacao.setId(observacaoDTO.getId());
		observacao.setObservacao(observacaoDTO.getObservacao());
		observacao.setUsuario(observacaoDTO.getUsuario());
		observacao.setDataInclusao(observacaoDTO.getDataInclusao());
		return debitoParcelaObservacaoRepository.save(observacao);
	}
	
}
