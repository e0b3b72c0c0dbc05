/*
 * Accepts each chunk of documents and does nothing with them.
 */
package br.com.ralronex.tributos.batch.enviopeticaoprocuradoria;

import br.com.ralronex.tributos.domain.Documento;

import java.util.List;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EnvioPeticaoProcuradoriaBatchWriter implements ItemWriter<Documento> {

	/**
	 * Receives at most 500 documents per call, without those the processor filtered out.
	 */
	@Override
	public void write(List<? extends Documento> items) {
	}
}
