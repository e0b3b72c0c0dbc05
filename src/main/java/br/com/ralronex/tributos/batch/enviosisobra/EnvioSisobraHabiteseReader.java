/*
 * Reads the habite-se documents whose ids come in the documentIds job parameter. The whole list is
 * fetched from the repository in the step-scoped constructor, and read then draws items one by one
 * from a ListItemReader.
 */
package br.com.ralronex.tributos.batch.enviosisobra;

import br.com.ralronex.tributos.dto.sisobra.SisObraHabiteseDTO;
import br.com.ralronex.tributos.repository.sisobra.SisObraHabiteseRepository;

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
public class EnvioSisobraHabiteseReader implements ItemReader<SisObraHabiteseDTO> {

    private final ListItemReader<SisObraHabiteseDTO> delegate;

    public EnvioSisobraHabiteseReader(@Value("#{jobParameters['documentIds']}") String documentIds,
                                      SisObraHabiteseRepository habiteseRepository)
    {
        // For example, "5,9, 11" becomes [5, 9, 11]. A trailing comma such as "5," is dropped by
        // split, but ",5" leaves an empty first entry and makes parseLong throw.
        List<Long> ids = Arrays.stream(documentIds.split(","))
                               .map(String::trim)
                               .map(Long::parseLong)
                               .toList();
        this.delegate = new ListItemReader<>(habiteseRepository.findDocumentosByIdSisObraHabitese(ids));
    }

    @Override
    public SisObraHabiteseDTO read() throws UnexpectedInputException, ParseException, NonTransientResourceException
    {
        // Delegates to the ListItemReader, which returns null after the last document and so ends
        // the step's input.
        return delegate.read();
    }
}
