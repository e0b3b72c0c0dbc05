/*
 * Converts each property record of a batch step into a simulation item carrying its eligibility
 * status and the reasons behind it, using one validator call per record; no record is filtered
 * out, since a new item is always returned.
 */
package br.com.ralronex.tributos.batch.lotecib.simulacao;

import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.enums.lotecib.SituacaoItemLoteCib;
import br.com.ralronex.tributos.service.integracaocib.CadurbElegibilidadeValidator;

import lombok.RequiredArgsConstructor;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

/**
 * Step scope gives each step execution its own instance, created when the step runs.
 */
@Component
@StepScope
@RequiredArgsConstructor
public class SimulacaoLoteCibBatchProcessor implements ItemProcessor<CadastroImobiliario, ItemSimulacaoLoteCib> {

    /**
     * Supplied through the Lombok-generated constructor.
     */
    private final CadurbElegibilidadeValidator cadurbElegibilidadeValidator;

    /**
     * Any motivo returned by the validator makes the record PENDENTE; an empty list makes it APTO.
     * The list is passed to the writer unchanged.
     */
    @Override
    public ItemSimulacaoLoteCib process(CadastroImobiliario cadastroImobiliario) {
        final var motivos = cadurbElegibilidadeValidator.validar(cadastroImobiliario);

        final var situacao = motivos.isEmpty() ? SituacaoItemLoteCib.APTO
                                               : SituacaoItemLoteCib.PENDENTE;

        // Only the record's id goes into the item, not the entity itself.
        return new ItemSimulacaoLoteCib(cadastroImobiliario.getId(), situacao, motivos);
    }
}
