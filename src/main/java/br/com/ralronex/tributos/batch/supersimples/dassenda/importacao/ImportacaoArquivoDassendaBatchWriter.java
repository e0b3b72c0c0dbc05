/*
 * Saves each chunk of processed items, storing opening records and calculations through their
 * repositories, and logs progress after every write. The step execution captured before the step
 * supplies the job parameter and read count used in that log, so beforeStep must run before
 * afterWrite.
 */
package br.com.ralronex.tributos.batch.supersimples.dassenda.importacao;

import br.com.ralronex.tributos.dto.supersimples.dassenda.DassendaArquivoItemEntityDTO;
import br.com.ralronex.tributos.repository.supersimples.dassenda.DassendaArquivoAberturaRepository;
import br.com.ralronex.tributos.repository.supersimples.dassenda.DassendaArquivoCalculoRepository;

import java.util.List;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.annotation.AfterWrite;
import org.springframework.batch.core.annotation.BeforeStep;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemWriter;
import org.springframework.stereotype.Component;

@StepScope
@RequiredArgsConstructor
@Slf4j
@Component
public class ImportacaoArquivoDassendaBatchWriter implements ItemWriter<DassendaArquivoItemEntityDTO> {
    
    private final DassendaArquivoAberturaRepository aberturaRepository;
    private final DassendaArquivoCalculoRepository calculoRepository;
    private StepExecution stepExecution;
    
    @BeforeStep
    public void beforeStep(StepExecution stepExecution) {
        this.stepExecution = stepExecution;
    }
    
    @Override
    public void write(List<? extends DassendaArquivoItemEntityDTO> items) throws Exception {
        // Keeps an item only if it has an opening record or a calculation with at least one item.
        // A calculation whose detail lines all failed the municipality check in the reader is
        // dropped here and never saved.
        final List<DassendaArquivoItemEntityDTO> itensValidos = items.stream().filter(item -> item.getAbertura() != null
                || (item.getCalculo() != null && !item.getCalculo().getItens().isEmpty())).collect(Collectors.toList());
        
        for (final DassendaArquivoItemEntityDTO item : itensValidos) {
            if (item.getAbertura() != null) {
                aberturaRepository.save(item.getAbertura());
            }
            if (item.getCalculo() != null) {
                calculoRepository.save(item.getCalculo());
            }
        }
    }
    
    @AfterWrite
    public void afterWrite(List<? extends DassendaArquivoItemEntityDTO> items) {
        var idArquivoDassenda = stepExecution.getJobExecution().getJobParameters().getLong("idArquivoDassenda");
        // Adds this chunk's size to the step's current read count. For example, a read count of
        // 1000 and a chunk of 500 items logs 1500.
        var quantidadeProcessada = stepExecution.getReadCount() + items.size();
        var mensagemLog = "Finalizado chunk do arquivo DASSENDA {}. Itens processados até o momento {}";
        log.info(mensagemLog, idArquivoDassenda, quantidadeProcessada);
    }
    
}
