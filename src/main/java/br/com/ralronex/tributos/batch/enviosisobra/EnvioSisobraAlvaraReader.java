/*
 * Reads the alvarás named in the documentIds job parameter. All of them are loaded from the
 * repository when the step-scoped bean is built, then a ListItemReader hands them out one at a
 * time. Step scope is what lets the jobParameters expression resolve at construction.
 */
package br.com.ralronex.tributos.batch.enviosisobra;

import br.com.ralronex.tributos.dto.sisobra.SisObraAlvaraDTO;
import br.com.ralronex.tributos.repository.sisobra.SisObraAlvaraRepository;

import java.util.Arrays;
import java.util.List;

import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemReader;
import org.springframework.batch.item.NonTransientResourceException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.batch.item.support.ListItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class EnvioSisobraAlvaraReader implements ItemReader<SisObraAlvaraDTO> {

    private final ListItemReader<SisObraAlvaraDTO> delegate;

    public EnvioSisobraAlvaraReader(@Value("#{jobParameters['documentIds']}") String documentIds,
                                    SisObraAlvaraRepository alvaraRepository)
    {
        // Parses a comma-separated value such as " 12, 7,30" into [12, 7, 30]. An empty entry or a
        // non-number makes Long.parseLong throw, so the reader bean cannot be created.
        List<Long> ids = Arrays.stream(documentIds.split(","))
                               .map(String::trim)
                               .map(Long::parseLong)
                               .toList();
        this.delegate = new ListItemReader<>(alvaraRepository.findDocumentosByIdSisObraAlvara(ids));
    }

    @Override
    public SisObraAlvaraDTO read() throws UnexpectedInputException, ParseException, NonTransientResourceException
    {
        // Returns null once the list is used up, and Spring Batch treats that as the end of input.
        return delegate.read();
    }
}
