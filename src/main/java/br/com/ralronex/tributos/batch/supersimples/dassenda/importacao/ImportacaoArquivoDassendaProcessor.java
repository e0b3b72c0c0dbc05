/*
 * Converts each DTO from the reader into an entity DTO carrying either an opening entity or a
 * calculation entity with its items, all linked to the DASSENDA file record. That record is loaded
 * once in beforeStep and shared by every item in the step, so beforeStep must run before process.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.importacao;

import br.com.ralronex.tributos.domain.supersimples.dassenda.DassendaArquivo;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoAberturaDTO;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoItemDTO;
import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoItemEntityDTO;
import br.com.ralronex.tributos.repository.supersimples.dassenda.DassendaArquivoRepository;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemProcessor;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
@StepScope
@Slf4j
public class ImportacaoArquivoDassendaProcessor
        implements ItemProcessor<DassendaArquivoItemDTO, DassendaArquivoItemEntityDTO> {
    
    private final DassendaArquivoRepository dassendaArquivoRepository;
    private DassendaArquivo dassendaArquivo;
    
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        final var idArquivoDassenda = stepExecution.getJobExecution().getJobParameters().getLong("idArquivoDassenda");
        // Looked up by the idArquivoDassenda job parameter; the same instance is attached to every
        // opening, calculation and calculation item built in this step.
        dassendaArquivo = dassendaArquivoRepository.findOne(idArquivoDassenda);
    }
    
    @Override
    public DassendaArquivoItemEntityDTO process(DassendaArquivoItemDTO item) {
        // An opening takes precedence, so an item carrying both an opening and a calculation
        // yields only the opening.
        if (item.getAbertura() != null) {
            return processarAbertura(item.getAbertura());
        }
        if (item.getCalculo() != null) {
            return processarCalculo(item);
        }
        // The reader emits empty DTOs for calculation header and detail lines. Returning null for
        // them makes Spring Batch filter them out, so they never reach the writer.
        return null;
    }
    
    private DassendaArquivoItemEntityDTO processarCalculo(DassendaArquivoItemDTO itemDTO) {
        var calculo = itemDTO.getCalculo().toEntity();
        calculo.setDassendaArquivo(dassendaArquivo);
        
        var calculoItens = itemDTO.getCalculoItens();
        // Each item is linked both to the file and to its parent calculation, then appended to the
        // calculation's item list. An empty detail list adds nothing here, and the writer skips
        // any calculation whose item list is empty.
        calculoItens.forEach(calculoItemDTO -> {
            var calculoItem = calculoItemDTO.toEntity();
            calculoItem.setDassendaArquivo(dassendaArquivo);
            calculoItem.setDassendaArquivoCalculo(calculo);
            calculo.getItens().add(calculoItem);
        });
        var dassendaArquivoItemEntityDTO = new DassendaArquivoItemEntityDTO();
        dassendaArquivoItemEntityDTO.setCalculo(calculo);
        return dassendaArquivoItemEntityDTO;
    }
    
    private DassendaArquivoItemEntityDTO processarAbertura(DassendaArquivoAberturaDTO aberturaDTO) {
        var abertura = aberturaDTO.toEntity();
        abertura.setDassendaArquivo(dassendaArquivo);
        
        var dassendaArquivoItemEntityDTO = new DassendaArquivoItemEntityDTO();
        dassendaArquivoItemEntityDTO.setAbertura(abertura);
        return dassendaArquivoItemEntityDTO;
    }
}
