/*
 * Assigns each boleto-model entry a sequential number (sequencia) and keeps a database sequence
 * named by SEQUENCE_MODELO_BLOQUETO_SEQUENCE that cycles from 1 to the number of entries. Each
 * save, afterSave and delete drops that sequence and then recreates it, so its range follows the
 * current row count. retonarSequenciaAtual reads the sequence to choose which entry to use, and
 * recuperarSequenciaModeloBloqueto maps that number back to the entry.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloBoletoSequencia;
import br.com.ralronex.tributos.repository.ModeloBoletoSequenciaRepository;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import lombok.RequiredArgsConstructor;

import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class ModeloBoletoSequenciaService extends CrudService<ModeloBoletoSequencia, Long> {
    
    private final ModeloBoletoSequenciaRepository modeloBoletoSequenciaRepository;
    
    private final SequenceGeneratorRepository sequenceGeneratorRepository;
        
    private static final String SEQUENCE_MODELO_BLOQUETO_SEQUENCE = "s05modelobloquetoseq";

	@Override
	public ModeloBoletoSequencia save(ModeloBoletoSequencia entity, Authentication authentication) {
		// findMaxSequencia may return null when there are no rows, which becomes 0. The new entry
		// then gets max + 1: 1 for an empty table, or 5 when the highest is 4.
		Long proximaSequencia = Optional.ofNullable(modeloBoletoSequenciaRepository.findMaxSequencia()).orElse(0L);
		
		entity.setSequencia(proximaSequencia + 1);
		
		ModeloBoletoSequencia modeloBoletoSequencia = modeloBoletoSequenciaRepository.save(entity);
		
		// The sequence is dropped before it is recreated because criarSequence only creates one
		// when no valid sequence is found, and a leftover sequence would keep its old upper bound.
		this.removerSequence();
		
		this.criarSequence();
		
		return modeloBoletoSequencia; 
	}
	
	@Override
	public void afterSave(final ModeloBoletoSequencia entity, final Authentication authentication) {
		this.removerSequence();
		
		this.criarSequence();
	}
	
	@Override
	public void delete(ModeloBoletoSequencia entity, Authentication authentication) {
		modeloBoletoSequenciaRepository.deleteById(entity.getId());
		
		// Renumbering runs before the sequence is rebuilt, so the numbers 1..count match the cycle
		// range that criarSequence creates.
		reordernarSequencia();
						
		this.removerSequence();
		
		this.criarSequence();
	}
	
	/**
	 * Numbers all entries 1, 2, 3… in ascending id order, which closes gaps. For example, ids 3, 7
	 * and 9 holding sequencias 1, 3 and 4 become 1, 2 and 3.
	 */
	public void reordernarSequencia() {		
		List<ModeloBoletoSequencia> modeloBoletoSequenciasOrdenado = modeloBoletoSequenciaRepository.findAllByOrderByIdAsc();
		
		if(!modeloBoletoSequenciasOrdenado.isEmpty()) {
			AtomicLong novaSequencia = new AtomicLong(1);
			
			modeloBoletoSequenciasOrdenado.stream()
				.forEach(modeloBoletoSequencia -> modeloBoletoSequencia.setSequencia(novaSequencia.getAndIncrement()));
			
			modeloBoletoSequenciaRepository.saveAll(modeloBoletoSequenciasOrdenado);
		}
	}
	
	public void removerSequence() {
		Boolean sequenceExists = sequenceGeneratorRepository.sequenceExistsBySequenceName(SEQUENCE_MODELO_BLOQUETO_SEQUENCE);
		
		if(sequenceExists) {
			sequenceGeneratorRepository.dropSequence(SEQUENCE_MODELO_BLOQUETO_SEQUENCE);
		}
	}
	
	public void criarSequence() {
		// No sequence is created for zero or one entry; retonarSequenciaAtual returns 1 directly
		// for a single entry.
		if(modeloBoletoSequenciaRepository.count() > 1) {
			Boolean sequenceExists = sequenceGeneratorRepository.sequenceExistsBySequenceName(SEQUENCE_MODELO_BLOQUETO_SEQUENCE);
			
			Long currentSequenceValue = sequenceExists ? sequenceGeneratorRepository.getNextVal(SEQUENCE_MODELO_BLOQUETO_SEQUENCE) : null;
			
			// The existing sequence is kept only when the value from getNextVal lies in 1..count.
			// Otherwise a cycling sequence from 1 to count is created.
			boolean isCurrentSequenceValid = sequenceExists && currentSequenceValue != null && currentSequenceValue >= 1  && currentSequenceValue <= modeloBoletoSequenciaRepository.count();
			
			if(!isCurrentSequenceValid) { 
				sequenceGeneratorRepository.createSequenceWithCycle(SEQUENCE_MODELO_BLOQUETO_SEQUENCE, 1, (int)modeloBoletoSequenciaRepository.count());			
			}
		}
	}

	public Optional<ModeloBoletoSequencia> recuperarSequenciaModeloBloqueto(Long sequencia) {
		return modeloBoletoSequenciaRepository.findBySequencia(sequencia);
	}
	
	/**
	 * With exactly one entry the answer is always 1. Otherwise the value from getNextVal is
	 * returned when it lies in 1..count, and in every other case, including zero entries with no
	 * sequence, a validation exception is thrown.
	 */
	public Long retonarSequenciaAtual() {	
		if(modeloBoletoSequenciaRepository.count() == 1) {
			return 1L;
		}
		
		Boolean sequenceExists = sequenceGeneratorRepository.sequenceExistsBySequenceName(SEQUENCE_MODELO_BLOQUETO_SEQUENCE);
		
		Long currentSequenceValue = sequenceExists ? sequenceGeneratorRepository.getNextVal(SEQUENCE_MODELO_BLOQUETO_SEQUENCE) : null;
		
		boolean isCurrentSequenceValid = sequenceExists && currentSequenceValue != null && currentSequenceValue >= 1  && currentSequenceValue <= modeloBoletoSequenciaRepository.count();
				
		if(isCurrentSequenceValid) {
			return currentSequenceValue;
		}
		
		throw new EloValidationException(String.format("Não foi possível recuperar a sequência para a geração do boleto %s", isCurrentSequenceValid));
	}
}
