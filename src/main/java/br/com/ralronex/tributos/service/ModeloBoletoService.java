/*
 * Chooses the boleto model to use by turning the current value of the model sequence into its
 * ModeloBoletoSequencia entry, but only when the general parameter UTILIZA_SEQUENCIA_MODELO_BOLETO
 * is on.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.ModeloBoletoSequencia;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class ModeloBoletoService extends CrudService<ModeloBoleto, Long> {

	private final ModeloBoletoSequenciaService modeloBoletoSequenciaService;

	private final ParametroGeralService parametroGeralService;
	
	/**
	 * Can throw when no valid sequence value is available, and returns null when no entry holds
	 * the returned sequencia.
	 */
	public ModeloBoleto buscarModeloBoletoBySequencia() {
		Long sequencia = modeloBoletoSequenciaService.retonarSequenciaAtual();
		
		return modeloBoletoSequenciaService.recuperarSequenciaModeloBloqueto(sequencia)
				.map(ModeloBoletoSequencia::getModeloBoleto).orElse(null);
	}
	
	public ModeloBoleto retornarConfiguracaoModeloBoletoSequencia() {
		// A null result means the sequence feature is off, so callers must handle null here as
		// well as from buscarModeloBoletoBySequencia.
		if(!parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_SEQUENCIA_MODELO_BOLETO)) {
			return null;
		}
		
		return buscarModeloBoletoBySequencia();
	}
}
